package cz.ixvevia.nautical_navigator.mapsforge;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Adds nothing to Marker. Position, bitmap and pixel offsets go straight to the superclass.
 */
public class BouyMarker extends Marker {

	/**
	 * @param latLong
	 *            the geographic position of the marker center.
	 * @param btm
	 *            the bitmap that defines the marker.
	 * @param horizontalOffset
	 *            the horizontal offset of the marker bitmap.
	 * @param verticalOffset
	 *            the vertical offset of the marker bitmap.
	 */
	public BouyMarker(LatLong latLong, Bitmap btm, int horizontalOffset, int verticalOffset) {
		super(latLong, btm, horizontalOffset, verticalOffset);
	}

}
