// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.geometry;

/** One of a point or a polygon. */
public class Geometry {
    private final Point point;
    private final Polygon polygon;

    private Geometry(Point point, Polygon polygon) {
        this.point = point;
        this.polygon = polygon;
    }

    public static Geometry fromPoint(Point point) {
        return new Geometry(point, null);
    }

    public static Geometry fromPolygon(Polygon polygon) {
        return new Geometry(null, polygon);
    }

    /** Null unless this geometry is a point. */
    public Point getPoint() {
        return point;
    }

    /** Null unless this geometry is a polygon. */
    public Polygon getPolygon() {
        return polygon;
    }
}
