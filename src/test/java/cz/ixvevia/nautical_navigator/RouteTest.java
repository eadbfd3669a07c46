/*
 * Drives route planning on a real map view under Robolectric. Each test writes a sea map, starts
 * the app, shows the map and empties the shared WayPointsManager, then places points with
 * simulated long presses and dialog buttons. Map positions come from pixel offsets around the view
 * centre, so points land at known screen places. Expected leg values are recomputed with
 * android.location.Location and compared with what the manager stores. The marker and bubble
 * layers, the route polyline and the anchorage circle are read back from the MapView to confirm
 * the drawing follows the data, and the last test calls the manager and the converters in
 * Constants directly.
 */
package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cz.ixvevia.nautical_navigator.dialogs.WayPointDialog;
import cz.ixvevia.nautical_navigator.mapsforge.MapViewerFragment;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointBubble;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointMarker;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager.WayPointVirtual;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Route planning on the map (jobs 8, 9 and 15): waypoints set by long presses through
 * WayPointDialog, edited in the marker's dialog, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteTest {
    /**
     * Set by startOnMap, and every helper below needs these three fields, so startOnMap must run
     * first in each test.
     */
    private TestApp app;
    private MapFragment map;
    private MapView mapView;

    /**
     * The map file is written before the app starts so the map fragment can open it.
     */
    private WayPointsManager startOnMap() throws Exception {
        new MapFileMaker().write(Environment.getExternalStorageDirectory(), "sea.map");
        app = TestApp.start();
        map = MapTest.showMap(app);
        mapView = (MapView) map.getView().findViewById(R.id.mapView);
        // zoomed out so that legs take minutes
        mapView.getModel().mapViewPosition.setZoomLevel((byte) 12);
        // getInstance returns one shared manager, so it is emptied here to keep points from an
        // earlier test out of this one.
        WayPointsManager.getInstance().removeAllWayPoints();
        TestApp.idle();
        return WayPointsManager.getInstance();
    }

    /**
     * Offsets are in pixels from the view centre; y grows downward, so a negative dy lies north of
     * the centre.
     */
    private LatLong at(int dx, int dy) {
        // Settling first gives the view its real width and height before they are projected to
        // coordinates.
        TestApp.settle(mapView);
        return new MapViewProjection(mapView).fromPixels(mapView.getWidth() / 2 + dx, mapView.getHeight() / 2 + dy);
    }

    /** A long press on the map and a button of WayPointDialog. */
    private WayPointDialog pressAndPick(LatLong at, int button) {
        TestApp.longPress(mapView, at);
        WayPointDialog dialog = TestApp.open(app.main(), WayPointDialog.class);
        // With button 0 nothing is clicked and no reply is sent, so the caller can inspect the
        // open dialog's buttons and close it itself.
        if (button != 0) {
            dialog.findViewById(button).performClick();
            TestApp.reply(app.main(), dialog);
        }
        return dialog;
    }

    private <T extends Layer> List<T> layers(Class<T> type) {
        return TestApp.layers(mapView, type);
    }

    /**
     * Latitude and longitude are compared separately, each within the same tolerance in degrees.
     */
    private static void assertAt(LatLong expected, LatLong actual, double tolerance) {
        assertEquals(expected.latitude, actual.latitude, tolerance);
        assertEquals(expected.longitude, actual.longitude, tolerance);
    }

    private static Location location(LatLong l) {
        // Only latitude and longitude are set, because the result is used just for distanceTo and
        // bearingTo.
        Location location = new Location("");
        location.setLatitude(l.latitude);
        location.setLongitude(l.longitude);
        return location;
    }

    /** Types a value into a PopupTextView of the marker dialog through its own input dialog. */
    private static void type(AlertDialog markerDialog, int id, String text) {
        // Clicking the field opens its own input dialog; the value reaches the marker dialog only
        // after that dialog's positive button and an idle pass.
        markerDialog.findViewById(id).performClick();
        AlertDialog input = TestApp.alert();
        TestApp.find(input.getWindow().getDecorView(), EditText.class).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** The angle between wind and course, 0 to 180. */
    private static int angle(int wind, int bearing) {
        // Example: wind 10 and bearing 350 differ by 340, which folds to 20; wind 200 and bearing
        // 350 give 150, which stays.
        int angle = Math.abs(wind - bearing);
        return angle > 180 ? 360 - angle : angle;
    }

    /**
     * Points are pressed in the order start, end, waypoint, tack, yet the route is expected as
     * start, waypoint, tack, end: points in between are kept ahead of the end in the order they
     * were set.
     */
    @Test
    public void longPressesMakeARouteWithLegsAndALine() throws Exception {
        WayPointsManager manager = startOnMap();
        LatLong start = at(-120, 100);
        LatLong end = at(120, -100);
        LatLong waypoint = at(-40, 0);
        // The tack lies left of and above the waypoint, so the leg to it points between west and
        // north.
        LatLong tack = at(-120, -30);    // a leg west of north
        pressAndPick(start, R.id.waypoint_flag_start);
        pressAndPick(end, R.id.waypoint_flag_end);
        pressAndPick(waypoint, R.id.waypoint_flag_waypoint);
        pressAndPick(tack, R.id.waypoint_flag_tack);

        List<WayPointVirtual> route = manager.getWayPoints();
        int[] types = {R.id.waypoint_flag_start, R.id.waypoint_flag_waypoint, R.id.waypoint_flag_tack, R.id.waypoint_flag_end};
        LatLong[] places = {start, waypoint, tack, end};
        List<WayPointMarker> markers = layers(WayPointMarker.class);
        assertEquals(4, route.size());
        // One marker layer per point, in route order and matched by id.
        assertEquals(4, markers.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], route.get(i).type);
            assertAt(places[i], route.get(i).latLong, 1e-6);
            assertEquals(route.get(i).id, markers.get(i).id);
        }

        for (int i = 0; i < 3; i++) {
            WayPointVirtual leg = route.get(i);
            Location from = location(places[i]);
            Location to = location(places[i + 1]);
            // bearingTo returns -180 to 180 degrees, so a negative result is shifted into 0 to
            // 359, as -30 becomes 330; the distance is truncated to whole metres.
            int bearing = Math.round(from.bearingTo(to));
            assertEquals((int) from.distanceTo(to), leg.distanceToNext);
            assertEquals(bearing < 0 ? bearing + 360 : bearing, leg.bearingsToNext);
            // trueWind is the folded angle between the global wind direction and the leg, and the
            // boat speed is the best-speed lookup for that angle and the leg's wind speed.
            assertEquals(angle(Constants.windDirection, leg.bearingsToNext), leg.trueWind);
            int speed = app.main().getLineDataInfoManager().getBestSpeed(leg.trueWind, leg.windSpeed);
            assertTrue(speed > 0);
            assertEquals(speed, leg.boatSpeed);
            // the curve's knots in m/s
            assertEquals((int) ((float) leg.distanceToNext / (speed / 1.943844f) / 60), leg.minutesToNext);
            // Example: 3000 m at 6 knots is 6 / 1.943844 ≈ 3.087 m/s, about 972 s, truncated to 16
            // minutes; zoom 12 keeps legs long enough for the result to stay above zero.
            assertTrue(leg.minutesToNext > 0);
        }
        List<WayPointBubble> bubbles = layers(WayPointBubble.class);
        // One bubble per leg, three for four points; more than two colours in the first bitmap
        // shows it carries drawn content, not a flat fill.
        assertEquals(3, bubbles.size());
        assertTrue(TestApp.colours(AndroidGraphicFactory.getBitmap(bubbles.get(0).getBitmap())) > 2);

        // The route line is read from a private field by its name, so renaming that field breaks
        // this check; it must be on the map and hold the four points in route order.
        Polyline line = (Polyline) MapTest.field(map, MapViewerFragment.class, "myPolylineWayPointsOverlay");
        assertTrue(mapView.getLayerManager().getLayers().contains(line));
        assertEquals(4, line.getLatLongs().size());
        for (int i = 0; i < 4; i++) {
            assertAt(places[i], line.getLatLongs().get(i), 1e-6);
        }

        // start and end once only
        WayPointDialog again = pressAndPick(at(0, 80), 0);
        // Start and end are already placed, so WayPointDialog disables them while waypoints stay
        // available; cancelling adds nothing.
        assertFalse(again.findViewById(R.id.waypoint_flag_start).isEnabled());
        assertFalse(again.findViewById(R.id.waypoint_flag_end).isEnabled());
        assertTrue(again.findViewById(R.id.waypoint_flag_waypoint).isEnabled());
        again.findViewById(R.id.waypoint_cancel).performClick();
        TestApp.reply(app.main(), again);
        assertEquals(4, manager.getWayPoints().size());
    }

    /**
     * Anchor points are kept apart from the route: they get markers but no leg bubbles, and the
     * circle is centred on the anchor with the distance to the maximum point as radius, within
     * half a metre.
     */
    @Test
    public void anchorsMakeTheAnchorageCircleAndALongPressRemovesThem() throws Exception {
        WayPointsManager manager = startOnMap();
        LatLong anchor = at(0, 0);
        LatLong max = at(0, 150);
        pressAndPick(anchor, R.id.waypoint_anchor);
        pressAndPick(max, R.id.waypoint_anchor_max);
        assertEquals(2, manager.getAnchoragePoints().size());
        assertEquals(2, layers(WayPointMarker.class).size());
        assertTrue(layers(WayPointBubble.class).isEmpty());

        Circle circle = (Circle) MapTest.field(map, MapViewerFragment.class, "myPolylineAnchorageOverlay");
        assertTrue(mapView.getLayerManager().getLayers().contains(circle));
        assertAt(anchor, circle.getPosition(), 1e-6);
        assertEquals(location(anchor).distanceTo(location(max)), circle.getRadius(), 0.5f);
        // the legs toggle, off and on, redraws the anchors too
        map.getView().findViewById(R.id.mapview_bubbles).performClick();
        map.getView().findViewById(R.id.mapview_bubbles).performClick();
        assertEquals(2, layers(WayPointMarker.class).size());

        // Each anchor kind is allowed once, so both buttons are disabled; finish closes the dialog
        // without a result.
        WayPointDialog dialog = pressAndPick(at(100, 100), 0);
        assertFalse(dialog.findViewById(R.id.waypoint_anchor).isEnabled());
        assertFalse(dialog.findViewById(R.id.waypoint_anchor_max).isEnabled());
        dialog.finish();

        // A long press on the anchor removes it with no dialog, leaving only the maximum point,
        // and the circle is taken off the map.
        TestApp.longPress(mapView, anchor);
        assertEquals(1, manager.getAnchoragePoints().size());
        assertEquals(R.id.waypoint_anchor_max, manager.getAnchoragePoints().get(0).type);
        assertFalse(mapView.getLayerManager().getLayers().contains(circle));
    }

    /**
     * A long press on an existing marker opens its AlertDialog rather than WayPointDialog; the
     * steps below build on one another and on the start and end placed here.
     */
    @Test
    public void theMarkerDialogAddsDeletesMovesAndSetsTheWind() throws Exception {
        WayPointsManager manager = startOnMap();
        LatLong start = at(-120, 0);
        LatLong end = at(120, 0);
        pressAndPick(start, R.id.waypoint_flag_start);
        pressAndPick(end, R.id.waypoint_flag_end);

        // add the next marker: halfway to the next point
        TestApp.longPress(mapView, start);
        AlertDialog dialog = TestApp.alert();
        assertFalse(dialog.findViewById(R.id.waypoint_flag_start).isEnabled());
        dialog.findViewById(R.id.waypoint_flag_waypoint).performClick();
        TestApp.idle();
        WayPointVirtual middle = manager.getWayPoints().get(1);
        assertEquals(R.id.waypoint_flag_waypoint, middle.type);
        // The added waypoint sits at the arithmetic mean of the start's and the end's latitude and
        // longitude, to within 1e-9.
        assertAt(new LatLong((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2), middle.latLong, 1e-9);
        assertEquals(3, layers(WayPointMarker.class).size());

        // delete it
        TestApp.longPress(mapView, middle.latLong);
        TestApp.alert().findViewById(R.id.waypoint_short_delete).performClick();
        TestApp.idle();
        assertEquals(2, manager.getWayPoints().size());
        assertEquals(2, layers(WayPointMarker.class).size());

        // move the end to typed coordinates
        TestApp.longPress(mapView, end);
        dialog = TestApp.alert();
        // 50°01'30" is 50 + 1/60 + 30/3600 = 50.025, and 14°02'00" is 14 + 2/60.
        type(dialog, R.id.waypoint_lat, "50°01'30\"");
        type(dialog, R.id.waypoint_lon, "14°02'00\"");
        dialog.findViewById(R.id.waypoint_short_move).performClick();
        TestApp.idle();
        WayPointVirtual last = manager.getWayPoints().get(1);
        assertAt(new LatLong(50.025, 14 + 2 / 60.0), last.latLong, 1e-5);
        // After the move the end is the second point, and the start's leg distance is recomputed
        // to its new place.
        assertEquals((int) location(start).distanceTo(location(last.latLong)), manager.getWayPoints().get(0).distanceToNext);

        // a bad coordinate: the toast, then the next long press places it
        TestApp.longPress(mapView, last.latLong);
        dialog = TestApp.alert();
        type(dialog, R.id.waypoint_lat, "fifty");
        dialog.findViewById(R.id.waypoint_short_move).performClick();
        TestApp.idle();
        assertTrue(TestApp.toasted("Wrong Latitude or Longitude number: java.lang.NumberFormatException: Number dos not contains ° symbol"));
        assertEquals(app.main().getString(R.string.set_marker_location), TestApp.toast());
        // After a failed move the point stays marked inMove, and the next long press on the map
        // places it there and clears the mark.
        assertTrue(last.inMove);
        LatLong there = at(60, 60);
        TestApp.longPress(mapView, there);
        assertFalse(last.inMove);
        assertAt(there, last.latLong, 1e-6);

        // wind that is no whole number is refused, in its field and on Save, and the dialog stays
        WayPointVirtual first = manager.getWayPoints().get(0);
        TestApp.longPress(mapView, start);
        dialog = TestApp.alert();
        type(dialog, R.id.waypoint_windspeed, "12.5");
        // The field rejects the value as soon as it is typed, and Save reports it again with its
        // own prefix instead of closing the dialog.
        assertEquals("java.lang.NumberFormatException: For input string: \"12.5\"", TestApp.toast());
        dialog.findViewById(R.id.waypoint_short_save).performClick();
        TestApp.idle();
        assertEquals("Wrong wind number: java.lang.NumberFormatException: For input string: \"12.5\"", TestApp.toast());
        assertTrue(dialog.isShowing());

        // save the wind of the start: its leg is computed anew
        type(dialog, R.id.waypoint_windspeed, "12");
        type(dialog, R.id.waypoint_winddirection, "200");
        dialog.findViewById(R.id.waypoint_short_save).performClick();
        TestApp.idle();
        assertEquals(12, first.windSpeed);
        assertEquals(200, first.windDirection);
        // The start's leg is recomputed from its own wind of 200 and speed of 12, not from the
        // global wind.
        assertEquals(angle(200, first.bearingsToNext), first.trueWind);
        assertEquals(app.main().getLineDataInfoManager().getBestSpeed(first.trueWind, 12), first.boatSpeed);

        // the bubbles toggle
        assertEquals(1, layers(WayPointBubble.class).size());
        map.getView().findViewById(R.id.mapview_bubbles).performClick();
        // Turning bubbles off removes every bubble from the map; turning them on again redraws the
        // one for the single leg.
        assertTrue(layers(WayPointBubble.class).isEmpty());
        map.getView().findViewById(R.id.mapview_bubbles).performClick();
        assertEquals(1, layers(WayPointBubble.class).size());
    }

    /**
     * The manager and Constants are called directly here, without the UI; the static angle unit is
     * changed and set back to degrees at the end.
     */
    @Test
    public void waypointRulesTimesAndCoordinates() throws Exception {
        WayPointsManager manager = startOnMap();
        // ordering: start first, end last, waypoints and tacks between in the order set
        manager.addWayPoint(R.id.waypoint_flag_end, 50.1, 14.1);
        manager.addWayPoint(R.id.waypoint_flag_waypoint, 50.02, 14.02);
        manager.addWayPoint(R.id.waypoint_flag_start, 50.0, 14.0);
        manager.addWayPoint(R.id.waypoint_flag_tack, 50.05, 14.05);
        // A second start is refused, which the check that the first point keeps latitude 50.0
        // confirms.
        manager.addWayPoint(R.id.waypoint_flag_start, 51.0, 15.0);
        List<WayPointVirtual> route = manager.getWayPoints();
        int[] order = {R.id.waypoint_flag_start, R.id.waypoint_flag_waypoint, R.id.waypoint_flag_tack, R.id.waypoint_flag_end};
        assertEquals(4, route.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(order[i], route.get(i).type);
        }
        assertEquals(50.0, route.get(0).latLong.latitude, 0);
        // Start and end are allowed once each; the anchor becomes unavailable once added, while
        // the maximum anchor stays available.
        assertFalse(manager.canAddWayPoint(R.id.waypoint_flag_start));
        assertFalse(manager.canAddWayPoint(R.id.waypoint_flag_end));
        assertTrue(manager.canAddWayPoint(R.id.waypoint_flag_waypoint));
        assertTrue(manager.canAddWayPoint(R.id.waypoint_anchor));
        manager.addWayPoint(R.id.waypoint_anchor, 50.0, 14.0);
        assertFalse(manager.canAddWayPoint(R.id.waypoint_anchor));
        assertTrue(manager.canAddWayPoint(R.id.waypoint_anchor_max));

        // time to the next waypoint: tacks are summed through, 2 minutes a leg more
        route.get(0).minutesToNext = 25;
        route.get(1).minutesToNext = 30;
        route.get(2).minutesToNext = 40;
        // The start is followed by a waypoint, so it shows only its own 25 minutes; from the
        // waypoint the next point is a tack, so its 40 minutes are added: 30 + 40 + 2 = 72, shown
        // as 1:12.
        assertEquals("25 min", manager.getTimeToNextWayPoint(route.get(0).id));
        assertEquals("1:12", manager.getTimeToNextWayPoint(route.get(1).id));
        route.get(2).minutesToNext = 0;
        // A zero time on any summed leg gives NA, and so does an id that matches no point.
        assertEquals("NA", manager.getTimeToNextWayPoint(route.get(1).id));
        assertEquals("NA", manager.getTimeToNextWayPoint(12345));

        // coordinates in degrees, minutes and seconds
        Constants.angleUnits = Constants.UNITS.DEG;
        // 49.5 is 49°30'; 49°30'15" is 49 + 30/60 + 15/3600 ≈ 49.504166; the boolean is true for a
        // latitude and false for a longitude, so 120° passes only as a longitude.
        assertEquals("49°30'00\"", Constants.convertGradToDeg(49.5));
        assertEquals(49.504166, Constants.convertDegToGrad("49°30'15\"", true), 1e-5);
        assertEquals(120.5, Constants.convertDegToGrad("120°30'00\"", false), 1e-5);
        // west and south: the sign of the value, and of the text
        assertEquals("-0°25'48\"", Constants.convertGradToDeg(-0.4301));
        assertEquals(-0.5, Constants.convertDegToGrad("-0°30'00\"", false), 1e-5);
        // Rejected in turn: no degree sign, missing seconds, 60 minutes, 60 seconds, a latitude of
        // 85 degrees, and a degree part that is not a number; each must throw
        // NumberFormatException.
        for (String bad : new String[]{"49.5", "49°30", "49°60'00\"", "49°30'60\"", "85°00'00\"", "a°30'15\""}) {
            try {
                Constants.convertDegToGrad(bad, true);
                fail(bad);
            } catch (NumberFormatException expected) {
                // rejected
            }
        }
        // and in decimal degrees
        Constants.angleUnits = Constants.UNITS.GRAD;
        // Decimal degrees show four places and the degree sign; the latitude limit still applies,
        // so 85.0° fails as a latitude.
        assertEquals("49.1234°", Constants.convertGradToDeg(49.12345));
        assertEquals("-0.2500°", Constants.convertGradToDeg(-0.25));
        assertEquals(49.5, Constants.convertDegToGrad("49.5°", true), 1e-6);
        assertEquals(100.25, Constants.convertDegToGrad("100.25°", false), 1e-6);
        for (String bad : new String[]{"85.0°", "north°"}) {
            try {
                Constants.convertDegToGrad(bad, true);
                fail(bad);
            } catch (NumberFormatException expected) {
                // rejected
            }
        }
        // Constants holds static state shared by tests in the same process, so the unit is put
        // back before the test ends.
        Constants.angleUnits = Constants.UNITS.DEG;
        assertNull(manager.getWayPointInMove());
    }
}
