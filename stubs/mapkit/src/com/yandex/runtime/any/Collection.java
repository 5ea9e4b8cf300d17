// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.runtime.any;

import java.util.HashMap;

/** Metadata items of a map object, one per type. */
public class Collection {
    private final HashMap<Class<?>, Object> items = new HashMap<>();

    public <T> void add(Class<T> type, T item) {
        items.put(type, item);
    }

    /** Null when the object carries no item of this type. */
    public <T> T getItem(Class<T> type) {
        return type.cast(items.get(type));
    }
}
