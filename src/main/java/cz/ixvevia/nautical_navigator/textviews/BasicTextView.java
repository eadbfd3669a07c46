/*
 * Base for the dashboard panels: it inflates a value, label and unit text view, restores their
 * texts from per-class shared preferences, and feeds GPS fixes to subclasses. Construction
 * restores the saved texts, inflates the layout, runs the init() hook, registers with GpsTracker
 * and replays the last known fix, if any; later fixes arrive through LocationHandler. Subclasses
 * override the empty hooks init, destroy, updateLocation, onShortClick and resetValueDone. Because
 * those hooks run inside this constructor, subclass field initializers have not yet run when
 * init() or the first updateLocation executes.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;

import java.util.Map;

public class BasicTextView extends LinearLayout
{
    protected TextView valueTextView = null;
    protected TextView labelTextView = null;
    protected TextView unitTextView = null;
    protected String value = "-";
    protected String label = "";
    protected String unit = "";
    /**
     * Preferences file named after the concrete class's simple name, so each panel type keeps its
     * own saved value, label and unit.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Field initializers run before the constructor body, so this handler exists when initInternal
     * registers it. Created without a looper argument, it handles messages on the constructing
     * thread's looper.
     */
    private LocationHandler locationHandler = new LocationHandler();

    private class LocationHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only messages whose status is UPDATED and that carry a location reach
            // updateLocation; other statuses are ignored.
            if (msg.getData().getInt(GpsTracker.GPS_STATUS) == GpsTracker.GPS_STATUS_MESSAGE.UPDATED.getValue())
            {
                Location location = msg.getData().getParcelable(GpsTracker.GPS_LOCATION);
                if (location != null)
                {
                    valueTextView.setTextColor(Color.BLACK); // price uz jsme dostali signal
                    updateLocation(location);
                }
            }
        }
    }

    public BasicTextView(Context context)
    {
        super(context);
        initInternal();
    }

    public BasicTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initInternal();
    }

    private void initInternal()
    {
        // Edit mode is the layout editor preview, where the code skips preferences, the activity
        // and GPS.
        if (!isInEditMode())
        {
            String name = this.getClass().getSimpleName();
            sharedPreferences = MainActivity.activity.getSharedPreferences(name, Context.MODE_PRIVATE);
            Map<String, ?> prefs = sharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : prefs.entrySet())
            {
                String key = entry.getKey();
                // Only the value, label and unit keys are read; any other stored key is ignored.
                if (key.equals("value"))
                {
                    value = entry.getValue().toString();
                }
                else if (key.equals("label"))
                {
                    label = entry.getValue().toString();
                }
                else if (key.equals("unit"))
                {
                    unit = entry.getValue().toString();
                }
            }
        }

        inflate(getContext(), R.layout.include_panel, this);
        valueTextView = (TextView) findViewById(R.id.include_value);
        valueTextView.setText(value);
        // Grey marks the value as stale until the first GPS update turns it black.
        valueTextView.setTextColor(Color.GRAY);
        labelTextView = (TextView) findViewById(R.id.include_label);
        labelTextView.setText(label);
        unitTextView = (TextView) findViewById(R.id.include_unit);
        unitTextView.setText(unit);

        if (!isInEditMode())
        {
            // init() runs after the views exist, so hooks may set their texts, and before the last
            // fix is replayed.
            init();
            GpsTracker.getInstance().registerHandler(locationHandler);
            Location l = GpsTracker.getInstance().getLastLocation();
            if (l != null)
            {
                updateLocation(l);
            }
        }
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShortClick();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The clear is committed synchronously before the three asynchronous puts, so only the
        // current texts remain stored. Each put uses its own editor.
        sharedPreferences.edit().clear().commit();
        // The displayed text is saved, not the value field.
        sharedPreferences.edit().putString("value", valueTextView.getText().toString()).apply();
        sharedPreferences.edit().putString("label", labelTextView.getText().toString()).apply();
        sharedPreferences.edit().putString("unit", unitTextView.getText().toString()).apply();
        destroy();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Runs on every attach, after init(), so any text size set in init() is replaced with 50.
        valueTextView.setTextSize(50f);
    }

    /**
     * Override on init function.
     */
    protected void init()
    {

    }

    /**
     * Override on destroy function.
     */
    protected void destroy()
    {

    }

    /**
     * Update GPS location
     *
     * @param location Location object
     */
    protected void updateLocation(Location location)
    {

    }

    /**
     * Short click event handler.
     */
    protected void onShortClick()
    {

    }

    /**
     * Keeps the value field in step with the shown text.
     */
    protected void setValue(String val)
    {
        valueTextView.setText(val);
        value = val;
    }

    @SuppressWarnings("ConstantConditions")
    protected void resetValue()
    {
        // Create the Dialog here
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activity, R.style.myDialog);
        builder.setTitle(R.string.reset_value);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.b_return, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.setPositiveButton(R.string.b_reset, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Writes "0" straight to the view before the subclass clears its own state; the
                // value field is left unchanged.
                valueTextView.setText(String.valueOf(0));
                resetValueDone();
            }
        });

        builder.create().show();
    }

    /**
     * Actions for reset value buttons.
     */
    protected void resetValueDone()
    {

    }
}
