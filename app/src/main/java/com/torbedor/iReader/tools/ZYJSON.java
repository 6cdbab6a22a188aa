package com.torbedor.iReader.tools;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON to and from beans, by fastjson.
 */
public class ZYJSON {

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /** The beans of a JSON array, or of the "body" array of a server reply ({"code":0,"body":[...]}). */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        if (json != null && json.trim().startsWith("{")) {
            return JSON.parseObject(json).getJSONArray("body").toJavaList(clazz);
        }
        return JSON.parseArray(json, clazz);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
