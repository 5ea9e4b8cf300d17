// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.map;

/** Who moved the camera: the user's gestures or the app. */
public enum CameraUpdateReason { GESTURES, APPLICATION }
