/*
 * Shares one Gson instance that converts JSON to beans and back by field name.
 */
package com.norrilia.andthecow.util;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String beanToJson(Object bean) {
        return gson.toJson(bean);
    }
}
