// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.runtime;

/** An error reported to a listener instead of a result. */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error(" + message + ")";
    }
}
