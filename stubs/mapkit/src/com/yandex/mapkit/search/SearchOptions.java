// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.search;

public class SearchOptions {
    private int searchTypes = SearchType.NONE.value;

    /** Bits of SearchType values; NONE means every kind. */
    public int getSearchTypes() {
        return searchTypes;
    }

    public void setSearchTypes(int searchTypes) {
        this.searchTypes = searchTypes;
    }
}
