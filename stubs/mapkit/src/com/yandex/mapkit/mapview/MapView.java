// Stand-in for the map SDK (renderer and geocoding server are not served here): only the members the app calls.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.yandex.mapkit.geometry.LinearRing;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.PolygonMapObject;
import com.yandex.mapkit.map.VisibleRegion;

import java.util.List;

/**
 * A plain view in place of the map renderer: a light fill with a grid that moves with the camera, a
 * border, and the map's polygons and placemarks drawn at their projected places. The projection is
 * linear around the camera target: 256 dp per 360 degrees of longitude at zoom 0, doubling with each
 * zoom level, latitude scaled by the cosine of the target's latitude. Dragging pans the camera
 * (reason GESTURES), a tap reports the point under the finger to the input listeners.
 */
public class MapView extends View {
    /**
     * Draws and moves the Map it owns: every projection reads that map's camera, drags become
     * moveByGesture calls, taps become Map.tap, and attaching to a window posts Map.reportLoaded.
     */
    private static final int BACKGROUND = 0xFFF2EFE9;
    private static final int GRID = 0xFFDDD7CC;
    private static final int BORDER = 0xFFB5AE9F;
    private static final int DOT = 0xFFE53935;

    private final Map map = new Map(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private boolean started;

    private float downX;
    private float downY;
    private long downTime;
    private CameraPosition downCamera;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public Map getMap() {
        return map;
    }

    /**
     * Only sets the started flag, which nothing here reads; in the SDK, onStart and onStop start
     * and stop the map's rendering.
     */
    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    /** The whole view's area around the camera target. */
    public VisibleRegion getFocusRegion() {
        // Azimuth and tilt are ignored, so the corners are those of an unrotated, untilted view.
        int w = getWidth();
        int h = getHeight();
        return new VisibleRegion(toPoint(0, 0), toPoint(w, 0), toPoint(0, h), toPoint(w, h));
    }

    // ---- projection ----

    private double lonPerPixel() {
        // The projection is linear, not the SDK's Mercator, so places far from the camera target
        // land elsewhere than on the real map.
        return 360.0 / (256.0 * density * Math.pow(2, map.getCameraPosition().getZoom()));
    }

    private double latPerPixel() {
        double lat = Math.toRadians(map.getCameraPosition().getTarget().getLatitude());
        return lonPerPixel() * Math.max(Math.cos(lat), 0.01);
    }

    private Point toPoint(float x, float y) {
        Point target = map.getCameraPosition().getTarget();
        double lat = target.getLatitude() - (y - getHeight() / 2.0) * latPerPixel();
        double lon = target.getLongitude() + (x - getWidth() / 2.0) * lonPerPixel();
        return new Point(Math.max(-90, Math.min(90, lat)), lon);
    }

    private float screenX(Point point) {
        Point target = map.getCameraPosition().getTarget();
        return (float) (getWidth() / 2.0 + (point.getLongitude() - target.getLongitude()) / lonPerPixel());
    }

    private float screenY(Point point) {
        Point target = map.getCameraPosition().getTarget();
        return (float) (getHeight() / 2.0 - (point.getLatitude() - target.getLatitude()) / latPerPixel());
    }

    // ---- load, touch, drawing ----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(map::reportLoaded);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles a single pointer only: pinch zoom, rotation and tilt gestures are not rebuilt,
        // unlike the SDK's view, and the map's rotate-gestures flag has no effect.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                downCamera = map.getCameraPosition();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) dragging = true;
                if (dragging) map.moveByGesture(panned(dx, dy), false);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.moveByGesture(map.getCameraPosition(), true);
                } else {
                    boolean longTap = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
                    map.tap(toPoint(event.getX(), event.getY()), longTap);
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.moveByGesture(map.getCameraPosition(), true);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The camera of the touch start, shifted so that the map follows the finger. */
    private CameraPosition panned(float dx, float dy) {
        Point start = downCamera.getTarget();
        double lat = Math.max(-85, Math.min(85, start.getLatitude() + dy * latPerPixel()));
        double lon = start.getLongitude() - dx * lonPerPixel();
        return new CameraPosition(new Point(lat, lon), downCamera.getZoom(), downCamera.getAzimuth(), downCamera.getTilt());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BACKGROUND);
        canvas.drawRect(0, 0, w, h, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(GRID);
        float step = 64 * density;
        Point origin = new Point(0, 0);
        float startX = mod(screenX(origin), step);
        float startY = mod(screenY(origin), step);
        for (float x = startX; x < w; x += step) canvas.drawLine(x, 0, x, h, paint);
        for (float y = startY; y < h; y += step) canvas.drawLine(0, y, w, y, paint);

        for (PolygonMapObject polygon : map.getMapObjects().getPolygons()) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            addRing(path, polygon.getGeometry().getOuterRing());
            List<LinearRing> holes = polygon.getGeometry().getInnerRings();
            if (holes != null) for (LinearRing hole : holes) addRing(path, hole);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }

        for (PlacemarkMapObject placemark : map.getMapObjects().getPlacemarks()) {
            float x = screenX(placemark.getGeometry());
            float y = screenY(placemark.getGeometry());
            Bitmap icon = placemark.getIcon() == null ? null : placemark.getIcon().getImage();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(DOT);
                canvas.drawCircle(x, y, 8 * density, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(BORDER);
        canvas.drawRect(density, density, w - density, h - density, paint);
    }

    private void addRing(Path path, LinearRing ring) {
        if (ring == null || ring.getPoints() == null || ring.getPoints().isEmpty()) return;
        boolean first = true;
        for (Point point : ring.getPoints()) {
            if (first) path.moveTo(screenX(point), screenY(point));
            else path.lineTo(screenX(point), screenY(point));
            first = false;
        }
        path.close();
    }

    private static float mod(float value, float step) {
        float r = value % step;
        return r < 0 ? r + step : r;
    }
}
