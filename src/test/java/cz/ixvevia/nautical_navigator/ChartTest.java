/*
 * Robolectric tests of the polar chart tab and the curve model behind it. The first test follows
 * one app run: it shows the chart, checks the preset curves and the point a fix adds, then
 * creates, edits and deletes curves through the long-press list and ChartDialog. It ends by
 * starting the app again and reading the curves back from the preferences. The second test checks
 * a curve's text round trip and the manager's best-speed lookup. The private helpers are the
 * shared steps that both tests call.
 */
package cz.ixvevia.nautical_navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import cz.ixvevia.nautical_navigator.dialogs.ChartDialog;
import cz.ixvevia.nautical_navigator.graph.LineDataInfo;
import cz.ixvevia.nautical_navigator.graph.LineDataInfoManager;
import cz.ixvevia.nautical_navigator.textviews.RowEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Yacht chart tab (jobs 13 and 14): the polar curves and the current speed drawn, curves
 * edited in ChartDialog and kept in preferences, and the rules of curves and best speed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

    /**
     * Tab index 2 is the chart. Idling lets the tab switch finish, so the chart view exists before
     * it is looked up.
     */
    private static LineChart showChart(TestApp app) {
        ((FragmentTabHost) app.main().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        TestApp.idle();
        return (LineChart) app.main().findViewById(R.id.chart);
    }

    /**
     * Labels come in data-set order, which includes the current-speed set once a fix has arrived.
     */
    private static List<String> labels(LineChart chart) {
        List<String> labels = new ArrayList<String>();
        for (ILineDataSet set : chart.getData().getDataSets()) {
            labels.add(set.getLabel());
        }
        return labels;
    }

    /** The speed fields of the dialog's table, in the order of their wind directions. */
    private static List<RowEditText> speeds(ChartDialog dialog) {
        List<RowEditText> fields = new ArrayList<RowEditText>();
        TableLayout table = (TableLayout) dialog.findViewById(R.id.chart_tableView);
        // Rows first and then cells, so list index i is the row for i times 10 degrees; index 4 is
        // 40 degrees.
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                fields.add((RowEditText) row.getChildAt(c).findViewById(R.id.row_boatspeed));
            }
        }
        return fields;
    }

    /** A long press on the chart and, in its list, a curve (or -1: Create) for ChartDialog. */
    private static ChartDialog edit(TestApp app, LineChart chart, int curve) {
        chart.performLongClick();
        AlertDialog list = TestApp.alert();
        // The list's positive button starts a new curve. An item click opens that existing curve,
        // counted from 0 in the manager's list.
        if (curve < 0) {
            list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            TestApp.clickItem(list, curve);
        }
        // The click's work is posted, so the looper runs before the dialog is looked up.
        TestApp.idle();
        return TestApp.open(app.main(), ChartDialog.class);
    }

    @Test
    public void curvesAndCurrentSpeedAreDrawnEditedAndKept() throws Exception {
        TestApp app = TestApp.start();
        LineChart chart = showChart(app);
        // Before any fix the sets are only the three preset curves. The 19 x values run from 0 to
        // 180 in 10-degree steps.
        assertEquals(3, chart.getData().getDataSets().size());
        assertTrue(labels(chart).contains("10kn wind - full sails"));
        assertEquals(19, chart.getData().getXVals().size());
        assertEquals("180", chart.getData().getXVals().get(18));
        // More than five colours in the rendered bitmap shows that the curves are painted, not
        // only present in the data.
        assertTrue(TestApp.colours(TestApp.draw(chart)) > 5);

        // The wind is set before the fix, so the point's angle is the course measured against 200.
        Constants.windDirection = 200;
        TestApp.fix(50.0, 14.0, 5f, 105f, 5f);
        // The fix puts the current-speed set first.
        ILineDataSet current = chart.getData().getDataSets().get(0);
        assertEquals("Current speed", current.getLabel());
        Entry point = current.getYVals().get(0);
        assertEquals(10, point.getXIndex());            // course 105 is 95 off the wind 200: 100
        // 5 m/s times 1.943844 is about 9.72 kn.
        assertEquals(5f * 1.943844f, point.getVal(), 1e-4f);
        TestApp.save(TestApp.draw(chart), "chart");

        // create a curve: typed speeds land at their 10-degree index, blank stays unset
        ChartDialog dialog = edit(app, chart, -1);
        // Save stays disabled until the label has text.
        assertFalse(dialog.findViewById(R.id.chart_save).isEnabled());
        ((TextView) dialog.findViewById(R.id.chart_label)).setText("Reefed");
        assertTrue(dialog.findViewById(R.id.chart_save).isEnabled());
        ((TextView) dialog.findViewById(R.id.chart_windspeed)).setText("25");
        List<RowEditText> speeds = speeds(dialog);
        assertEquals(19, speeds.size());
        speeds.get(4).setText("5");
        speeds.get(9).setText("7");
        dialog.findViewById(R.id.chart_save).performClick();
        TestApp.reply(app.main(), dialog);
        // This is the manager's own list, so later reads of curves see the edit and the delete
        // without fetching it again.
        List<LineDataInfo> curves = app.main().getLineDataInfoManager().getLineDataInfo();
        assertEquals(4, curves.size());
        LineDataInfo reefed = curves.get(3);
        assertEquals("Reefed", reefed.label);
        assertEquals(25, reefed.windspeed);
        assertEquals(5, (int) reefed.data.get(4));
        assertEquals(7, (int) reefed.data.get(9));
        // Field 5 was left blank, so it holds -1, the unset mark.
        assertEquals(-1, (int) reefed.data.get(5));
        // Four curves plus the current-speed set.
        assertEquals(5, chart.getData().getDataSets().size());

        // change the first curve, delete the second
        dialog = edit(app, chart, 0);
        // The dialog is filled from the chosen curve: the first preset holds 4 at 30 degrees.
        assertEquals("4", speeds(dialog).get(3).getText().toString());
        ((TextView) dialog.findViewById(R.id.chart_label)).setText("Light");
        dialog.findViewById(R.id.chart_save).performClick();
        TestApp.reply(app.main(), dialog);
        assertEquals("Light", curves.get(0).label);
        // Only the label changed; the wind speed of 5 is kept.
        assertEquals(5, curves.get(0).windspeed);
        dialog = edit(app, chart, 1);
        dialog.findViewById(R.id.chart_delete).performClick();
        TestApp.reply(app.main(), dialog);
        assertEquals(3, curves.size());
        assertTrue(labels(chart).contains("Light"));
        // The deleted second curve was the 10 kn preset.
        assertFalse(labels(chart).contains("10kn wind - full sails"));

        // the tab pauses, the app starts again: the curves come from the preferences
        ((FragmentTabHost) app.main().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Leaving the chart tab pauses its fragment, which is when the curves reach the
        // preferences; the fresh start below loads them.
        TestApp.idle();
        List<String> kept = new ArrayList<String>();
        for (LineDataInfo curve : TestApp.start().main().getLineDataInfoManager().getLineDataInfo()) {
            kept.add(curve.label);
        }
        // Only membership is checked, not the order.
        assertEquals(3, kept.size());
        assertTrue(kept.contains("Light"));
        assertTrue(kept.contains("Reefed"));
        assertTrue(kept.contains("20kn wind - full sails"));
    }

    @Test
    public void curveRulesAndBestSpeed() {
        LineDataInfo curve = new LineDataInfo();
        curve.label = "Storm";
        curve.description = "two reefs";
        curve.windspeed = 35;
        curve.color = 0xff123456;
        curve.data.set(6, 9);
        LineDataInfo back = new LineDataInfo();
        // deserialize returns true when every field has been read back.
        assertTrue(back.deserialize(curve.serialize()));
        assertEquals("Storm", back.label);
        assertEquals("two reefs", back.description);
        assertEquals(35, back.windspeed);
        assertEquals(0xff123456, back.color);
        assertEquals(curve.data, back.data);
        assertFalse(new LineDataInfo().deserialize("a;b;1;2;3;"));
        // The same text with its wind speed turned to "x" is refused too.
        assertFalse(new LineDataInfo().deserialize(curve.serialize().replace("35", "x")));

        TestApp app = TestApp.start();
        // The lookups below run on the preset curves for 5, 10 and 20 kn.
        LineDataInfoManager manager = app.main().getLineDataInfoManager();
        assertEquals(7, manager.getBestSpeed(90, 7));     // between 5 and 10 kn: (6 + 8) / 2
        assertEquals(7, manager.getBestSpeed(-90, 7));    // folded to 90
        assertEquals(7, manager.getBestSpeed(270, 7));
        // A third of the way from 6 to 7 is 6.33, which gives 6.
        assertEquals(6, manager.getBestSpeed(100, 5));    // 5 kn: 6 at 90, 7 at 120
        assertEquals(6, manager.getBestSpeed(90, 2));     // below the lightest: the 5 kn curve
        assertEquals(12, manager.getBestSpeed(120, 30));  // above the heaviest: the 20 kn curve
        assertEquals(-1, manager.getBestSpeed(20, 10));   // no point at or below 20 degrees
    }
}
