// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polygon;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The objects drawn over the map, in the order they were added. */
public class MapObjectCollection {
    private final List<PlacemarkMapObject> placemarks = new ArrayList<>();
    private final List<PolygonMapObject> polygons = new ArrayList<>();
    private final Runnable onChange;

    /** onChange runs after every change (the view redraws). */
    public MapObjectCollection(Runnable onChange) {
        this.onChange = onChange;
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point, image);
        placemarks.add(placemark);
        onChange.run();
        return placemark;
    }

    public PolygonMapObject addPolygon(Polygon polygon) {
        PolygonMapObject object = new PolygonMapObject(polygon, onChange);
        polygons.add(object);
        onChange.run();
        return object;
    }

    public void clear() {
        placemarks.clear();
        polygons.clear();
        onChange.run();
    }

    public List<PlacemarkMapObject> getPlacemarks() {
        return Collections.unmodifiableList(placemarks);
    }

    public List<PolygonMapObject> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }
}
