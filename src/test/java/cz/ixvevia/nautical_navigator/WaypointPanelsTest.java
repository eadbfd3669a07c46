/*
 * Puts waypoints on the map through MapFragment.onActivityResult, as WayPointDialog's reply
 * carries them. A waypoint is then picked in a panel's list dialog on the Overall tab, and the
 * distance, bearing, time and course difference panels are checked against fixes fed by
 * TestApp.fix. Panels are found by class in the window's view tree and are looked up again after
 * each tab switch. The course-difference panel's colour and vibration depend on the sign and size
 * of waypoint bearing minus course and on its private vibrateTime.
 */
package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListAdapter;

import cz.ixvevia.nautical_navigator.dialogs.WayPointDialog;
import cz.ixvevia.nautical_navigator.textviews.WpBearingDiffTextView;
import cz.ixvevia.nautical_navigator.textviews.WpBearingTextView;
import cz.ixvevia.nautical_navigator.textviews.WpDistanceTextView;
import cz.ixvevia.nautical_navigator.textviews.WpTimeNextTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The waypoint instruments (job 4): the waypoint picked in a panel's dialog gives distance,
 * bearing, time and course difference.
 */
@RunWith(RobolectricTestRunner.class)
public class WaypointPanelsTest {

    private static void addWayPoint(MapFragment map, int type, double lat, double lon) {
        // The extras carry the button type and position the map reads from the dialog's reply,
        // sent with request code 1 and RESULT_OK.
        Intent reply = new Intent();
        reply.putExtra(WayPointDialog.REPLY_MESSAGE_BUTTONTYPE, type);
        reply.putExtra(WayPointDialog.REPLY_MESSAGE_LAT, lat);
        reply.putExtra(WayPointDialog.REPLY_MESSAGE_LONG, lon);
        map.onActivityResult(1, Activity.RESULT_OK, reply);
        TestApp.idle();
    }

    @Test
    public void pickedWaypointGivesDistanceBearingTimeAndCourseDifference() throws Exception {
        TestApp app = TestApp.start();
        View root = app.main().getWindow().getDecorView();
        View distance = TestApp.find(root, WpDistanceTextView.class);

        // With no waypoints set a click only toasts.
        distance.performClick();
        assertEquals("Set waypoints first", TestApp.toast());

        FragmentTabHost tabs = (FragmentTabHost) app.main().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        TestApp.idle();
        MapFragment map = (MapFragment) app.main().getSupportFragmentManager().findFragmentByTag("Map");
        addWayPoint(map, R.id.waypoint_flag_start, 50.05, 13.9);
        addWayPoint(map, R.id.waypoint_flag_waypoint, 50.0, 14.1);
        tabs.setCurrentTab(0);
        TestApp.idle();
        root = app.main().getWindow().getDecorView();
        distance = TestApp.find(root, WpDistanceTextView.class);

        distance.performClick();
        // The list holds Start and Waypoint 1 in order; picking index 1 before any fix only toasts
        // position_not_fixed_yet.
        ListAdapter items = TestApp.alert().getListView().getAdapter();
        assertArrayEquals(new Object[]{"Start", "Waypoint 1"}, new Object[]{items.getItem(0), items.getItem(1)});
        TestApp.clickItem(TestApp.alert(), 1);
        assertEquals(app.main().getString(R.string.position_not_fixed_yet), TestApp.toast());

        TestApp.fix(50.0, 14.0, 3f, 0f, 5f);
        distance.performClick();
        TestApp.clickItem(TestApp.alert(), 1);

        View bearing = TestApp.find(root, WpBearingTextView.class);
        View time = TestApp.find(root, WpTimeNextTextView.class);
        View diff = TestApp.find(root, WpBearingDiffTextView.class);
        assertEquals("Distance Waypoint 1", TestApp.text(distance, R.id.include_label));
        assertEquals("3.9", TestApp.text(distance, R.id.include_value));     // 7.15 km in NM
        assertEquals("89", TestApp.text(bearing, R.id.include_value));
        // 3.86 NM at 6 kn takes 0.644 h, about 38.6 min, shown as 38.
        assertEquals("38", TestApp.text(time, R.id.include_value));          // at 6 kn from the 5 kn curve
        assertEquals("min", TestApp.text(time, R.id.include_unit));
        // course 0, waypoint at 89: turn right, green
        assertEquals("89", TestApp.text(diff, R.id.include_value));
        // Waypoint bearing 89 minus course 0 gives +89, positive, so green.
        assertEquals(Color.GREEN, background(diff));
        Vibrator vibrator = (Vibrator) app.main().getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse("at most once a minute", shadowOf(vibrator).isVibrating());

        // course 120: turn left, red, and it vibrates when the last vibration is a minute old
        Field vibrateTime = WpBearingDiffTextView.class.getDeclaredField("vibrateTime");
        vibrateTime.setAccessible(true);
        // Setting the private time back by 61 makes the next fix find the last vibration old
        // enough to vibrate again.
        vibrateTime.setLong(diff, vibrateTime.getLong(diff) - 61);
        TestApp.fix(50.0, 14.0, 3f, 120f, 5f);
        // 89 minus course 120 gives -31, negative, so red.
        assertEquals("-31", TestApp.text(diff, R.id.include_value));
        assertEquals(Color.RED, background(diff));
        assertTrue(shadowOf(vibrator).isVibrating());

        // on course within 4 degrees: neutral
        TestApp.fix(50.0, 14.0, 3f, 87f, 5f);
        // 89 minus 87 gives 2, within 4 degrees, so the neutral grey.
        assertEquals("2", TestApp.text(diff, R.id.include_value));
        assertEquals(Color.parseColor("#e0e0e0"), background(diff));

        // the start, 9 km off at bearing -52: the 5 kn curve at 52 degrees off the wind gives 5 kn
        time.performClick();
        TestApp.clickItem(TestApp.alert(), 0);
        // The start lies 0.05 degree north, about 5.56 km, and 0.1 degree west, about 7.15 km, so
        // about 9.06 km or 4.89 NM at bearing -52. At 5 kn that takes 58.7 min, shown as 58.
        assertEquals("58", TestApp.text(time, R.id.include_value));
    }

    private static int background(View panel) {
        // The panel's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) panel.findViewById(R.id.include_panel_layout_all).getBackground()).getColor();
    }
}
