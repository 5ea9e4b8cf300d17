// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit;

import android.content.Context;

/** Holds the key and the started state; there is no map service to talk to. */
public final class MapKitFactory {
    private static String apiKey;
    private static MapKitFactory instance;
    private boolean started;

    private MapKitFactory() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new MapKitFactory();
    }

    /** initialize(Context) must have been called first. */
    public static synchronized MapKitFactory getInstance() {
        if (instance == null) throw new IllegalStateException("MapKitFactory.initialize() was not called");
        return instance;
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }
}
