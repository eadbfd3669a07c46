/*
 * Supplies a fixed set of eleven panel views to a list or grid, where the position alone picks the
 * panel class. A view is built only when the list passes none to reuse. It gets wrap-content list
 * layout parameters and is recorded in textViews. getItem and getItemId return fixed values, so
 * callers work with the views themselves.
 */
package cz.ixvevia.nautical_navigator.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cz.ixvevia.nautical_navigator.textviews.AverageSpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.BearingTextView;
import cz.ixvevia.nautical_navigator.textviews.GpsPrecisionTextView;
import cz.ixvevia.nautical_navigator.textviews.LatitudeTextView;
import cz.ixvevia.nautical_navigator.textviews.LogTextView;
import cz.ixvevia.nautical_navigator.textviews.LongitudeTextView;
import cz.ixvevia.nautical_navigator.textviews.MaxSpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.SpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.WpBearingTextView;
import cz.ixvevia.nautical_navigator.textviews.WpDistanceTextView;
import cz.ixvevia.nautical_navigator.textviews.WpTimeNextTextView;

import java.util.ArrayList;

public class PanelViewStorageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Every panel view in the order it was created; a view is added only when it is built, so
     * reuse adds no duplicates.
     */
    private ArrayList<View> textViews = new ArrayList<View>();

    public PanelViewStorageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must match the cases 0 to 10 below. A panel added to the switch appears only if this
        // count is raised with it.
        return 11;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    // Each position has its own panel class, so a recycled cell only comes back to its position.
    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // A view is created only when none is passed in; a passed view is the one made for this
        // position and is returned unchanged.
        if (view == null) {
            // The case order sets the order in which panels are displayed.
            switch(pos) {
             case 0 : view = new SpeedTextView(context);
                        break;
                case 1 : view = new BearingTextView(context);
                            break;
                case 2: view = new MaxSpeedTextView(context);
                            break;
                case 3: view = new AverageSpeedTextView(context);
                            break;
                case 4 : view = new GpsPrecisionTextView(context);
                            break;
                case 5: view = new LatitudeTextView(context);
                            break;
                case 6 : view = new LongitudeTextView(context);
                            break;
                case 7: view = new LogTextView(context);
                            break;
                case 8 : view = new WpDistanceTextView(context);
                            break;
                case 9: view = new WpBearingTextView(context);
                            break;
                case 10: view = new WpTimeNextTextView(context);
                            break;
                // Any position outside 0 to 10 gets a plain empty view.
                default: view = new View(context);
            }
            // List views such as GridView expect AbsListView.LayoutParams on their children; here
            // they wrap content in both directions.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

            textViews.add(view);
        }
        return view;
    }

}
