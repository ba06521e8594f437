/*
 * Keeps the single Application instance in a static field for global access, and initialises the
 * NoHttp library at startup.
 */
package com.norrilia.andthecow.util;

import android.app.Application;
import android.content.Context;

import com.yolanda.nohttp.NoHttp;

public class MyApplication extends Application {

    static MyApplication application;
    @Override
    public void onCreate() {
        super.onCreate();
        application = MyApplication.this;
        //在应用程序入口初始化
        NoHttp.initialize(getApplicationContext());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getApplication() {
        return application;
    }
}
