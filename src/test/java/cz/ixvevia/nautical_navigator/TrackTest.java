/*
 * Drives the map tab's track toggle and the data-store dialogs against the GpxParser singleton and
 * the static Constants.trackingDetails. Fixes go in through TestApp.fix, and recorded points are
 * read back from the parser. Because that state is static and outlives a single test, tests first
 * run startParserAgain so the parser reloads from external storage. Checks on the file go through
 * written, which polls until the save thread has finished. Dialogs are opened and closed with
 * TestApp.open and reply in the order the app starts and finishes them, so each reply must follow
 * the finish of the dialog it reports.
 */
package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import cz.ixvevia.nautical_navigator.dialogs.TrackDialog;
import cz.ixvevia.nautical_navigator.dialogs.TrackDialogExtended;
import cz.ixvevia.nautical_navigator.gps.GpxParser;
import cz.ixvevia.nautical_navigator.mapsforge.MapViewerFragment;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks (jobs 7 and 10): recording while the track toggle is on, and TrackDialog with
 * TrackDialogExtended to create, list, show, save into and delete tracks kept in the GPX file.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /** GpxParser starting again, as in a new process: it reads the file in external storage. */
    private static void startParserAgain() throws Exception {
        // Both private fields are cleared before init so it runs as on a first start; the names
        // must match GpxParser's fields or getDeclaredField throws NoSuchFieldException.
        for (String field : new String[]{"doc", "gpxFile"}) {
            Field nothingYet = GpxParser.class.getDeclaredField(field);
            nothingYet.setAccessible(true);
            nothingYet.set(GpxParser.getInstance(), null);
        }
        // init is private, so it is reached by reflection after setAccessible.
        Method init = GpxParser.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(GpxParser.getInstance());
    }

    /** The GPX file once the save thread has written it whole, waiting up to 30 s. */
    private static String written() throws Exception {
        // The directory comes from Environment, so a test that moves external storage through
        // ShadowEnvironment also moves where this looks.
        File file = new File(Environment.getExternalStorageDirectory(), "gpx_file.txt");
        String text = "";
        // Stops once the closing gpx tag is in the text or after 300 rounds of 100 ms. It returns
        // whatever was read last, which may be empty, so callers must assert on the content
        // themselves.
        for (int i = 0; i < 300 && !text.contains("</gpx>"); i++) {
            Thread.sleep(100);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        return text;
    }

    private static List<LatLong> recorded(String track) {
        List<LatLong> points = new ArrayList<LatLong>();
        // The tests pass null for the points recorded while no track was created, and a track name
        // otherwise; a fresh list is filled each call.
        GpxParser.getInstance().getLocationList(track, points);
        return points;
    }

    /** The data-store button, the first track in TrackDialog and a button of TrackDialogExtended. */
    private static TrackDialog trackButton(TestApp app, MapFragment map, int button) {
        // Opens data store, then TrackDialog, then the first track in TrackDialogExtended, then
        // presses the button and replies to TrackDialog. The still-open TrackDialog is returned so
        // the caller can reply it to the main activity or inspect it.
        map.getView().findViewById(R.id.mapview_datastore).performClick();
        TrackDialog tracks = TestApp.open(app.main(), TrackDialog.class);
        ((ListView) tracks.findViewById(R.id.track_list)).performItemClick(null, 0, 0);
        TrackDialogExtended track = TestApp.open(tracks, TrackDialogExtended.class);
        assertEquals("Bay", TestApp.text(track.getWindow().getDecorView(), R.id.track_text_info));
        track.findViewById(button).performClick();
        // reply throws unless the pressed button finished TrackDialogExtended.
        TestApp.reply(tracks, track);
        return tracks;
    }

    @Test
    public void trackingDrawsAndRecordsTheTrackAndOffClearsIt() throws Exception {
        TestApp app = TestApp.start();
        startParserAgain();
        MapFragment map = MapTest.showMap(app);
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapView);
        Polyline track = (Polyline) MapTest.field(map, MapViewerFragment.class, "myPolylineOverlay");
        View toggle = map.getView().findViewById(R.id.mapview_gpsTrack);

        toggle.performClick();
        assertEquals(Constants.TrackingState.TRACKING, Constants.trackingDetails.trackingState);
        // Each step is 0.001 degree of latitude, about 111 m, so all three fixes are recorded; the
        // fourth is 0.00001 degree, about 1 m.
        TestApp.fix(50.0, 14.0, 3f, 0f, 5f);
        TestApp.fix(50.001, 14.0, 3f, 0f, 5f);
        TestApp.fix(50.002, 14.0, 3f, 0f, 5f);
        TestApp.fix(50.00201, 14.0, 3f, 0f, 5f);   // 1 m on: drawn, not recorded
        assertTrue(mapView.getLayerManager().getLayers().contains(track));
        List<LatLong> line = track.getLatLongs();
        assertTrue(line.size() >= 3);
        // The drawn line ends at the last fix even though that fix was not recorded.
        assertEquals(50.00201, line.get(line.size() - 1).latitude, 1e-9);
        List<LatLong> points = recorded(null);
        // Exactly three points are recorded, since the 1 m step is left out; the third is the fix
        // at 50.002.
        assertEquals(3, points.size());
        assertEquals(50.002, points.get(2).latitude, 1e-9);

        // The second click ends tracking, takes the polyline off the map and leaves nothing
        // recorded.
        toggle.performClick();
        assertEquals(Constants.TrackingState.NO_TRACKING, Constants.trackingDetails.trackingState);
        assertFalse(mapView.getLayerManager().getLayers().contains(track));
        assertTrue(recorded(null).isEmpty());

        // on again, and a new start in this process: its toggle shows the recording
        toggle.performClick();
        // TestApp.start destroys the previous service. The new activity's toggle is checked only
        // from the tracking state that stayed in the static Constants, and clicking it turns
        // tracking off again at the end.
        ToggleButton again = (ToggleButton) MapTest.showMap(TestApp.start()).getView().findViewById(R.id.mapview_gpsTrack);
        assertTrue(again.isChecked());
        again.performClick();
    }

    @Test
    public void tracksAreCreatedListedShownSavedAndDeleted() throws Exception {
        TestApp app = TestApp.start();
        startParserAgain();
        MapFragment map = MapTest.showMap(app);
        WayPointsManager route = WayPointsManager.getInstance();
        // The route singleton keeps waypoints from earlier tests, so it is emptied first; the end
        // waypoint's extra arguments come back later as windDirection 270 and windSpeed 12.
        route.removeAllWayPoints();
        route.addWayPoint(R.id.waypoint_flag_start, 50.0, 14.0);
        route.addWayPoint(R.id.waypoint_flag_end, 50.1, 14.2, 270, 12);

        // create: the new track takes the route and is the one recorded to
        map.getView().findViewById(R.id.mapview_datastore).performClick();
        TrackDialog tracks = TestApp.open(app.main(), TrackDialog.class);
        ((EditText) tracks.findViewById(R.id.track_create_text)).setText("Bay");
        tracks.findViewById(R.id.track_create).performClick();
        // The dialog's result goes to the main activity, which makes Bay the track recorded to and
        // toasts xml_save.
        TestApp.reply(app.main(), tracks);
        assertEquals("Bay", Constants.trackingDetails.trackingName);
        assertTrue(TestApp.toasted(app.main().getString(R.string.xml_save)));

        // Tracking goes on, and the two fixes 0.01 degree apart, about 1.1 km, are both recorded
        // under Bay.
        map.getView().findViewById(R.id.mapview_gpsTrack).performClick();
        TestApp.fix(50.0, 14.0, 3f, 0f, 5f);
        TestApp.fix(50.01, 14.0, 3f, 0f, 5f);
        assertEquals(2, recorded("Bay").size());

        // a name taken already
        map.getView().findViewById(R.id.mapview_datastore).performClick();
        tracks = TestApp.open(app.main(), TrackDialog.class);
        ((EditText) tracks.findViewById(R.id.track_create_text)).setText("Bay");
        tracks.findViewById(R.id.track_create).performClick();
        // A duplicate name only toasts track_exist and the dialog stays open.
        assertEquals(app.main().getString(R.string.track_exist), TestApp.toast());
        assertFalse(tracks.isFinishing());

        ListView list = (ListView) tracks.findViewById(R.id.track_list);
        // Builds row 0 straight from the adapter. The datum must be two UTC ISO timestamps joined
        // by " - ", with 2 points from the fixes and 2 waypoints from the route.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bay", TestApp.text(row, R.id.tracklist_row_name));
        assertTrue(TestApp.text(row, R.id.tracklist_row_datum).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ - \\d{4}-.*Z"));
        assertEquals("2", TestApp.text(row, R.id.tracklist_row_numpoints));
        assertEquals("2", TestApp.text(row, R.id.tracklist_row_numwaypoints));

        // the file written by the app is what GpxParser reads when it starts again
        written();
        // After the file is complete the parser reloads it, so name and both counts must survive
        // the write and read.
        startParserAgain();
        GpxParser.GpxTrackInfo info = GpxParser.getInstance().getTrackList().get(0);
        assertEquals("Bay", info.name);
        assertEquals(2, info.numPoint);
        assertEquals(2, info.numWayPoints);
        assertEquals(2, recorded("Bay").size());

        // show: the route and the line of the track come back
        tracks.finish();
        // The route is emptied so the two waypoints counted after show can only come from the
        // track.
        route.removeAllWayPoints();
        TestApp.reply(app.main(), trackButton(app, map, R.id.track_show));
        assertEquals(2, route.getWayPoints().size());
        assertEquals(270, route.getWayPoints().get(1).windDirection);
        assertEquals(12, route.getWayPoints().get(1).windSpeed);
        Polyline line = (Polyline) MapTest.field(map, MapViewerFragment.class, "myPolylineOverlay");
        // The polyline holds the two recorded fixes of Bay.
        assertEquals(2, line.getLatLongs().size());

        // save the route, now of three points, into the track
        route.addWayPoint(R.id.waypoint_flag_waypoint, 50.05, 14.1);
        // Saving puts the route, now start, end and the new waypoint, into Bay, so its waypoint
        // count becomes 3.
        TestApp.reply(app.main(), trackButton(app, map, R.id.track_add));
        assertEquals(3, GpxParser.getInstance().getTrackList().get(0).numWayPoints);

        // delete: gone from the list, the dialog stays
        tracks = trackButton(app, map, R.id.track_delete);
        // After delete TrackDialog stays open with an empty list, and the parser has no tracks
        // left.
        assertFalse(tracks.isFinishing());
        assertEquals(0, ((ListView) tracks.findViewById(R.id.track_list)).getAdapter().getCount());
        assertTrue(GpxParser.getInstance().getTrackList().isEmpty());
    }

    @Test
    public void withoutWritableStorageTracksAreKeptInMemory() throws Exception {
        TestApp app = TestApp.start();
        MapFragment map = MapTest.showMap(app);
        // External storage moves to a path under the cache directory, which the test does not
        // create, before the parser restarts; the created track must still be listed.
        ShadowEnvironment.setExternalStorageDirectory(new File(app.main().getCacheDir(), "no-card").toPath());
        startParserAgain();

        map.getView().findViewById(R.id.mapview_datastore).performClick();
        TrackDialog tracks = TestApp.open(app.main(), TrackDialog.class);
        ((EditText) tracks.findViewById(R.id.track_create_text)).setText("Lake");
        tracks.findViewById(R.id.track_create).performClick();
        TestApp.reply(app.main(), tracks);
        assertEquals("Lake", GpxParser.getInstance().getTrackList().get(0).name);
    }

    @Test
    public void turningOffWritesWhatIsNotSavedYet() throws Exception {
        TestApp app = TestApp.start();
        // Stopping the save thread and setting the interval to 600 keep the track from being saved
        // on the way. Deleting the file means only the activity's destroy can bring it back.
        GpxParser.getInstance().finishThread();
        Constants.SAVE_GPX_FILE_EVERY = 600;   // no save on the way
        startParserAgain();
        GpxParser.getInstance().createNewTrack("Night");
        GpxParser.getInstance().addLocation("Night", 50.5, 14.5, 0, "2026-12-18T01:00:00Z");

        new File(Environment.getExternalStorageDirectory(), "gpx_file.txt").delete();
        app.activity.pause().stop().destroy();
        String written = written();
        // The interval is restored before the assertion so a failure does not leave 600 for later
        // tests.
        Constants.SAVE_GPX_FILE_EVERY = 10;
        assertTrue(written.contains("lat=\"50.5\""));
    }
}
