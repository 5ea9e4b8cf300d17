// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.LinearRing;
import com.yandex.mapkit.geometry.Polygon;

import java.util.ArrayList;
import java.util.Arrays;

public final class VisibleRegionUtils {
    private VisibleRegionUtils() {
    }

    /** The region as a polygon through its corners, clockwise from the top left. */
    public static Geometry toPolygon(VisibleRegion region) {
        LinearRing ring = new LinearRing(Arrays.asList(region.getTopLeft(), region.getTopRight(),
                region.getBottomRight(), region.getBottomLeft()));
        return Geometry.fromPolygon(new Polygon(ring, new ArrayList<>()));
    }
}
