package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;

import cz.ixvevia.nautical_navigator.textviews.AverageSpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.BasicTextView;
import cz.ixvevia.nautical_navigator.textviews.BearingTextView;
import cz.ixvevia.nautical_navigator.textviews.GpsPrecisionTextView;
import cz.ixvevia.nautical_navigator.textviews.LatitudeTextView;
import cz.ixvevia.nautical_navigator.textviews.LogTextView;
import cz.ixvevia.nautical_navigator.textviews.LongitudeTextView;
import cz.ixvevia.nautical_navigator.textviews.MaxSpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.SpeedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Overall tab's live instruments fed by fixes through GpsTracker and BackgroundService, and
 * the reset of maximum speed, average and log (jobs 2 and 3).
 */
@RunWith(RobolectricTestRunner.class)
public class InstrumentsTest {

    private static String value(View root, Class<? extends BasicTextView> panel) {
        View view = TestApp.find(root, panel);
        assertNotNull(panel.getSimpleName(), view);
        return TestApp.text(view, R.id.include_value);
    }

    @Test
    public void fixesDriveThePanelsInTheDefaultUnits() {
        TestApp app = TestApp.start();
        View root = app.main().getWindow().getDecorView();

        // a first fix too slow for the average leaves it at zero, for the leg times too
        TestApp.fix(50.0, 14.0, 0.3f, 90f, 4f);
        assertEquals(0f, Constants.YACHT_SPEED, 0f);
        TestApp.fix(50.0, 14.0, 5f, 90f, 4f);
        TestApp.fix(50.25, 14.0, 3f, 95.5f, 6f);
        // a third fix at the same place: every panel has then seen the service's sums
        TestApp.fix(50.25, 14.0, 3f, 95.5f, 6f);

        assertEquals("5", value(root, SpeedTextView.class));      // 3 m/s in kn
        assertEquals("95", value(root, BearingTextView.class));
        assertEquals("9", value(root, MaxSpeedTextView.class));   // 5 m/s in kn
        assertEquals("7.1", value(root, AverageSpeedTextView.class)); // mean 3.67 m/s in kn
        assertEquals("6", value(root, GpsPrecisionTextView.class));
        assertEquals("50°15'00\"", value(root, LatitudeTextView.class));
        assertEquals("14°00'00\"", value(root, LongitudeTextView.class));
        assertEquals("15", value(root, LogTextView.class));       // 27.8 km in NM
        assertEquals("kn", TestApp.text(TestApp.find(root, SpeedTextView.class), R.id.include_unit));
        assertEquals("NM", TestApp.text(TestApp.find(root, LogTextView.class), R.id.include_unit));
        assertEquals(5f, Constants.maxSpeed, 0f);
    }

    @Test
    public void resetZeroesOnlyOnTheResetButton() {
        TestApp app = TestApp.start();
        View root = app.main().getWindow().getDecorView();
        TestApp.fix(49.0, 16.0, 8f, 10f, 3f);
        TestApp.fix(49.01, 16.0, 8f, 10f, 3f);
        TestApp.fix(49.01, 16.0, 8f, 10f, 3f);

        View max = TestApp.find(root, MaxSpeedTextView.class);
        max.performClick();
        TestApp.alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertEquals(8f, Constants.maxSpeed, 0f);
        assertEquals("15", value(root, MaxSpeedTextView.class));

        Class<?>[] resettable = {MaxSpeedTextView.class, LogTextView.class, AverageSpeedTextView.class};
        for (Class<?> panel : resettable) {
            TestApp.find(root, panel.asSubclass(View.class)).performClick();
            TestApp.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle();
        }
        assertEquals("0", value(root, MaxSpeedTextView.class));
        assertEquals("0", value(root, LogTextView.class));
        assertEquals("0", value(root, AverageSpeedTextView.class));
        assertEquals(0f, Constants.maxSpeed, 0f);
        assertEquals(0f, Constants.yachtLog, 0f);

        // the next fix starts a new average and a new log from zero
        TestApp.fix(49.01, 16.0, 2f, 10f, 3f);
        TestApp.fix(49.01, 16.0, 2f, 10f, 3f);
        assertEquals("3.8", value(root, AverageSpeedTextView.class)); // 2 m/s in kn
        assertEquals("3", value(root, MaxSpeedTextView.class));
        assertEquals("0.00", value(root, LogTextView.class));
    }
}
