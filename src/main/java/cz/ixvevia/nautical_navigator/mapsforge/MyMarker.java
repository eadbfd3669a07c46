/*
 * Draws the own-boat bitmap on the map, turned by a course angle. setRotation stores the angle,
 * and draw places the bitmap by Mercator projection and paints it through a rotating matrix. Both
 * methods lock the marker, so a call to setRotation waits while a draw is in progress.
 */
package cz.ixvevia.nautical_navigator.mapsforge;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * The own-boat marker: a Marker whose bitmap is drawn turned about its centre by the course.
 */
public class MyMarker extends Marker {
    private float rotation = 0;

    public MyMarker(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
    }

    /**
     * @param degrees the course in degrees, clockwise from north
     */
    public synchronized void setRotation(float degrees) {
        this.rotation = degrees;
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        LatLong latLong = getLatLong();
        Bitmap bitmap = getBitmap();
        // With no position or no bitmap there is nothing to place, so the frame is skipped.
        if (latLong == null || bitmap == null) {
            return;
        }
        long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
        double pixelX = MercatorProjection.longitudeToPixelX(latLong.longitude, mapSize);
        double pixelY = MercatorProjection.latitudeToPixelY(latLong.latitude, mapSize);
        int halfWidth = bitmap.getWidth() / 2;
        int halfHeight = bitmap.getHeight() / 2;
        // The pixel in the whole map, less the view's top-left corner, less half the bitmap so
        // that the point falls at its centre. For example, pixelX 1000.6, topLeft 900 and width 40
        // give (int) 80.6, that is 80.
        int left = (int) (pixelX - topLeftPoint.x - halfWidth + getHorizontalOffset());
        int top = (int) (pixelY - topLeftPoint.y - halfHeight + getVerticalOffset());

        Matrix matrix = AndroidGraphicFactory.INSTANCE.createMatrix();
        matrix.translate(left, top);
        // The pivot is the bitmap's centre, so it turns in place at the boat's spot. The angle
        // goes in as radians, so 90 becomes about 1.571.
        matrix.rotate((float) Math.toRadians(this.rotation), halfWidth, halfHeight);
        canvas.drawBitmap(bitmap, matrix);
    }
}
