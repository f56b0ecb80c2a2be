// Stand-in for the JSON library's obfuscated array: hands on to fastjson's JSONArray.
package com.a.a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

public class b_2 extends JSONArray {
    public String a() {
        return toJSONString();
    }

    public static b_2 c(String text) {
        b_2 array = new b_2();
        array.addAll(JSON.parseArray(text));
        return array;
    }
}
