package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import cz.ixvevia.nautical_navigator.mapsforge.MyLocationOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The Map tab (jobs 5, 6 and 12): map files found and rendered with the nautical theme, the own
 * boat on the map, and the way to the maps page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    static final String MAPS_PAGE = "http://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps";

    static MapFragment showMap(TestApp app) {
        ((FragmentTabHost) app.main().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // a frame or two: the map view is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (MapFragment) app.main().getSupportFragmentManager().findFragmentByTag("Map");
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void assertBrowser(TestApp app, String url) {
        Intent intent = shadowOf(app.main()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** The same colour but for what the bitmaps' colour conversion changes. */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 4
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 4
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4;
    }

    /** The pixels of the place names' caption colour in a band across the middle. */
    private static int caption(Bitmap drawn) {
        int colour = Color.parseColor("#202020");
        int count = 0;
        for (int y = drawn.getHeight() / 2 - 20; y < drawn.getHeight() / 2 + 20; y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                count += near(colour, drawn.getPixel(x, y)) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void withoutMapFilesTheUserIsSentToTheMapsPage() {
        TestApp app = TestApp.start();
        MapFragment map = showMap(app);
        assertTrue(TestApp.toasted("Download maps first please"));
        assertBrowser(app, MAPS_PAGE);
        while (shadowOf(app.main()).getNextStartedActivity() != null) {
            // the start asked for the map twice: tile layer and start position
        }

        map.getView().findViewById(R.id.mapview_maps).performClick();
        assertBrowser(app, MAPS_PAGE);
    }

    @Test
    public void aBrokenMapFileIsReported() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.map");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a map".getBytes("UTF-8"));
        }
        showMap(TestApp.start());
        assertTrue(TestApp.toasted("Can not parse map file: " + broken.getAbsolutePath()));
    }

    @Test
    public void mapIsRenderedAndTheBoatFollowsTheFixes() throws Exception {
        MapFileMaker maker = new MapFileMaker();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        maker.write(downloads, "sea.map");

        TestApp app = TestApp.start();
        MapFragment map = showMap(app);
        MapDataStore store = map.getMapFile();
        BoundingBox box = store.boundingBox();
        assertEquals(maker.minLat, box.minLatitude, 1e-6);
        assertEquals(maker.maxLon, box.maxLongitude, 1e-6);
        assertEquals(maker.startLat, store.startPosition().latitude, 1e-6);
        assertEquals(maker.startLon, store.startPosition().longitude, 1e-6);

        MapView mapView = (MapView) map.getView().findViewById(R.id.mapView);
        LatLong center = mapView.getModel().mapViewPosition.getCenter();
        assertEquals(maker.startLat, center.latitude, 1e-6);
        assertEquals(maker.startLon, center.longitude, 1e-6);

        // the tiles are rendered by mapsforge's threads: the land of the theme shows, and the
        // town's name in the caption colour of the place names in the middle; each tile comes when
        // its thread is done, so the wait is for both
        int land = Color.parseColor("#e6dfc8");
        Bitmap drawn = null;
        int above = 0;
        for (int i = 0; i < 300 && (drawn == null || caption(drawn) <= 20 || !near(land, above)); i++) {
            Thread.sleep(100);
            TestApp.idle();
            drawn = TestApp.draw(mapView);
            above = drawn.getPixel(mapView.getWidth() / 2, mapView.getHeight() / 4);
        }
        assertTrue(Integer.toHexString(above), near(land, above));
        assertTrue("the town's name", caption(drawn) > 20);
        TestApp.save(drawn, "map");

        assertEquals(1, TestApp.layers(mapView, MyLocationOverlay.class).size());
        MyLocationOverlay boat = TestApp.layers(mapView, MyLocationOverlay.class).get(0);
        Marker marker = (Marker) field(boat, MyLocationOverlay.class, "marker");
        Circle circle = (Circle) field(boat, MyLocationOverlay.class, "circle");

        // GPS fix toggle on: the map follows
        TestApp.fix(maker.startLat + 0.001, maker.startLon + 0.002, 3f, 135f, 12f);
        assertEquals(maker.startLat + 0.001, marker.getLatLong().latitude, 1e-9);
        assertEquals(135f, (Float) field(marker, marker.getClass(), "rotation"), 0f);
        assertEquals(12f, circle.getRadius(), 0f);
        assertEquals(maker.startLon + 0.002, mapView.getModel().mapViewPosition.getCenter().longitude, 1e-9);

        // toggle off: the boat moves, the map stays
        map.getView().findViewById(R.id.mapview_gpsFixButton).performClick();
        TestApp.fix(maker.startLat + 0.003, maker.startLon, 3f, 200f, 0f);
        assertEquals(maker.startLat + 0.003, marker.getLatLong().latitude, 1e-9);
        assertEquals(200f, (Float) field(marker, marker.getClass(), "rotation"), 0f);
        assertEquals(40f, circle.getRadius(), 0f);   // no accuracy known
        assertEquals(maker.startLat + 0.001, mapView.getModel().mapViewPosition.getCenter().latitude, 1e-9);
    }
}
