// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit;

import com.yandex.mapkit.geometry.Geometry;
import com.yandex.runtime.any.Collection;

import java.util.List;

/** A search hit: its geometries and its metadata. */
public class GeoObject {
    private final List<Geometry> geometry;
    private final Collection metadataContainer;

    public GeoObject(List<Geometry> geometry, Collection metadataContainer) {
        this.geometry = geometry;
        this.metadataContainer = metadataContainer;
    }

    public List<Geometry> getGeometry() {
        return geometry;
    }

    public Collection getMetadataContainer() {
        return metadataContainer;
    }
}
