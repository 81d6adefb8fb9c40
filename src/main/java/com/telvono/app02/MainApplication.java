package com.telvono.app02;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand, and loads the native
 * engine that MainActivity and MainView call.
 */
public class MainApplication extends Application
{
    private static Context appContext = null;

    static
    {
        System.loadLibrary("app02");
    }

    @Override public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext()
    {
        return appContext;
    }
}
