// Stand-in for the JSON helper library: a JSON object, fastjson's JSONObject.
package com.json.data;

import com.alibaba.fastjson.JSONObject;

public class ResultMap extends JSONObject {
    public void putValue(String key, Object value) {
        put(key, value);
    }

    public String toJsonString() {
        return toJSONString();
    }
}
