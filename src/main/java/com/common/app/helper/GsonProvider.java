/*
 * Creates one Gson on the first call and hands out that instance afterwards.
 */
package com.common.app.helper;

import com.google.gson.Gson;

public class GsonProvider {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
