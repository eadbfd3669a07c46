/*
 * Plots yacht charts as lines of boat speed over wind angle, and draws the live GPS speed as one
 * red point on the same axes. The lines come from the list held by MainActivity's
 * LineDataInfoManager, and the GpsTracker handler stores each updated Location and redraws. A long
 * press opens a picker that launches ChartDialog. onActivityResult then adds, replaces or removes
 * an entry, and drawGraph rebuilds the whole LineData. MainActivity.activity and its manager must
 * exist before onCreate runs.
 */
package cz.ixvevia.nautical_navigator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import cz.ixvevia.nautical_navigator.dialogs.ChartDialog;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.graph.LineDataInfo;
import cz.ixvevia.nautical_navigator.graph.LineDataInfoManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class handle the yacht chart tab. It is the LineChart graph which
 * show the current speed and yacht charts in wind degree function.
 */
public class ChartFragment extends Fragment {

    protected static final String TAG = "ChartFragment";
    /**
     * Set in onCreate; the dialog listeners use it to reach the host activity when they start
     * ChartDialog.
     */
    public static ChartFragment fragment = null;
    /**
     * Null until the first UPDATED message arrives, so drawGraph leaves out the speed point before
     * a fix exists.
     */
    private Location location;
    private LineChart chart;
    private LineDataInfoManager lineDataInfoManager;
    /**
     * Edited in place by onActivityResult; its order defines the ids sent to and returned from
     * ChartDialog.
     */
    private ArrayList<LineDataInfo> lineDataInfoList;

    /**
     * Handler receiving location updates from GpsTracker
     */
    private NewLocationHandler newLocationHandler = new NewLocationHandler();
    protected SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;

        // Relies on MainActivity.onCreate having created the manager. The handler registered just
        // below is removed again in onDestroy, so GpsTracker stops calling a destroyed fragment.
        this.lineDataInfoManager = MainActivity.activity
                .getLineDataInfoManager();
        this.lineDataInfoList = this.lineDataInfoManager.getLineDataInfo();

        // register handlers
        GpsTracker.getInstance().registerHandler(newLocationHandler);

        // Send analytics info
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP).setScreenName("Chart");
    }

    /**
     * Handle the creation of view and the chart instance
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_linegraph, container,
                false);
        chart = (LineChart) v.findViewById(R.id.chart);

        // Setting the chart properities
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        // Dragging and scaling are off, so a touch on the chart only reaches the long-press
        // listener.
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                createAlertDialog();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        // Setting the graph X axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        // A single placeholder label; drawGraph replaces the X values with one label per chart
        // point.
        xAxis.setValues(Arrays.asList(getResources().getString(R.string.label_winddirection)));

        // Setting the graph Y axis
        YAxis yAxis = chart.getAxisLeft();
        yAxis.disableGridDashedLine();
        yAxis.setTextSize(12f);

        // Create graph entry and draw initial speed value
        drawGraph();

        // The hint is shown every time the view is created, not only on first use.
        Toast t = Toast.makeText(getActivity(), R.string.long_press, Toast.LENGTH_SHORT);
        t.show();

        return v;
    }

    @Override
    public void onDestroy() {
        GpsTracker.getInstance().deregisterHandler(newLocationHandler);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Asks the manager to persist the charts whenever the tab is left.
        this.lineDataInfoManager.save();
        super.onPause();
    }

    /**
     * Main function which draw the graph from all graph data
     */
    private void drawGraph() {
        // Built afresh on every call, so one redraw reflects all added, edited and removed charts.
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineDataSet setComp;

        // create current location data
        if (location != null) {
            setComp = this.createLocation();
            dataSets.add(setComp);
        }

        // cycle all yacht charts
        if (this.lineDataInfoList.size() != 0) {
            for (LineDataInfo data : lineDataInfoList) {
                setComp = this.createLine(data);
                dataSets.add(setComp);
            }
        }

        // Create X axis info, one label per 10 degrees of wind direction
        ArrayList<String> xVals = new ArrayList<String>();
        // The labels follow the first chart's point count: 19 points give "0", "10" … "180". With
        // no charts xVals stays empty, although the live point may still be in dataSets.
        if (this.lineDataInfoList.size() != 0) {
            for (int i = 0; i < this.lineDataInfoList.get(0).data.size(); i++) {
                xVals.add(String.valueOf(i * 10));
            }
        }

        // draw graph line
        LineData data = new LineData(xVals, dataSets);
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Create a current location data and add to the graph
     */
    private LineDataSet createLocation() {
        // current speed
        ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
        // getSpeed is in metres per second. For example, 5 m/s with KNOTS (factor 1.943844) gives
        // about 9.72.
        float speed = location.getSpeed() * Constants.speedUnits.getValue();
        // The angle between the wind direction and the course, as the route legs take it.
        int wind = Math.abs(Constants.windDirection - (int) location.getBearing());
        // Folding keeps the angle within 0..180. For example, wind 350 with bearing 20 gives 330,
        // which folds to 30 and lands at index 3.
        if (wind > 180) {
            wind = 360 - wind;
        }
        // Rounded to the nearest 10 degrees, so 95 degrees lands at index 10, under the 100 label.
        Entry c1e1 = new Entry(speed, Math.round(wind / 10f));
        valsComp1.add(c1e1);
        LineDataSet set1 = new LineDataSet(valsComp1, "Current speed");
        set1.setDrawCubic(true);
        set1.setValueTextSize(20);
        set1.setColor(Color.RED);
        set1.setCircleColor(Color.RED);
        set1.setLineWidth(3);
        set1.setCircleRadius(10);
        set1.setDrawCircleHole(true);
        return set1;
    }

    /**
     * Add a new line from LineDataInfo
     */
    private LineDataSet createLine(LineDataInfo data) {
        ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
        Entry c1e1;
        // A value of -1 marks an angle with no speed and is skipped, but i stays the x index. So
        // [-1, 4.5, 6] plots 4.5 under 10 and 6 under 20.
        for (int i = 0; i < data.data.size(); i++) {
            if (data.data.get(i) != -1) {
                c1e1 = new Entry(data.data.get(i), i);
                valsComp1.add(c1e1);
            }
        }

        LineDataSet set1 = new LineDataSet(valsComp1, data.label);
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        // Value text size 0 hides the numbers on chart lines, unlike the live point's size 20.
        set1.setValueTextSize(0);
        set1.setColor(data.color);
        set1.setCircleColor(Color.BLACK);
        set1.setLineWidth(3);
        set1.setCircleRadius(5);
        set1.setDrawCircleHole(true);
        return set1;
    }

    /**
     * Handle the activity callback from Charting dialog
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // requestCode is not checked, so every result that is not cancelled is handled as a chart
        // dialog result.
        if (resultCode != Activity.RESULT_CANCELED) {
            // -1 marks a new chart, as sent by the Create button.
            int id = data.getIntExtra(ChartDialog.CHART_DIALOG_ID, -1);

            if (data.hasExtra(ChartDialog.CHART_DIALOG_DATA)) {
                String chartString = data.getStringExtra(ChartDialog.CHART_DIALOG_DATA);
                LineDataInfo ldi = new LineDataInfo();
                // If deserialize returns false the list is left unchanged, and the graph is still
                // redrawn.
                if (ldi.deserialize(chartString)) {
                    if (id == -1)
                        this.lineDataInfoList.add(ldi);
                    else {
                        // An id past the end appends instead of replacing: id 5 with three charts
                        // adds a fourth.
                        if (id < this.lineDataInfoList.size())
                            this.lineDataInfoList.set(id, ldi);
                        else
                            this.lineDataInfoList.add(ldi);
                    }

                }
            } else {
                // A result without chart data counts as deleting the chart at id.
                if (id < this.lineDataInfoList.size())
                    this.lineDataInfoList.remove(id);
            }
            drawGraph();
        }
    }


    private void createAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog);

        builder.setTitle(R.string.create_modify_charts);
        // The labels are in list order, so the tapped index which equals the chart's position and
        // goes back out as its id.
        CharSequence[] items = new CharSequence[this.lineDataInfoList.size()];
        int i = 0;
        for (LineDataInfo ldi : lineDataInfoList) {
            items[i++] = ldi.label;
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(fragment.getActivity(), ChartDialog.class);
                intent.putExtra(ChartDialog.CHART_DIALOG_ID, which);
                intent.putExtra(ChartDialog.CHART_DIALOG_DATA, lineDataInfoList.get(which).serialize());
                // Request code 0; onActivityResult tells the cases apart by the id and data extras
                // alone.
                startActivityForResult(intent, 0);
            }
        });

        builder.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(fragment.getActivity(), ChartDialog.class);
                // The id -1 and an empty serialized LineDataInfo open the dialog blank, and its
                // result is appended.
                intent.putExtra(ChartDialog.CHART_DIALOG_ID, -1);
                intent.putExtra(ChartDialog.CHART_DIALOG_DATA, new LineDataInfo().serialize());
                startActivityForResult(intent, 0);
            }
        });

        // An empty listener; the button only closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Handle messages from GpsTracker. If it is UPDATED then call the
     * function for drawing new graph.
     */
    private class NewLocationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {


            // Other statuses are ignored, and location keeps the last fix.
            if (msg.getData().getInt(GpsTracker.GPS_STATUS) == GpsTracker.GPS_STATUS_MESSAGE.UPDATED
                    .getValue()) {
                location = msg.getData().getParcelable(GpsTracker.GPS_LOCATION);
                drawGraph();

            }
        }
    }
}
