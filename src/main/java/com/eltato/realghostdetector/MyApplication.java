/*
 * Application subclass whose onCreate does nothing beyond the superclass call.
 */
package com.eltato.realghostdetector;

import android.app.Application;

public class MyApplication extends Application {
    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
