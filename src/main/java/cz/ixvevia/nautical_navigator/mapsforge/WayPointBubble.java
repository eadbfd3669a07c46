package cz.ixvevia.nautical_navigator.mapsforge;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

public class WayPointBubble extends Marker {

    /**
     * @param latLong          the geographic position of the marker center.
     * @param btm              the bitmap that defines the marker.
     */
    public WayPointBubble(LatLong latLong, Bitmap btm) {
        // Marker centers its bitmap on the position, so offsets of half its size put the bitmap's
        // top-left corner there.
        super(latLong, btm, btm.getWidth()/2, btm.getHeight()/2);
    }
}
