// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.geometry;

import java.util.List;

/** A closed line through the points (the last point joins the first). */
public class LinearRing {
    private final List<Point> points;

    public LinearRing(List<Point> points) {
        this.points = points;
    }

    public List<Point> getPoints() {
        return points;
    }
}
