package com.volcengine.ckbase.singleton;

import android.content.Context;

/**
 * The application context, bound once by the host at init and read by code that has no context
 * of its own (recorder, resource helpers).
 */
public class AppSingleton {

    public static Context instance;

    public static void bindInstance(Context context) {
        instance = context;
    }

    public static Context getInstance() {
        return instance;
    }
}
