/*
 * Keeps one preference manager, one Volley request queue and one image loader for the whole
 * process. Synchronized getters create each of them on first use, and they are reached through the
 * static getInstance, which onCreate sets. Every request queued through addToRequestQueue has its
 * address passed through toServer just before it is sent. That includes image loads, since the
 * loader shares the same queue. The class also logs analytics events and reads stored addresses
 * from the app's preferences file.
 */
package com.belvodor.chitika.appconstants;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.belvodor.chitika.util.PrefManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: holds the one preference manager, Volley queue and image loader. When the
 * "chitika.server" setting is given, every request's scheme and host go to that address instead.
 */
public class AppController extends Application {

    /**
     * The name of a JVM system property, not an Android setting; AppLauncher sets it to a local
     * server's address before it starts the app.
     */
    public static final String SERVER_SETTING = "chitika.server";

    /**
     * Null until the system calls onCreate, so getInstance returns null before then.
     */
    private static AppController mInstance;
    private PrefManager prefManager;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Synchronized, so threads asking at the same time on first use all get the same instance.
     */
    public synchronized PrefManager getPrefManager() {
        if (prefManager == null) {
            prefManager = new PrefManager(this);
        }
        return prefManager;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // HurlStack calls the rewriter for each request as it is performed, so a change to the
            // property applies to the next request without rebuilding the queue.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return toServer(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    // "https://host/folder/x.php" becomes "<server>/folder/x.php"; unset, the address stays
    static String toServer(String url) {
        String server = System.getProperty(SERVER_SETTING, "");
        if (server.equals("")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache has no sizeOf override here, so it counts entries: it holds at most 20
                // bitmaps and drops the least recently used first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public void logFirebaseEvent(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        // The key names both the event and its single parameter.
        FirebaseAnalytics.getInstance(this).logEvent(key, bundle);
    }

    // The address stored under the tag, or "" when there is none
    public String getURL(String tag) {
        // Reads the same preferences file that PrefManager names in PREF_NAME.
        return getSharedPreferences(PrefManager.PREF_NAME, Context.MODE_PRIVATE).getString(tag, "");
    }
}
