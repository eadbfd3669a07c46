/*
 * Compound panel that inflates include_panel and shows a label, a unit and a value, each looked up
 * by id on every call. updateValue picks the GPS figure to show by comparing the current label
 * text with string resources, so the label must first be set to one of those strings. The value
 * text is sized as a multiple of the label's text size.
 */
package cz.ixvevia.nautical_navigator.views;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.PanelViewStorageParcelable;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;

/**
 * Panel to display speed / bearing / precision / location info
 */
public class PanelView extends LinearLayout { // NO_UCD
    private int sizeMultiplier = 1;
    /**
     * Label text size in pixels, captured in init; setSize scales from it.
     */
    private float defaultTextSize;
    private View panel;
    /**
     * Assigned only outside edit mode, so it stays null in the layout preview.
     */
    private GpsTracker gpsTracker;

    public PanelView(Context context) {
        super(context);
        init();
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // With this view as the root, inflate attaches the layout's children to it and returns the
        // root, so panel refers to this view.
        panel = inflate(getContext(), R.layout.include_panel, this);

        TextView labelView = (TextView) panel.findViewById(R.id.include_label);
        labelView.setText("");

        TextView unitView = (TextView) panel.findViewById(R.id.include_unit);
        unitView.setText("");

        TextView val = (TextView) panel.findViewById(R.id.include_value);
        val.setText(String.valueOf(0.0f));

        // Must be read before setSize, which uses it as the base.
        defaultTextSize = labelView.getTextSize();

        // Starts the value at twice the label's text size.
        setSize(2.0f);

        // In the layout editor the GPS tracker singleton is not fetched.
        if (!isInEditMode()) {
            gpsTracker = GpsTracker.getInstance();
        }
    }

    /**
     * Set label text
     * @param label Label text
     */
    public void setLabel(String label) {
        TextView labelView = (TextView) panel.findViewById(R.id.include_label);
        labelView.setText(label);

        if (label != getResources().getString(R.string.label_lat)
                && label == getResources().getString(R.string.label_lon)) {

        }

    }

    /**
     * Set a unit label text
     * @param unit unit label text
     */
    public void setUnit(String unit) {
        TextView unitView = (TextView) panel.findViewById(R.id.include_unit);
        unitView.setText(unit);
    }

    /**
     * Set a value numbers text
     * @param value value numbers text
     */
    public void setValue(String value) {
        TextView valueView = (TextView) panel.findViewById(R.id.include_value);
        valueView.setText(value);
    }


    /**
     * Set panel content from PanelViewStorageParcelable
     * @param info Panel info data
     */
    public void setPanelViewStorageParcelable(PanelViewStorageParcelable info) {
        // Restoring the label also restores which reading updateValue will show, since the label
        // selects it.
        setLabel(info.label);
        setUnit(info.unit);
        setValue(info.value);
    }

    /**
     * Return a label text from panel view
     * @return Label text
     */
    public String getLabel() {
        TextView labelView = (TextView) panel.findViewById(R.id.include_label);
        return (labelView.getText().toString());
    }
    /**
     * Return a unit text from panel view
     * @return unit text
     */
    public String getUnit() {
        TextView unitView = (TextView) panel.findViewById(R.id.include_unit);
        return (unitView.getText().toString());
    }

    /**
     * Return a value text from panel view
     * @return value text
     */
    public String getValue() {
        TextView valueView = (TextView) panel.findViewById(R.id.include_value);
        return (valueView.getText().toString());
    }

    /**
     * Set text size multiplier
     * @param size textsize multiplier
     */
    public void setSize(float size) {
        // Only the value view is scaled, in pixels. For example, a 20 px label with size 2 gives a
        // 40 px value.
        TextView val = (TextView) panel.findViewById(R.id.include_value);
        val.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * size);
    }

    /**
     * Update value
     */
    public void updateValue() {
        // The displayed label text decides which reading is written, so a label that matches none
        // of the strings below leaves the value unchanged.
        TextView labelView = (TextView) panel.findViewById(R.id.include_label);
        String label = labelView.getText().toString();

        TextView val = (TextView) panel.findViewById(R.id.include_value);
        // Each call reads the last fix from the tracker.
        Location loc = gpsTracker.getLastLocation();
        if (label.equals(getResources().getString(R.string.label_speed))) {
            // getSpeed is in metres per second. It is multiplied by the KMH factor and truncated
            // to a whole number.
            val.setText(String.valueOf((int) (loc.getSpeed() * Constants.UNITS.KMH.getValue()))); // in km/h
        } else if (label.equals(getResources().getString(R.string.label_bearing))) {
            val.setText(String.valueOf((int) (loc.getBearing())));
        } else if (label.equals(getResources().getString(R.string.label_lat))) {
            // The cast to float shortens the printed coordinate to float precision.
            val.setText(String.valueOf((float) loc.getLatitude()));
        } else if (label.equals(getResources().getString(R.string.label_lon))) {
            val.setText(String.valueOf((float) loc.getLongitude()));
        } else if (label.equals(getResources().getString(R.string.label_precision))) {
            val.setText(String.valueOf((int) loc.getAccuracy()));
        } else if (label.equals(getResources().getString(R.string.label_speed_max))) {
            // Shows the stored maximum speed, converted with the same factor as the current speed.
            val.setText(String.valueOf((int)(Constants.maxSpeed * Constants.UNITS.KMH.getValue()))); // in km/h
        }

    }

}
