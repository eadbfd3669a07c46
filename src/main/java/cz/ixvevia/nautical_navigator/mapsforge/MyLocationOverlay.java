/*
 * Draws the device position on a Mapsforge map as a marker over a circle whose radius follows the
 * reported accuracy. Nothing is drawn until locationChanged first runs. Each location update then
 * moves both shapes, resizes the circle, rotates the marker by bearing, recenters the map if asked
 * and requests a redraw. The marker and circle share the layer's display model and are destroyed
 * with it.
 */
package cz.ixvevia.nautical_navigator.mapsforge;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import cz.ixvevia.nautical_navigator.gps.GpsTracker;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;

public class MyLocationOverlay extends Layer {
    private static final GraphicFactory GRAPHIC_FACTORY = AndroidGraphicFactory.INSTANCE;

    /**
     * Mapsforge createColor takes alpha first, giving a faint blue fill at alpha 48 and a stronger
     * blue 2-pixel outline at alpha 160.
     */
    private static Paint getDefaultCircleFill() {
        return getPaint(GRAPHIC_FACTORY.createColor(48, 0, 0, 255), 0, Style.FILL);
    }

    private static Paint getDefaultCircleStroke() {
        return getPaint(GRAPHIC_FACTORY.createColor(160, 0, 0, 255), 2, Style.STROKE);
    }

    private static Paint getPaint(int color, int strokeWidth, Style style) {
        Paint paint = GRAPHIC_FACTORY.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        return paint;
    }

    private final Bitmap bitmap;
    private final Circle circle;
    private final MyMarker marker;
    private boolean snapToLocationEnabled = false;
    private final MapViewPosition mapViewPosition;
    private boolean myLocationEnabled;

    private Location lastLocation;
    private boolean centerAtNextFix;
    GpsTracker gpsTracker;


    public MyLocationOverlay(Activity activity, MapViewPosition mapViewPosition,
                             Bitmap bitmap, Paint circleFill, Paint circleStroke, DisplayModel displayModel) {
        super();
        // The inherited display model is set first so the same model can be handed to both shapes
        // below.
        this.displayModel = displayModel;
        this.mapViewPosition = mapViewPosition;
        this.bitmap = bitmap;
        // Marker and circle start with no position, and draw stays off until locationChanged gives
        // them one. The circle's initial radius of 50 is replaced on the first update.
        this.marker = new MyMarker(null, bitmap, 0, 0);
        this.circle = new Circle(null, 50, circleFill, circleStroke);
        this.marker.setDisplayModel(displayModel);
        this.circle.setDisplayModel(displayModel);
    }

    public MyLocationOverlay(Activity activity, MapViewPosition mapViewPosition,
                             Bitmap bitmap, DisplayModel displayModel)
    {
        this(activity, mapViewPosition, bitmap, getDefaultCircleFill(), getDefaultCircleStroke(), displayModel);
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint)
    {
        // Exceptions from the shapes are logged and dropped, so a failed frame does not propagate
        // out of the map's render pass.
        if (this.myLocationEnabled) {
            try
            {
                this.circle.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
                this.marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
            }
            catch (Exception e)
            {
                Log.e("MyLocationOverlay", e.toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        this.marker.onDestroy();
        this.circle.onDestroy();
    }

    /**
     * Takes effect at the next location update; the map is not recentered immediately.
     */
    public void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    public void locationChanged(Location location) {
        this.myLocationEnabled = true;
        LatLong latLong = new LatLong(location.getLatitude(), location.getLongitude(), true);
        this.marker.setLatLong(latLong);
        this.circle.setLatLong(latLong);

        // Android reports 0 when a location carries no accuracy, so a 40 meter fallback keeps the
        // circle visible.
        if (location.getAccuracy() != 0) {
            this.circle.setRadius(location.getAccuracy());

        } else {
            this.circle.setRadius(40);
        }

        // centerAtNextFix is cleared so it recenters only once, while snap mode recenters on every
        // update.
        if (this.centerAtNextFix || this.snapToLocationEnabled) {
            this.centerAtNextFix = false;
            this.mapViewPosition.setCenter(latLong);
        }
        this.marker.setRotation(location.getBearing());
        requestRedraw();
    }

}
