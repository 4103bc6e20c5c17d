package com.mivivel.base;

import android.app.Application;

/**
 * The application's base: keeps the running instance for the helpers that need a Context.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
