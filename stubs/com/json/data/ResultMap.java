// Stand-in for the JSON helper library: a JSON object, the same as com.a.a.e_2.
package com.json.data;

import com.a.a.e_2;

public class ResultMap extends e_2 {
    public void putValue(String key, Object value) {
        a(key, value);
    }

    public String toJsonString() {
        return a();
    }
}
