// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit;

/** How a camera move is animated; the stand-in moves at once. */
public class Animation {
    public enum Type { SMOOTH, LINEAR }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }
}
