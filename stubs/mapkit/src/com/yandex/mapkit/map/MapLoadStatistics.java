// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.map;

/** Passed to MapLoadedListener; the stand-in loads nothing, so it carries no figures. */
public class MapLoadStatistics {
}
