// Stand-in for the JSON library's obfuscated object: hands on to fastjson's JSONObject.
package com.a.a;

import com.alibaba.fastjson.JSONObject;

public class e_2 extends JSONObject {
    public void a(String key, Object value) {
        put(key, value);
    }

    public String a() {
        return toJSONString();
    }
}
