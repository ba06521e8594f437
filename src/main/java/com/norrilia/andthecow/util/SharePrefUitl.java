package com.norrilia.andthecow.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preferences file: the logged-in user, the category list, the position, the city. */
public class SharePrefUitl {

    private static final String NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringData(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void saveStringData(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }
}
