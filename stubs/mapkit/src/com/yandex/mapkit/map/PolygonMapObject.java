// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Polygon;

/** A filled area with an outline. */
public class PolygonMapObject {
    private final Polygon geometry;
    private final Runnable onChange;
    private int fillColor = 0x400000FF;
    private int strokeColor = 0xFF0000FF;

    PolygonMapObject(Polygon geometry, Runnable onChange) {
        this.geometry = geometry;
        this.onChange = onChange;
    }

    public Polygon getGeometry() {
        return geometry;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
        onChange.run();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        onChange.run();
    }
}
