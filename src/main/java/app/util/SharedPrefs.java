/*
 * Wraps the app's default SharedPreferences behind one shared accessor. getInstance builds it from
 * YMApp.getContext() on first use, and the getters and putters then read and write typed values by
 * key. Every method locks the SharedPrefs object, so calls through one instance run one at a time.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.zalvobex.jolimark_inkjct.base.YMApp;

public class SharedPrefs {

    /**
     * Set by the constructor rather than by getInstance, so any direct construction replaces the
     * instance that later callers receive.
     */
    private static SharedPrefs instance;
    private SharedPreferences prefs;

    public SharedPrefs(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.instance = this;
    }

    public static synchronized SharedPrefs getInstance() {
        if (null == instance) {
            // the constructor registers itself as the instance
            new SharedPrefs(YMApp.getContext());
        }
        return instance;
    }



    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }


    public synchronized int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }


    public synchronized long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }


    /**
     * Returns null when the key is absent; getStringDefault lets callers choose another fallback.
     */
    public synchronized String getString(String key) {
        return prefs.getString(key, null);
    }

    public synchronized String getStringDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Uses apply, which writes asynchronously and reports nothing, while the put methods use
     * commit and return whether the write succeeded.
     */
    public synchronized void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public synchronized boolean putBoolean(String key, boolean value) {
        Editor e = prefs.edit();
        e.putBoolean(key, value);
        return e.commit();
    }


    public synchronized boolean putInt(String key, int value) {
        Editor e = prefs.edit();
        e.putInt(key, value);
        return e.commit();
    }


    public synchronized boolean putLong(String key, long value) {
        Editor e = prefs.edit();
        e.putLong(key, value);
        return e.commit();
    }


    public synchronized boolean putString(String key, String value) {
        Editor e = prefs.edit();
        e.putString(key, value);
        return e.commit();
    }
	
}
