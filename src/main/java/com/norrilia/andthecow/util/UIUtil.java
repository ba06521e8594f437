/*
 * Gives the application Context from MyApplication where no Activity is available.
 */
package com.norrilia.andthecow.util;

import android.content.Context;

public class UIUtil {

    public static Context getContext() {
        return MyApplication.getApplication();
    }
}
