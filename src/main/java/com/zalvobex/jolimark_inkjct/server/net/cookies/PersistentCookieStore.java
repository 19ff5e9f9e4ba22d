/*
 * Keeps okhttp cookies in memory as a map of host to a map of cookie name to cookie, mirrored in
 * the private "cookie_store" preferences under keys "host|name" with the cookie's string form as
 * the value. The constructor rebuilds the maps from that file. add stores a cookie in both places,
 * or deletes it from both when it has expired. get returns the host's unexpired cookies that match
 * the URL, dropping expired ones through add. A host holds one cookie per name, so a later add
 * replaces the earlier one.
 */
package com.zalvobex.jolimark_inkjct.server.net.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The okhttp cookies of ApiClient and RequestExecutor, kept per host in SharedPreferences so that a
 * session survives a restart. Expired cookies are dropped.
 */
public class PersistentCookieStore {

    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new ConcurrentHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String host = e.getKey().substring(0, e.getKey().indexOf('|'));
            // Each value is parsed against an http URL of its stored host; a value okhttp cannot
            // parse gives null and is skipped.
            Cookie cookie = Cookie.parse(new HttpUrl.Builder().scheme("http").host(host).build(), String.valueOf(e.getValue()));
            if (cookie != null) hostCookies(host).put(cookie.name(), cookie);
        }
    }

    /**
     * Synchronized so that two threads asking for a new host share one map instead of one put
     * replacing the other's.
     */
    private synchronized Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    public void add(HttpUrl url, Cookie cookie) {
        String key = url.host() + "|" + cookie.name();
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            hostCookies(url.host()).remove(cookie.name());
            prefs.edit().remove(key).apply();
        } else {
            hostCookies(url.host()).put(cookie.name(), cookie);
            prefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    public List<Cookie> get(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        for (Cookie cookie : hostCookies(url.host()).values()) {
            // Passing the expired cookie to add removes it from the map and the preferences; the
            // inner map is a ConcurrentHashMap, so removing during this loop does not throw.
            if (cookie.expiresAt() < System.currentTimeMillis()) add(url, cookie);
            else if (cookie.matches(url)) list.add(cookie);
        }
        return list;
    }
}
