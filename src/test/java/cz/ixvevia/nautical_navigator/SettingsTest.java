/*
 * Checks the settings dialog and the main menu through the running activity. openSettings reaches
 * SettingDialog through the settings button's menu while the main activity is paused, and close
 * checks that the dialog finished and resumes the activity. The first test saves units and wind,
 * then checks both the statics in Constants and the main screen's panels. It then resets the
 * statics by hand and starts the app again to see the saved choices restored, and ends with
 * distance formatting. The other tests check the feedback mail intent, and that each of the three
 * menu entries works from both the options menu and the button.
 */
package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import cz.ixvevia.nautical_navigator.dialogs.SettingDialog;
import cz.ixvevia.nautical_navigator.textviews.LatitudeTextView;
import cz.ixvevia.nautical_navigator.textviews.LogTextView;
import cz.ixvevia.nautical_navigator.textviews.SpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.WpDistanceTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Settings and the main menu (jobs 16 and 17).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Expected as the data of the view intent started by the first menu entry, whichever menu it
     * is chosen from.
     */
    static final String ONLINE_MAP = "https://webapp.navionics.com/";

    /**
     * String ids of the settings button's menu entries, indexed by menuButton.
     */
    private static final int[] MENU = {R.string.menu_onlinemap, R.string.menu_settings, R.string.menu_turnoff};

    /**
     * Depth-first search for the first Button whose text equals the given string; returns null
     * when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof test inside the loop condition keeps plain views from ever being cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The settings button's dialog: 0 online map, 1 settings, 2 turn off. */
    private static void menuButton(TestApp app, int button) {
        app.main().findViewById(R.id.main_settings).performClick();
        // Entries are matched by their displayed text in the alert's view tree, not by id.
        withText(TestApp.alert().getWindow().getDecorView(), app.main().getString(MENU[button])).performClick();
        TestApp.idle();
    }

    private static SettingDialog openSettings(TestApp app) {
        // Paused before the dialog opens and resumed in close, as when the dialog's activity
        // covers the main one.
        app.activity.pause();
        menuButton(app, 1);
        return TestApp.open(app.main(), SettingDialog.class);
    }

    private static void close(TestApp app, SettingDialog dialog) {
        assertTrue(dialog.isFinishing());
        app.activity.resume();
        TestApp.idle();
    }

    private static String panel(TestApp app, Class<? extends View> type, int id) {
        return TestApp.text(TestApp.find(app.main().getWindow().getDecorView(), type), id);
    }

    @Test
    public void settingsChangeTheUnitsAndAreKeptAcrossAStart() {
        TestApp app = TestApp.start();
        SettingDialog dialog = openSettings(app);
        ((RadioButton) dialog.findViewById(R.id.settings_km)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.settings_kmh)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.settings_grad)).setChecked(true);
        EditText direction = (EditText) dialog.findViewById(R.id.settings_wind_dir);
        // 400 exceeds 360, so the field shows a toast and resets itself to 0.
        direction.setText("400");
        assertEquals("Wind direction MUST not be larger then 360 deg", TestApp.toast());
        assertEquals("0", direction.getText().toString());
        direction.setText("200");
        ((EditText) dialog.findViewById(R.id.settings_wind_speed)).setText("12");
        ((CheckBox) dialog.findViewById(R.id.vibr_diff)).setChecked(false);
        dialog.findViewById(R.id.settings_save).performClick();
        close(app, dialog);

        assertEquals(200, Constants.windDirection);
        assertEquals(12, Constants.windSpeed);
        assertFalse(Constants.VIBRATE_COURSE_DIFF);
        // The first two fixes are 0.01° of latitude apart, about 1.11 km, which the log shows as
        // 1.1; the third repeats the second place.
        TestApp.fix(50.24, 14.0, 5f, 0f, 5f);
        TestApp.fix(50.25, 14.0, 5f, 0f, 5f);
        TestApp.fix(50.25, 14.0, 5f, 0f, 5f);
        assertEquals("km/h", panel(app, SpeedTextView.class, R.id.include_unit));
        assertEquals("18", panel(app, SpeedTextView.class, R.id.include_value));
        // Latitude follows the decimal-degree unit chosen, with four places.
        assertEquals("50.2500°", panel(app, LatitudeTextView.class, R.id.include_value));
        assertEquals("km", panel(app, LogTextView.class, R.id.include_unit));
        assertEquals("1.1", panel(app, LogTextView.class, R.id.include_value));
        assertEquals("km", panel(app, WpDistanceTextView.class, R.id.include_unit));

        // cancel changes nothing
        dialog = openSettings(app);
        assertTrue(((RadioButton) dialog.findViewById(R.id.settings_km)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.settings_nm)).setChecked(true);
        dialog.findViewById(R.id.settings_cancel).performClick();
        close(app, dialog);
        assertEquals(Constants.UNITS.KM, Constants.distanceUnits);

        // destroyed, then a new start with the defaults of a new process: the choices come back
        app.activity.pause().stop().destroy();
        // The statics go back to their defaults by hand, so only what the app loads at the new
        // start can bring the choices back.
        Constants.distanceUnits = Constants.UNITS.NM;
        Constants.speedUnits = Constants.UNITS.KNOTS;
        Constants.angleUnits = Constants.UNITS.DEG;
        Constants.windDirection = 0;
        Constants.windSpeed = 0;
        Constants.VIBRATE_COURSE_DIFF = true;
        TestApp.start();
        assertEquals(Constants.UNITS.KM, Constants.distanceUnits);
        assertEquals(Constants.UNITS.KMH, Constants.speedUnits);
        assertEquals(Constants.UNITS.GRAD, Constants.angleUnits);
        assertEquals(200, Constants.windDirection);
        assertEquals(12, Constants.windSpeed);
        assertFalse(Constants.VIBRATE_COURSE_DIFF);

        // distances in the three units, with two, one and no decimals
        Constants.distanceUnits = Constants.UNITS.KM;
        // Below 1 two decimals, below 10 one, and none above: 12345 m is 12.345 km, shown as 12.
        assertEquals("0.50", Constants.convertDistance(500));
        assertEquals("5.0", Constants.convertDistance(5000));
        assertEquals("12", Constants.convertDistance(12345));
        // M behaves as a statute mile of 1609.344 m: 805 m gives 0.50, 1700 m gives 1.06 shown as
        // 1.1, and 32187 m gives 20.
        Constants.distanceUnits = Constants.UNITS.M;
        assertEquals("0.50", Constants.convertDistance(805));
        assertEquals("1.1", Constants.convertDistance(1700));
        assertEquals("20", Constants.convertDistance(32187));
        Constants.distanceUnits = Constants.UNITS.NM;
        // A nautical mile is 1852 m: 926 gives 0.50, 1900 gives 1.03 shown as 1.0, and 20000 gives
        // 10.8 shown as 11.
        assertEquals("0.50", Constants.convertDistance(926));
        assertEquals("1.0", Constants.convertDistance(1900));
        assertEquals("11", Constants.convertDistance(20000));
    }

    @Test
    public void feedbackSendsTheMailChooserOrTellsThereIsNoMailApp() {
        TestApp app = TestApp.start();
        SettingDialog dialog = openSettings(app);
        dialog.findViewById(R.id.settings_feedback).performClick();
        // The mail intent is wrapped in a chooser, so it is read back from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Nautical Navigator 1.2", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checks on, no activity is found for the chooser, and the dialog reports
        // that no mail app is installed instead of starting one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.settings_feedback).performClick();
        assertEquals("There are no email clients installed.", TestApp.toast());
    }

    @Test
    public void theMenuOpensTheOnlineMapAndSettingsAndTurnsOff() {
        TestApp app = TestApp.start();
        RoboMenu menu = new RoboMenu(app.main());
        app.main().onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());

        // Each entry is reached twice, from the options menu and from the settings button's menu,
        // with the same result.
        shadowOf(app.main()).clickMenuItem(R.id.menu_navionics);
        assertEquals(ONLINE_MAP, shadowOf(app.main()).getNextStartedActivity().getDataString());
        menuButton(app, 0);
        assertEquals(ONLINE_MAP, shadowOf(app.main()).getNextStartedActivity().getDataString());

        shadowOf(app.main()).clickMenuItem(R.id.menu_settings);
        TestApp.open(app.main(), SettingDialog.class).finish();
        menuButton(app, 1);
        TestApp.open(app.main(), SettingDialog.class).finish();

        // Turning off stops BackgroundService and finishes the activity; a fresh start then checks
        // the same through the button's third entry.
        shadowOf(app.main()).clickMenuItem(R.id.menu_turnoff);
        assertEquals(BackgroundService.class.getName(),
                shadowOf(app.main()).getNextStoppedService().getComponent().getClassName());
        assertTrue(app.main().isFinishing());

        TestApp other = TestApp.start();
        menuButton(other, 2);
        assertEquals(BackgroundService.class.getName(),
                shadowOf(other.main()).getNextStoppedService().getComponent().getClassName());
        assertTrue(other.main().isFinishing());
    }
}
