/*
 * At process start, onCreate keeps the application context in a static field, builds SharedPrefs
 * with it and caches the screen size in pixels. The static helpers read those fields, so they need
 * onCreate to have run first. getClientId makes and stores a random id on first use, and
 * getAndroidId prefers the platform's ANDROID_ID, falling back to that id.
 */
package com.zalvobex.jolimark_inkjct.base;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.util.UUID;

import app.util.SharedPrefs;

/**
 * The application: the shared Gson, the application context, this install's ids and the screen size.
 */
public class YMApp extends Application {
    public static Gson gson = new Gson();
    public static int screenWidth;
    public static int screenHeight;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        new SharedPrefs(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static Context getContext() {
        return context;
    }

    /** This install's client id: a random id kept in the preferences. */
    public static String getClientId() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        String id = prefs.getString("clientId");
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its four dashes removed gives 32 hex characters; it is stored so
            // every later call returns the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.putString("clientId", id);
        }
        return id;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getClientId() : id;
    }
}
