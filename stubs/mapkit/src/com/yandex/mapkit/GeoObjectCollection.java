// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit;

import java.util.List;

/** The hits of a search response. */
public class GeoObjectCollection {
    public static class Item {
        private final GeoObject obj;

        public Item(GeoObject obj) {
            this.obj = obj;
        }

        public GeoObject getObj() {
            return obj;
        }
    }

    private final List<Item> children;

    public GeoObjectCollection(List<Item> children) {
        this.children = children;
    }

    public List<Item> getChildren() {
        return children;
    }
}
