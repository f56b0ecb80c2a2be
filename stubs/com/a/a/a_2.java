// Stand-in for the JSON library's obfuscated facade: hands on to fastjson.
package com.a.a;

import com.alibaba.fastjson.JSON;

public class a_2 {
    public static String a(Object object) {
        return JSON.toJSONString(object);
    }
}
