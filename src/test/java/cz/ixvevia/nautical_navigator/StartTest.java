/*
 * Starts the app through TestApp, waits for the location client's failure toast, then switches the
 * tab host to each of its three tabs. For each tab it checks the fragment and the key view it
 * shows, saves the whole window as a PNG and checks that the fragment's own view draws more than
 * one colour. The tab names, fragment classes, view classes and view ids are four parallel arrays
 * indexed by tab position, so each entry must sit at the index of its tab.
 */
package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.ads.AdView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (job 1): the app as the launcher starts it, each tab shown in turn and drawn to a PNG
 * under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsWithThreeTabsAndDrawsEach() throws Exception {
        TestApp app = TestApp.start();
        MainActivity main = app.main();

        assertNotNull("BackgroundService started", app.service);
        // GpsTracker connects; with no Play services on this host the connection fails
        String failed = "Connection failed: ConnectionResult.getErrorCode() = 9";
        // Polls up to 300 times at 50 ms, about 15 s. Each round idles the main looper so posted
        // callbacks and the toast can run, and the assertion below fails if the toast never came.
        for (int i = 0; i < 300 && !TestApp.toasted(failed); i++) {
            Thread.sleep(50);
            TestApp.idle();
        }
        assertTrue(TestApp.toasted(failed));
        assertNotNull(main.findViewById(R.id.main_settings));
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);

        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        String[] names = {"Overall", "Map", "Yacht chart"};
        Class<?>[] fragments = {OverallFragment.class, MapFragment.class, ChartFragment.class};
        Class<?>[] views = {View.class, MapView.class, LineChart.class};
        int[] ids = {R.id.overall_scrollview_smallitems, R.id.mapView, R.id.chart};
        for (int i = 0; i < 3; i++) {
            tabs.setCurrentTab(i);
            // Idling lets the fragment transaction for the new tab run before the fragment is
            // looked up by its tab tag.
            TestApp.idle();
            assertEquals(names[i], tabs.getCurrentTabTag());
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(names[i]);
            assertTrue(names[i], fragments[i].isInstance(shown));
            assertTrue(names[i], shown.isVisible());
            assertTrue(names[i], views[i].isInstance(shown.getView().findViewById(ids[i])));

            View root = main.getWindow().getDecorView();
            // Spaces become underscores, so tab 2 is saved as tab-2-Yacht_chart.png.
            File png = TestApp.save(TestApp.draw(root), "tab-" + i + "-" + names[i].replace(' ', '_'));
            System.out.println("Tab " + names[i] + ": " + png.getAbsolutePath());
            // colours samples every second pixel, and a view that draws nothing gives a single
            // colour, so more than one means the fragment painted something.
            assertTrue(names[i] + " draws something", TestApp.colours(TestApp.draw(shown.getView())) > 1);
        }
    }
}
