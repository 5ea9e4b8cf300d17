// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.search;

import android.content.Context;

/** Creates search managers; initialize(Context) must come first. */
public final class SearchFactory {
    private static SearchFactory instance;
    private final Context context;

    private SearchFactory(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new SearchFactory(
                context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized SearchFactory getInstance() {
        if (instance == null) throw new IllegalStateException("SearchFactory.initialize() was not called");
        return instance;
    }

    public SearchManager createSearchManager(SearchManagerType type) {
        return new SearchManager(context.getMainLooper());
    }
}
