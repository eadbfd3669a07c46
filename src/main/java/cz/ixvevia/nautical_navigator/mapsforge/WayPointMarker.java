/*
 * Map marker for one waypoint, looked up by id in the WayPointsManager singleton, which holds the
 * waypoint data. A long press on the bitmap removes anchor types at once. For other types it opens
 * a dialog, prefilled from the manager, to retype the point as start, waypoint, end or tack, move
 * it, delete it or set its wind. Every action goes back to the manager by id, and the dialog is
 * built on MainActivity.activity, which must be set.
 */
package cz.ixvevia.nautical_navigator.mapsforge;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.textviews.PopupTextView;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

public class WayPointMarker extends Marker {
    public int id;
    /**
     * Refreshed from the manager each time the dialog opens.
     */
    WayPointsManager.WayPointVirtual wp;
    /**
     * An R.id value; the two anchor ids make a long press delete the waypoint without a dialog.
     */
    private int type;

    /**
     * @param latLong          the geographic position of the marker center.
     * @param btm               the bitmap that defines the marker.
     * @param id               the id this waypoint
     */
    public WayPointMarker(int id, LatLong latLong, Bitmap btm, int type) {
        // The negative vertical offset lifts the bitmap so its lower edge sits near the point. A
        // height of 60 gives (30 - 4) * -1 = -26, leaving the bottom 4 pixels below the point.
        super(latLong, btm, 0, (btm.getHeight() / 2 - btm.getHeight() / 15) * -1);
        this.id = id;
        this.type = type;
    }

    @Override
    public boolean onLongPress(LatLong geoPoint, Point viewPosition, Point tapPoint) {
        // A marker without a bitmap cannot be hit-tested, so it declines the press and logs a
        // warning.
        if (getBitmap() == null) {
            Log.w(WayPointMarker.class.getSimpleName(), "Bitmap is null");
            return false;
        }

        // Returns true only when the press lands on this bitmap, consuming it, so other layers
        // still get presses elsewhere.
        if (this.contains(viewPosition, tapPoint)) {

            // If it's anchor, anchor_max, just remove. No dialog
            if (type == R.id.waypoint_anchor || type == R.id.waypoint_anchor_max) {
                removeMarker(geoPoint);
                return true;
            }

            View view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.dialog_waypoint_short, null);
            final AlertDialog alertD = new AlertDialog.Builder(MainActivity.activity, R.style.myDialog).create();
            // Cancelling only closes the dialog, and nothing is written.
            alertD.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    return;
                }
            });

            // Start and end are enabled only when canAddWayPoint allows that type.
            // disableButtonIfUsed repeats the check and fades the button. Waypoint and tack are
            // always enabled.
            Button bt = (Button) view.findViewById(R.id.waypoint_flag_start);
            bt.setEnabled(WayPointsManager.getInstance().canAddWayPoint(R.id.waypoint_flag_start));
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addMarker(R.id.waypoint_flag_start);
                    alertD.dismiss();
                }
            });
            disableButtonIfUsed(R.id.waypoint_flag_start, bt);

            bt = (Button) view.findViewById(R.id.waypoint_flag_waypoint);
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addMarker(R.id.waypoint_flag_waypoint);
                    alertD.dismiss();
                }
            });


            bt = (Button) view.findViewById(R.id.waypoint_flag_end);
            bt.setEnabled(WayPointsManager.getInstance().canAddWayPoint(R.id.waypoint_flag_end));
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addMarker(R.id.waypoint_flag_end);
                    alertD.dismiss();
                }
            });
            disableButtonIfUsed(R.id.waypoint_flag_end, bt);

            bt = (Button) view.findViewById(R.id.waypoint_flag_tack);
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addMarker(R.id.waypoint_flag_tack);
                    alertD.dismiss();
                }
            });

            bt = (Button) view.findViewById(R.id.waypoint_short_move);
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Typed coordinates are used only if a field was edited. Otherwise, and also
                    // after a toast when conversion throws, moveMarker runs instead.
                    PopupTextView lat = (PopupTextView) view.findViewById(R.id.waypoint_lat);
                    PopupTextView lon = (PopupTextView) view.findViewById(R.id.waypoint_lon);
                    try {
                        float lat_f = Constants.convertDegToGrad(lat.getText().toString(), true);
                        float lon_f = Constants.convertDegToGrad(lon.getText().toString(), false);
                        if (lat.isChanged || lon.isChanged) {
                            moveMarkerSoft(new LatLong(lat_f, lon_f));
                        } else {
                            moveMarker();
                        }
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(MainActivity.activity.getBaseContext(), "Wrong Latitude or Longitude number: " + e.toString(), Toast.LENGTH_LONG).show();
                        moveMarker();
                    }
                    alertD.dismiss();
                }
            });

            bt = (Button) view.findViewById(R.id.waypoint_short_delete);
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog closes before removal, and the tap point is unused because
                    // removal goes by id.
                    alertD.dismiss();
                    removeMarker(geoPoint);
                }
            });

            bt = (Button) view.findViewById(R.id.waypoint_short_cancel);
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertD.dismiss();
                }
            });

            bt = (Button) view.findViewById(R.id.waypoint_short_save);
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Fields are read when Save is clicked, not when the dialog opens. Both must
                    // hold whole numbers for parseInt; otherwise a toast is shown, nothing is
                    // written and the dialog stays open. The values are written before
                    // refreshWayPoint so it sees them.
                    PopupTextView txt = (PopupTextView) view.findViewById(R.id.waypoint_windspeed);
                    String s = txt.getText().toString();
                    txt = (PopupTextView) view.findViewById(R.id.waypoint_winddirection);
                    String d = txt.getText().toString();
                    WayPointsManager.WayPointVirtual wp = WayPointsManager.getInstance().getWayPoint(id);
                    try {
                        // Speed is parsed into a local before direction is assigned, so a bad
                        // direction leaves both fields unchanged.
                        int speed = Integer.parseInt(s);
                        wp.windDirection = Integer.parseInt(d);
                        wp.windSpeed = speed;
                    }
                    catch (NumberFormatException e)
                    {
                        Toast.makeText(MainActivity.activity.getBaseContext(), "Wrong wind number: " + e.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    WayPointsManager.getInstance().refreshWayPoint(id);
                    alertD.dismiss();
                }
            });

            // Fields are filled from the current waypoint every time the dialog opens. Latitude
            // and longitude use the format that the move button converts back.
            wp = WayPointsManager.getInstance().getWayPoint(id);
            PopupTextView txt = (PopupTextView) view.findViewById(R.id.waypoint_lat);
            txt.setText(Constants.convertGradToDeg(wp.latLong.latitude));
            txt = (PopupTextView) view.findViewById(R.id.waypoint_lon);
            txt.setText(Constants.convertGradToDeg(wp.latLong.longitude));
            txt = (PopupTextView) view.findViewById(R.id.waypoint_windspeed);
            txt.setText(String.valueOf(wp.windSpeed));
            txt = (PopupTextView) view.findViewById(R.id.waypoint_winddirection);
            txt.setText(String.valueOf(wp.windDirection));


            alertD.setView(view);
            alertD.show();

            return true;
        }

        return false;
    }

    /**
     * All type changes go through WayPointsManager.setNextMarker with this waypoint's id.
     */
    private void addMarker(int markerType) {
        WayPointsManager.getInstance().setNextMarker(id, markerType);
    }

    private void removeMarker(LatLong geoPoint) {
        WayPointsManager.getInstance().removeWayPoint(id);
    }

    private void moveMarker() {
        WayPointsManager.getInstance().moveWayPoint(id, true);
    }

    /**
     * The new location is set before moveWayPoint so the manager works with it. moveMarker passes
     * true instead and sets nothing first.
     */
    private void moveMarkerSoft(LatLong geoPoint) {
        WayPointsManager.getInstance().getWayPoint(id).setLocation(geoPoint);
        WayPointsManager.getInstance().moveWayPoint(id, false);
    }

    /**
     * The id parameter is a waypoint type, not this marker's id. Disabled buttons drop to alpha 50
     * of 255.
     */
    private void disableButtonIfUsed(int id, Button bt) {
        boolean enabled = WayPointsManager.getInstance().canAddWayPoint(id);
        bt.setEnabled(enabled);

        if (enabled) {
            bt.getBackground().setAlpha(255);
        } else {
            bt.getBackground().setAlpha(50);
        }

    }
}
