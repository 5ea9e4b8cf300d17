// Stand-in for the map SDK's com.yandex.mapkit.geometry.Point (not served): a latitude/longitude pair.
package com.yandex.mapkit.geometry;

public class Point {
    private double latitude;
    private double longitude;

    public Point() {
    }

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
