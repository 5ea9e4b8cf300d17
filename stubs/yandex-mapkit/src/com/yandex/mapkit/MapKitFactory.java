// Stand-in for the map SDK's com.yandex.mapkit.MapKitFactory (not served). It keeps the API key and
// counts started map users; there is no renderer behind it.
package com.yandex.mapkit;

import android.content.Context;

public final class MapKitFactory {
    private static String apiKey;
    private static MapKitFactory instance;

    private int startedCount;

    private MapKitFactory() {
    }

    /** Must be called before initialize. */
    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static synchronized void initialize(Context context) {
        if (apiKey == null) {
            throw new AssertionError("MapKitFactory.setApiKey must be called before initialize");
        }
        if (instance == null) {
            instance = new MapKitFactory();
        }
    }

    public static synchronized MapKitFactory getInstance() {
        if (instance == null) {
            throw new UnsatisfiedLinkError("MapKitFactory.initialize must be called before getInstance");
        }
        return instance;
    }

    /** Called from onStart of each screen that shows a map. */
    public synchronized void onStart() {
        startedCount++;
    }

    /** Called from onStop of each screen that shows a map. */
    public synchronized void onStop() {
        if (startedCount > 0) {
            startedCount--;
        }
    }
}
