/*
 * Both directions share one Gson instance. fromObject returns null for null or empty input and
 * throws JsonSyntaxException on malformed JSON.
 */
package com.callalin.core.util;

import com.google.gson.Gson;

/**
 * JSON to and from objects, through Gson.
 */
public class NXJsonUtil
{
    private static final Gson GSON = new Gson();

    public static <T> T fromObject(String json, Class<T> type)
    {
        return GSON.fromJson(json, type);
    }

    public static String toJsonString(Object object)
    {
        return GSON.toJson(object);
    }
}
