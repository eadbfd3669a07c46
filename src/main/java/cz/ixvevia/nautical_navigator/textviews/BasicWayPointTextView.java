/*
 * Base for panels that track a waypoint picked from a dialog. All instances share a static handler
 * list and the static selection eventWpIndex and eventWpName, so a pick made in any panel reaches
 * every waypoint panel. A pick stores the index and label, then posts an empty message to each
 * registered handler. Each handler, on its looper, calls eventChange if a GPS fix exists and
 * otherwise shows a toast. init() registers this panel's handler and destroy() removes it.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

import java.util.ArrayList;

public class BasicWayPointTextView extends BasicTextView
{
    /**
     * Holds one handler per constructed panel until that panel is detached.
     */
    private static ArrayList<Handler> eventHandlerList = new ArrayList<>();
    /**
     * This panel's handler in that list. It has no initializer, as init() runs in the super
     * constructor before field initializers.
     */
    private Handler eventHandler;

    /**
     * -1 means no waypoint has been chosen; otherwise it is an index into the WayPointsManager
     * list as it was at the time of the pick.
     */
    protected static int eventWpIndex = -1;
    protected static String eventWpName = "";

    private class EventHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The fix is checked when the message is handled, not when it was sent.
            Location l = GpsTracker.getInstance().getLastLocation();
            if (l == null)
            {
                //noinspection ConstantConditions
                Toast t = Toast.makeText(MainActivity.activity, R.string.position_not_fixed_yet, Toast.LENGTH_SHORT);
                t.show();
            }
            else
            {
                eventChange();
            }
        }
    }

    public BasicWayPointTextView(Context context)
    {
        super(context);
    }

    public BasicWayPointTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init()
    {
        eventHandlerList.add(eventHandler = new EventHandler());

        ArrayList<WayPointsManager.WayPointVirtual> wplist = WayPointsManager.getInstance().getWayPoints();
        // With no waypoints, the restored value is replaced by "-".
        if (wplist.size() == 0)
        {
            setValue("-"); // no waypoints
        }
    }

    @Override
    protected void destroy()
    {
        // Only this panel's handler leaves the shared list.
        eventHandlerList.remove(eventHandler);
    }

    protected void invokeHandler()
    {
        for (Handler handler : eventHandlerList)
        {
            // Posting instead of calling directly lets the dialog callback return first; each
            // panel, including this one, is updated when its handler runs.
            handler.sendEmptyMessage(0);
        }
    }

    protected void eventChange()
    {

    }

    @Override
    protected void onShortClick()
    {
        createDialog();
    }

    private void createDialog()
    {
        ArrayList<WayPointsManager.WayPointVirtual> wp_list = WayPointsManager.getInstance().getWayPoints();
        if (wp_list.size() == 0)
        {
            Toast t = Toast.makeText(getContext(), "Set waypoints first", Toast.LENGTH_SHORT);
            t.show();
        }
        else
        {
            // Item positions match list positions, so the clicked index can be stored directly as
            // eventWpIndex.
            final CharSequence[] items = new CharSequence[wp_list.size()];
            int way_point_count = 0;
            int tack_count = 0;
            for (int i = 0; i < wp_list.size(); i++)
            {
                WayPointsManager.WayPointVirtual wp = wp_list.get(i);
                if (wp.type == R.id.waypoint_flag_start)
                {
                    items[i] = "Start";
                }
                else if (wp.type == R.id.waypoint_flag_end)
                {
                    items[i] = "End";
                }
                else if (wp.type == R.id.waypoint_flag_waypoint)
                {
                    // Tacks are numbered within the preceding waypoint: Start, Waypoint, Tack,
                    // Tack, Waypoint gives "Start", "Waypoint 1", "Tack 1/1", "Tack 1/2",
                    // "Waypoint 2".
                    way_point_count += 1;
                    tack_count = 0;
                    items[i] = "Waypoint " + String.valueOf(way_point_count);
                }
                else if (wp.type == R.id.waypoint_flag_tack)
                {
                    tack_count += 1;
                    // A tack before the first waypoint gets waypoint number 0, for example "Tack
                    // 0/1".
                    items[i] = "Tack " + String.valueOf(way_point_count) + "/" + String.valueOf(tack_count);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activity, R.style.myDialog);
            builder.setTitle(R.string.waypoint_tacks);
            builder.setItems(items, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    eventWpIndex = item;
                    eventWpName = String.valueOf(items[item]);
                    invokeHandler();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
