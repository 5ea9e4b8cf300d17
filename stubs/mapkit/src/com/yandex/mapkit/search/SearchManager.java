// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.search;

import android.os.Handler;
import android.os.Looper;

import com.yandex.mapkit.GeoObject;
import com.yandex.mapkit.GeoObjectCollection;
import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.Error;
import com.yandex.runtime.any.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The geocoder: answers from the addresses in addresses.json beside this class (read from the class
 * path, else from the stand-in's source folder under the working directory). Text search finds the
 * addresses whose "locality, street, house" holds every word typed, nearest to the search area first;
 * point search finds the nearest address. Answers come on the main thread, after submit returns.
 */
public class SearchManager {
    private static final String DATA = "addresses.json";
    private static final Path DATA_FILE = Paths.get("stubs/mapkit/src/com/yandex/mapkit/search", DATA);
    /** Abbreviations of "house" and "town" that addresses are written with but don't hold as words. */
    private static final Set<String> NOISE_WORDS = new HashSet<>(Arrays.asList("д", "дом", "г"));
    private static final int MAX_RESULTS = 10;

    private static List<Entry> entries;

    private final Handler handler;

    SearchManager(Looper mainLooper) {
        handler = new Handler(mainLooper);
    }

    public Session submit(String text, Geometry geometry, SearchOptions options, Session.SearchListener listener) {
        List<Entry> all;
        try {
            all = entries();
        } catch (Exception e) {
            return fail(listener, e);
        }
        List<String> words = new ArrayList<>();
        for (String word : normalize(text).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty() && !NOISE_WORDS.contains(word)) words.add(word);
        }
        List<Entry> found = new ArrayList<>();
        if (!words.isEmpty() && searchesGeo(options)) {
            for (Entry entry : all) {
                String line = normalize(entry.locality + ", " + entry.street + ", " + entry.house);
                boolean allWords = true;
                for (String word : words) allWords &= line.contains(word);
                if (allWords) found.add(entry);
            }
        }
        Point center = center(geometry);
        if (center != null) found.sort(Comparator.comparingDouble(e -> distance(e.point, center)));
        return answer(listener, found.subList(0, Math.min(found.size(), MAX_RESULTS)));
    }

    /** The zoom is not used: the nearest address is the answer at every scale. */
    public Session submit(Point point, Integer zoom, SearchOptions options, Session.SearchListener listener) {
        List<Entry> all;
        try {
            all = entries();
        } catch (Exception e) {
            return fail(listener, e);
        }
        Entry nearest = null;
        if (searchesGeo(options)) {
            for (Entry entry : all) {
                if (nearest == null || distance(entry.point, point) < distance(nearest.point, point)) nearest = entry;
            }
        }
        return answer(listener, nearest == null ? Collections.emptyList() : Collections.singletonList(nearest));
    }

    private Session answer(Session.SearchListener listener, List<Entry> found) {
        List<GeoObjectCollection.Item> items = new ArrayList<>();
        for (Entry entry : found) items.add(new GeoObjectCollection.Item(entry.toGeoObject()));
        Response response = new Response(new GeoObjectCollection(items));
        handler.post(() -> listener.onSearchResponse(response));
        // The session returned here is not tied to the answer already posted to the handler, so
        // nothing can stop that answer from arriving, unlike the SDK's session, which can be
        // cancelled.
        return new Session();
    }

    private Session fail(Session.SearchListener listener, Exception e) {
        Error error = new Error(e.toString());
        handler.post(() -> listener.onSearchError(error));
        return new Session();
    }

    private static boolean searchesGeo(SearchOptions options) {
        int types = options == null ? SearchType.NONE.value : options.getSearchTypes();
        return types == SearchType.NONE.value || (types & SearchType.GEO.value) != 0;
    }

    private static String normalize(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT).replace('ё', 'е');
    }

    /** The point, or the middle of the polygon's outer ring. */
    private static Point center(Geometry geometry) {
        if (geometry == null) return null;
        if (geometry.getPoint() != null) return geometry.getPoint();
        if (geometry.getPolygon() == null || geometry.getPolygon().getOuterRing() == null) return null;
        List<Point> ring = geometry.getPolygon().getOuterRing().getPoints();
        if (ring == null || ring.isEmpty()) return null;
        double lat = 0;
        double lon = 0;
        for (Point p : ring) {
            lat += p.getLatitude();
            lon += p.getLongitude();
        }
        return new Point(lat / ring.size(), lon / ring.size());
    }

    /** Squared distance in degrees of latitude, good enough to compare nearby places. */
    private static double distance(Point a, Point b) {
        double dLat = a.getLatitude() - b.getLatitude();
        double dLon = (a.getLongitude() - b.getLongitude()) * Math.cos(Math.toRadians(b.getLatitude()));
        return dLat * dLat + dLon * dLon;
    }

    private static synchronized List<Entry> entries() throws Exception {
        if (entries == null) {
            JSONObject root = new JSONObject(read());
            String country = root.optString("country", "");
            JSONArray list = root.getJSONArray("addresses");
            List<Entry> loaded = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                loaded.add(new Entry(country, a.getString("locality"), a.getString("street"), a.getString("house"),
                        new Point(a.getDouble("latitude"), a.getDouble("longitude"))));
            }
            entries = loaded;
        }
        return entries;
    }

    private static String read() throws IOException {
        try (InputStream in = SearchManager.class.getResourceAsStream(DATA)) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8);
    }

    private static final class Entry {
        final String country;
        final String locality;
        final String street;
        final String house;
        final Point point;

        Entry(String country, String locality, String street, String house, Point point) {
            this.country = country;
            this.locality = locality;
            this.street = street;
            this.house = house;
            this.point = point;
        }

        GeoObject toGeoObject() {
            List<Address.Component> components = new ArrayList<>();
            if (!country.isEmpty()) components.add(component(country, Address.Component.Kind.COUNTRY));
            components.add(component(locality, Address.Component.Kind.LOCALITY));
            components.add(component(street, Address.Component.Kind.STREET));
            components.add(component(house, Address.Component.Kind.HOUSE));
            Collection metadata = new Collection();
            metadata.add(ToponymObjectMetadata.class, new ToponymObjectMetadata(new Address(components)));
            return new GeoObject(Collections.singletonList(Geometry.fromPoint(point)), metadata);
        }

        private static Address.Component component(String name, Address.Component.Kind kind) {
            return new Address.Component(name, Collections.singletonList(kind));
        }
    }
}
