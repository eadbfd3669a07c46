/*
 * Hosts the overall, map and yacht chart tabs, starts BackgroundService, and owns the
 * LineDataInfoManager that ChartFragment reads through getLineDataInfoManager. Units, wind speed
 * and direction, and the vibration flag live as static fields of Constants. onCreate loads them
 * from a private SharedPreferences file, and onDestroy writes them back; the presence of a unit's
 * key selects that unit. The settings button and the options menu offer the same three actions:
 * open an online chart map in a browser, launch SettingDialog, or stop the service and finish.
 */
package cz.ixvevia.nautical_navigator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cz.ixvevia.nautical_navigator.dialogs.SettingDialog;
import cz.ixvevia.nautical_navigator.gps.GpxParser;
import cz.ixvevia.nautical_navigator.graph.LineDataInfoManager;

import java.util.Map;
import java.util.Map.Entry;

/**
 * MainActivity is main activity which starts a BackgroundService on create.
 */
public class MainActivity extends FragmentActivity {
    protected static final String TAG = "MainActivity";
    public static final int RESULT_SETTINGS = 4684;
    /**
     * Constants.UNITS reads its unit strings through this reference when the enum first loads, and
     * ChartFragment and the listeners use it too.
     */
    public static MainActivity activity = null;
    /**
     * Opened under the class's simple name, so the file is "MainActivity" in private mode.
     */
    private SharedPreferences sharedPreferences;
    private LineDataInfoManager lineDataInfoManager;
    private ActionMode mActionMode = null;
    private AdView mAdView;
    private FragmentTabHost mTabHost;

    /**
     * Defining the OVERALL, MAP, GRAPHS tabs, loading the stored settings and
     * the settings menu button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This must come before anything touches Constants. The first use of Constants.UNITS runs
        // its constructors, which call MainActivity.activity.getResources() and would throw a
        // NullPointerException on null.
        activity = this;

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateValuesFromBundle(savedInstanceState);

        sharedPreferences = MainActivity.activity.getSharedPreferences(
                this.getClass().getSimpleName(), MODE_PRIVATE);

        // Created before the tabs are set up, so ChartFragment.onCreate can fetch it through
        // getLineDataInfoManager.
        lineDataInfoManager = new LineDataInfoManager();

        // FragmentTabHost creates each fragment class when its tab is shown; the tags are the
        // strings given to newTabSpec.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);
        View v1 = LayoutInflater.from(this).inflate(R.layout.tab_overall, null);
        mTabHost.addTab(
                mTabHost.newTabSpec("Overall").setIndicator(v1),
                OverallFragment.class, null);
        View v2 = LayoutInflater.from(this).inflate(R.layout.tab_map, null);
        mTabHost.addTab(
                mTabHost.newTabSpec("Map").setIndicator(v2),
                MapFragment.class, null);
        View v3 = LayoutInflater.from(this).inflate(R.layout.tab_graphs, null);
        mTabHost.addTab(
                mTabHost.newTabSpec("Yacht chart").setIndicator(v3),
                ChartFragment.class, null);

        // Start the background service
        startService(new Intent(this, BackgroundService.class));

        // Set correct units from sharedPreference
        Map<String, ?> prefs = sharedPreferences.getAll();
        // Only the presence of a unit key matters, not its stored value. onDestroy writes one key
        // per unit group, so at most one branch per group fires. Keys that match no branch are
        // ignored.
        for (Entry<String, ?> entry : prefs.entrySet()) {
            if (entry.getKey().equals(Constants.UNITS.KM.getName())) {
                Constants.distanceUnits = Constants.UNITS.KM;
            } else if (entry.getKey().equals(Constants.UNITS.M.getName())) {
                Constants.distanceUnits = Constants.UNITS.M;
            } else if (entry.getKey().equals(Constants.UNITS.NM.getName())) {
                Constants.distanceUnits = Constants.UNITS.NM;
            } else if (entry.getKey().equals(Constants.UNITS.KMH.getName())) {
                Constants.speedUnits = Constants.UNITS.KMH;
            } else if (entry.getKey().equals(Constants.UNITS.KNOTS.getName())) {
                Constants.speedUnits = Constants.UNITS.KNOTS;
            } else if (entry.getKey().equals(Constants.UNITS.DEG.getName())) {
                Constants.angleUnits = Constants.UNITS.DEG;
            } else if (entry.getKey().equals(Constants.UNITS.GRAD.getName())) {
                Constants.angleUnits = Constants.UNITS.GRAD;
            } else if (entry.getKey().equals("Windspeed")) {
                // The casts match the putInt and putBoolean calls in onDestroy; any other type
                // under these keys would throw a ClassCastException.
                Constants.windSpeed = (Integer) entry.getValue();
            } else if (entry.getKey().equals("Winddir")) {
                Constants.windDirection = (Integer) entry.getValue();
            } else if (entry.getKey().equals("VibrateBearingDiff")) {
                Constants.VIBRATE_COURSE_DIFF = (Boolean) entry.getValue();
            }
        }

        // A plain ad request without extra targeting, paused and resumed with the activity below.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();

        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);

        ImageButton im = (ImageButton) findViewById(R.id.main_settings);
        registerForContextMenu(im);
        im.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu dialog is rebuilt on every click, with its button layout made in code.
                final AlertDialog alertD = new AlertDialog.Builder(MainActivity.activity, R.style.myDialog).create();
                alertD.setTitle(R.string.menu_menu);
                alertD.setIcon(R.drawable.ic_setting_light);
                LinearLayout ll = new LinearLayout(MainActivity.activity.getBaseContext());
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll
                        .getLayoutParams();
                // The 10-pixel margins are set on the layout params obtained just above.
                lp.setMargins(10, 10, 10, 10);
                ll.setLayoutParams(lp);

                // load link
                Button online = new Button(MainActivity.activity.getBaseContext());
                online.setText(R.string.menu_onlinemap);
                online.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri
                                .parse("https://webapp.navionics.com/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        // Each button dismisses the dialog itself after acting.
                        alertD.dismiss();
                    }
                });
                ll.addView(online);

                // settings activity
                Button settings = new Button(MainActivity.activity.getBaseContext());
                settings.setText(R.string.menu_settings);
                settings.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MainActivity.activity,
                                SettingDialog.class);
                        // Launches the same settings screen as the options menu item, with request
                        // code RESULT_SETTINGS.
                        startActivityForResult(i, RESULT_SETTINGS);
                        alertD.dismiss();
                    }
                });
                ll.addView(settings);

                // turn off background service
                Button off = new Button(MainActivity.activity.getBaseContext());
                off.setText(R.string.menu_turnoff);
                off.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops BackgroundService and then closes the activity, which runs
                        // onDestroy and saves the settings.
                        stopService(new Intent(MainActivity.activity,
                                BackgroundService.class));
                        MainActivity.activity.finish();
                        alertD.dismiss();
                    }
                });
                ll.addView(off);
                alertD.setView(ll);
                alertD.show();

            }

        });

    }

    /**
     * Getter for yacht chart and line information
     *
     * @return lineDataInfoManager
     */
    public LineDataInfoManager getLineDataInfoManager() {
        // ChartFragment takes its chart list from this manager.
        return this.lineDataInfoManager;
    }

    /**
     * Refreshes the UI when a saved instance state exists
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        Log.i(TAG, "Updating values from bundle");
        if (savedInstanceState != null) {
            updateUI();
        }
    }

    private void updateUI() {
    }

    protected void onStart() {
        super.onStart();
    }

    public void onResume() {
        // Keeps the ad view's state in step with the activity lifecycle.
        if (this.mAdView != null)
            this.mAdView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (this.mAdView != null)
            this.mAdView.pause();
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The synchronous clear runs before the writes so that only the currently selected unit
        // keys remain. Otherwise an old key such as "units_km" could sit beside "units_nm", and
        // onCreate would apply whichever came later in map order.
        this.sharedPreferences.edit().clear().commit();
        // The value stored is the unit's factor as text; onCreate reads only the key.
        this.sharedPreferences
                .edit()
                .putString(Constants.distanceUnits.getName(),
                        String.valueOf(Constants.distanceUnits.getValue()))
                .apply();
        this.sharedPreferences
                .edit()
                .putString(Constants.speedUnits.getName(),
                        String.valueOf(Constants.speedUnits.getValue()))
                .apply();
        this.sharedPreferences
                .edit()
                .putString(Constants.angleUnits.getName(),
                        String.valueOf(Constants.angleUnits.getValue()))
                .apply();
        // Saved as ints and a boolean so the casts in onCreate succeed on the next start.
        this.sharedPreferences.edit().putInt("Windspeed", Constants.windSpeed)
                .apply();
        this.sharedPreferences.edit().putInt("Winddir", Constants.windDirection)
                .apply();
        this.sharedPreferences.edit()
                .putBoolean("VibrateBearingDiff", Constants.VIBRATE_COURSE_DIFF)
                .apply();
        // Stops GpxParser's thread before the activity goes away.
        GpxParser.getInstance().finishThread();


        // Reports how many yacht charts exist at shutdown, as an analytics event label.
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Graph")
                .setAction("Num of graphs")
                .setLabel("Num of graphs: " + String.valueOf(this.lineDataInfoManager.getLineDataInfo().size()))
                .build());


        // Destroy the AdView.
        if (this.mAdView != null)
            this.mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // Handle item selection
        switch (item.getItemId()) {
            // The same three actions as the settings dialog, offered through the options menu.
            case R.id.menu_navionics:
                Uri uri = Uri.parse("https://webapp.navionics.com/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

            case R.id.menu_settings:
                Intent i = new Intent(this, SettingDialog.class);
                startActivityForResult(i, RESULT_SETTINGS);

                break;
            case R.id.menu_turnoff:
                stopService(new Intent(this,
                        BackgroundService.class));
                finish();
                break;
            default:
                // Items not handled here go to the superclass, and its result is returned.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
