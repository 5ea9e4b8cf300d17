// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.search;

public enum SearchManagerType { COMBINED }
