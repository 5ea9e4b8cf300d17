// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.search;

/** Kinds of results, as bits of SearchOptions.searchTypes. */
public enum SearchType {
    NONE(0), GEO(1), BIZ(2);

    public final int value;

    SearchType(int value) {
        this.value = value;
    }
}
