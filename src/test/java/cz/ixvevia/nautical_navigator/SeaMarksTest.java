/*
 * Checks that sea marks read from XML files on external storage become BouyMarker layers on the
 * map. Each test writes .dat files of node elements, starts the app on a generated map, and uses
 * pick to switch the buoys toggle on, choose a file in BuoysDialog and wait for the parse, which
 * runs off the main thread. Marks are placed at latitudes spread inside the map's bounds. Each
 * marker's bitmap is compared with the drawable its kind should use, scaled the same way. Files
 * whose marks are outside the map, or that hold no XML, are expected to give toasts instead of
 * markers.
 */
package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;
import android.widget.ToggleButton;

import cz.ixvevia.nautical_navigator.dialogs.BuoysDialog;
import cz.ixvevia.nautical_navigator.mapsforge.BouyMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sea marks (job 11): OpenSeaMap files picked in BuoysDialog, parsed by OpenSeaMapParser and drawn
 * on the map, each with the icon its kind calls for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeaMarksTest {
    /**
     * Writes the map the app opens, and its bounds decide where the marks are placed.
     */
    private final MapFileMaker maker = new MapFileMaker();
    private TestApp app;
    private MapFragment map;
    private MapView mapView;

    /** The marks, each with the icon it should get. */
    private static final String[][] MARKS = {
            {"buoy_lateral", "seamark:buoy_lateral:colour=green", "boy_green"},
            {"beacon_lateral", "seamark:beacon_lateral:colour=red", "boy_red"},
            {"buoy_special_purpose", "seamark:buoy_special_purpose:colour=yellow", "boy_warning"},
            {"light_minor", "seamark:light:colour=white", "beacon_white"},
            {"light_major", "seamark:light:colour=red", "beacon_red"},
            {"beacon_cardinal", "seamark:beacon_cardinal:category=north", "cardinal_north"},
            {"buoy_cardinal", "seamark:buoy_cardinal:category=south", "cardinal_south"},
            {"buoy_isolated_danger", "name=Rock", "isolated_danger"},
            {"buoy_safe_water", "name=Fairway", "safe_water"},
            {"anchorage", "name=Cove", "anchorage"},
            {"wreck", "name=Old", "wreck"},
    };

    private File write(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String node(int id, double lat, double lon, String type, String tag) {
        // kv[0] becomes the key and kv[1] the value; any text after a second '=' would be dropped.
        String[] kv = tag.split("=");
        return "  <node id=\"" + id + "\" lat=\"" + lat + "\" lon=\"" + lon + "\">\n"
                + "    <tag k=\"seamark:type\" v=\"" + type + "\"/>\n"
                + "    <tag k=\"" + kv[0] + "\" v=\"" + kv[1] + "\"/>\n"
                + "  </node>\n";
    }

    private double lat(int i) {
        // Spreads the marks strictly inside the map: with 11 marks the divisor is 13, so i = 0
        // sits 1/13 of the span above minLat and i = 10 at 11/13, never on a bound.
        return maker.minLat + (maker.maxLat - maker.minLat) * (i + 1) / (MARKS.length + 2);
    }

    private List<BouyMarker> marks() {
        return TestApp.layers(mapView, BouyMarker.class);
    }

    /** Switches the buoys toggle on, off first if it is on. */
    private void buoysOn() {
        ToggleButton toggle = (ToggleButton) map.getView().findViewById(R.id.mapview_buoys);
        // Turning it off first makes the next click the one that switches it on and brings up
        // BuoysDialog.
        if (toggle.isChecked()) {
            toggle.performClick();
        }
        toggle.performClick();
    }

    private void startOnMap() throws Exception {
        maker.write(Environment.getExternalStorageDirectory(), "sea.map");
        app = TestApp.start();
        map = MapTest.showMap(app);
        mapView = (MapView) map.getView().findViewById(R.id.mapView);
    }

    /** The buoys toggle, the file picked in BuoysDialog, and the parse on its own thread. */
    private void pick(String shortName, boolean marksExpected) throws Exception {
        buoysOn();
        BuoysDialog dialog = TestApp.open(app.main(), BuoysDialog.class);
        ListView list = (ListView) dialog.findViewById(R.id.bouys_list);
        int position = -1;
        // The last item equal to the name wins; with no match the position stays -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(shortName)) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);
        TestApp.reply(app.main(), dialog);
        // Polls up to 300 times at 50 ms while the layers still differ from what is expected: when
        // marks are expected it waits for them, otherwise it stops at once if none are drawn.
        for (int i = 0; i < 300 && marks().isEmpty() == marksExpected; i++) {
            Thread.sleep(50);
            TestApp.idle();
        }
        // The final pause lets the parse thread post its toast before the caller reads it.
        Thread.sleep(100);
        TestApp.idle();
    }

    @Test
    public void marksInsideTheMapGetTheirIconsAndTheToggleRemovesThem() throws Exception {
        StringBuilder osm = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<osm version=\"0.6\">\n");
        for (int i = 0; i < MARKS.length; i++) {
            osm.append(node(i + 1, lat(i), maker.startLon, MARKS[i][0], MARKS[i][1]));
        }
        // One mark outside the map and one node with no seamark:type; neither may become a marker,
        // so the count must equal MARKS.length.
        osm.append(node(99, 60.0, 20.0, "buoy_lateral", "seamark:buoy_lateral:colour=red"));
        osm.append("  <node id=\"100\" lat=\"50.0\" lon=\"14.0\"><!-- no sea mark --><tag k=\"name\" v=\"no mark\"/></node>\n</osm>\n");
        write("marks.dat", osm.toString());
        startOnMap();

        pick("/marks.dat", true);
        List<BouyMarker> marks = marks();
        assertEquals(MARKS.length, marks.size());
        for (int i = 0; i < MARKS.length; i++) {
            BouyMarker mark = null;
            for (BouyMarker m : marks) {
                // Every mark has its own latitude, so the marker is found by that within 1e-5.
                if (Math.abs(m.getLatLong().latitude - lat(i)) < 1e-5) {
                    mark = m;
                }
            }
            Bitmap expected = AndroidGraphicFactory.getBitmap(icon(MARKS[i][2]));
            assertTrue(MARKS[i][0], expected.sameAs(AndroidGraphicFactory.getBitmap(mark.getBitmap())));
        }

        map.getView().findViewById(R.id.mapview_buoys).performClick();
        assertTrue(marks().isEmpty());
    }

    private org.mapsforge.core.graphics.Bitmap icon(String name) {
        int id = app.main().getResources().getIdentifier(name, "drawable", app.main().getPackageName());
        org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(app.main(), id));
        // Scaled to 22 by 45 so that sameAs can compare it pixel by pixel with the marker's
        // bitmap.
        bitmap.scaleTo(22, 45);
        return bitmap;
    }

    @Test
    public void marksOutsideTheMapAndFilesThatAreNotXmlAreReported() throws Exception {
        write("far.dat", "<osm>" + node(1, 60.0, 20.0, "wreck", "name=Far") + "</osm>");
        write("bad.dat", "no xml here");
        write("notes.txt", "not listed");
        startOnMap();

        // All marks in far.dat lie outside the map, so nothing is drawn and the out-of-map message
        // is shown.
        pick("/far.dat", false);
        assertTrue(marks().isEmpty());
        assertEquals(app.main().getString(R.string.out_of_map), TestApp.toast());

        pick("/bad.dat", false);
        assertTrue(TestApp.toast(), TestApp.toast().startsWith("Can not parse sea marks files: bad.dat"));

        // the dialog lists the .dat files only, sends to the download page and cancels
        buoysOn();
        BuoysDialog dialog = TestApp.open(app.main(), BuoysDialog.class);
        ListView list = (ListView) dialog.findViewById(R.id.bouys_list);
        // Only far.dat and bad.dat end in .dat; notes.txt is left out of the list.
        assertEquals(2, list.getAdapter().getCount());
        // The download button starts a view intent for a web page, and cancel ends the dialog with
        // RESULT_CANCELED.
        dialog.findViewById(R.id.bouys_download).performClick();
        Intent browser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://osm.franken.de/offline-maps/", browser.getDataString());
        dialog.findViewById(R.id.bouys_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }
}
