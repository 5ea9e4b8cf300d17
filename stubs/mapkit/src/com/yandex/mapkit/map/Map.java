// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.mapview.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one MapView: camera, gesture flags, listeners and map objects. Camera moves take effect at
 * once (there are no tiles to wait for); the view redraws after every change.
 */
public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private final MapView view;
    private final MapObjectCollection mapObjects;
    private final List<InputListener> inputListeners = new ArrayList<>();
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private MapLoadedListener mapLoadedListener;
    private boolean loadReported;
    private boolean rotateGesturesEnabled = true;
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 1f, 0f, 0f);

    public Map(MapView view) {
        this.view = view;
        this.mapObjects = new MapObjectCollection(view::invalidate);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves the camera (the animation is not played), tells the camera listeners, then the callback. */
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        setCameraPosition(position, CameraUpdateReason.APPLICATION, true);
        if (callback != null) callback.onMoveFinished(true);
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void addInputListener(InputListener listener) {
        if (!inputListeners.contains(listener)) inputListeners.add(listener);
    }

    public void addCameraListener(CameraListener listener) {
        if (!cameraListeners.contains(listener)) cameraListeners.add(listener);
    }

    /** The listener hears once, after the view is attached to a window (posted to the view's thread). */
    public void setMapLoadedListener(MapLoadedListener listener) {
        mapLoadedListener = listener;
        if (view.isAttachedToWindow()) view.post(this::reportLoaded);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    // ---- called by MapView ----

    /** The view is attached: the map counts as loaded. */
    public void reportLoaded() {
        if (loadReported || mapLoadedListener == null || !view.isAttachedToWindow()) return;
        loadReported = true;
        mapLoadedListener.onMapLoaded(new MapLoadStatistics());
    }

    /** The user dragged the map to this position. */
    public void moveByGesture(CameraPosition position, boolean finished) {
        setCameraPosition(position, CameraUpdateReason.GESTURES, finished);
    }

    public void tap(Point point, boolean longTap) {
        for (InputListener listener : new ArrayList<>(inputListeners)) {
            if (longTap) listener.onMapLongTap(this, point);
            else listener.onMapTap(this, point);
        }
    }

    private void setCameraPosition(CameraPosition position, CameraUpdateReason reason, boolean finished) {
        cameraPosition = position;
        view.invalidate();
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraPositionChanged(this, position, reason, finished);
        }
    }
}
