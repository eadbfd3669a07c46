/*
 * Shows a scrollable grid of navigation readouts (speed, bearing, max and average speed, GPS
 * precision, latitude, longitude, log, and waypoint distance, bearing, bearing difference and
 * time) whose number of columns adapts to the available width. The layout is inflated when the
 * view is created, and deployScrollView rebuilds the grid on every resume and configuration
 * change. That rebuild is posted to the scroll view so it runs after layout, when the right-hand
 * panel has a measured width. The readout views are built from MainActivity.activity's base
 * context, so that static must be set before this fragment resumes.
 */
package cz.ixvevia.nautical_navigator;

import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.textviews.AverageSpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.BearingTextView;
import cz.ixvevia.nautical_navigator.textviews.GpsPrecisionTextView;
import cz.ixvevia.nautical_navigator.textviews.LatitudeTextView;
import cz.ixvevia.nautical_navigator.textviews.LogTextView;
import cz.ixvevia.nautical_navigator.textviews.LongitudeTextView;
import cz.ixvevia.nautical_navigator.textviews.MaxSpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.SpeedTextView;
import cz.ixvevia.nautical_navigator.textviews.WpBearingDiffTextView;
import cz.ixvevia.nautical_navigator.textviews.WpBearingTextView;
import cz.ixvevia.nautical_navigator.textviews.WpDistanceTextView;
import cz.ixvevia.nautical_navigator.textviews.WpTimeNextTextView;

import java.util.ArrayList;
import java.util.Iterator;

public class OverallFragment extends Fragment {

	protected static final String TAG = "SpeedActivity";

	protected static final String PANEL_VIEW_LIST_KEY = "panel_view_list-key";
	protected static final String LOCATION_KEY = "location-key";
	protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
	protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";

	/**
	 * Set in onCreateView to the instance whose view was created last.
	 */
	public static OverallFragment fragment = null;
	private GpsTracker gpsTracker = null;
	private GridView small;
	private float maxSpeed = -1;
	private View view;
	private AdView mAdView;

	protected TextView mLastSpeedTextView;
	protected TextView mLastBearingTextView;
	protected TextView mLastMaxSpeedTextView;
	protected TextView mLastPrecisionTextView;
	protected TextView mLastUpdateTimeTextView;
	protected TextView mLatitudeTextView;
	protected TextView mLongitudeTextView;
	protected TextView mLastSpeedTextViewLarge;

	protected String mLastUpdateTime;
	protected Location mCurrentLocation;

	public OverallFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps its fields across activity recreation, but onCreateView
		// still runs again and inflates a new view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		fragment = this;

		view = inflater.inflate(R.layout.activity_overall,null);

		// Google Analytics: set the screen name on the app tracker
		AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP).setScreenName("Overall");
		return view;
	}

	@Override
	public void onPause() { super.onPause(); }

	@Override
	public void onResume() {
		super.onResume();
		deployScrollView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		deployScrollView();		
	}
	private void deployScrollView() {
		// Clearing the old grid first stops repeated resumes or rotations from stacking grids.
		final ScrollView scrollView = (ScrollView)view.findViewById(R.id.overall_scrollview_smallitems);
		scrollView.removeAllViews();
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				Configuration config =
						OverallFragment.this.getResources().getConfiguration();
				// w ends up as the width left for the grid in dp. For a 640 dp screen with a 480
				// px right panel at density 2, w = 640 - 240 = 400.
				int w = config.screenWidthDp;
				View vv = view.findViewById(R.id.overall_linearlayout_right);
				// the panel's width is in pixels, the screen's in dp
				if (vv != null) 
					w -= vv.getWidth() / getResources().getDisplayMetrics().density;
		        ArrayList<LinearLayout> textViewList = new ArrayList<LinearLayout>();
		        Iterator<LinearLayout> iterator;
		        textViewList.add(new SpeedTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new BearingTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new MaxSpeedTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new AverageSpeedTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new GpsPrecisionTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new LatitudeTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new LongitudeTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new LogTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new WpDistanceTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new WpBearingTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new WpBearingDiffTextView(MainActivity.activity.getBaseContext()));
		        textViewList.add(new WpTimeNextTextView(MainActivity.activity.getBaseContext()));
		        // number of panels per row, one per 150 dp of available width
		        int num_views_hz = w/150;
		        // With w = 400 there are 2 panels per row, and any w below 150 gives 0, which is
		        // raised to 1 so each row holds at least one cell.
		        if (num_views_hz == 0) num_views_hz=1;
		        iterator = textViewList.iterator();
		        LinearLayout v = null;
			    LinearLayout llv = new LinearLayout(MainActivity.activity.getBaseContext());
			    llv.setOrientation(LinearLayout.VERTICAL);
			    llv.setLayoutParams(new LinearLayout.LayoutParams(
			        	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Each pass builds one row. When the panels run out partway through a row, empty
				// layouts fill the remaining cells, so with 12 panels and 5 per row the last row
				// holds 2 panels and 3 empty cells.
				while (iterator.hasNext()) {
					    LinearLayout ll = new LinearLayout(MainActivity.activity.getBaseContext());
					    ll.setOrientation(LinearLayout.HORIZONTAL);
					    ll.setLayoutParams(new LinearLayout.LayoutParams(
					        	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					    for (int i_hz=0; i_hz<num_views_hz; i_hz++) {
					    	if (iterator.hasNext()) {
					    		v = iterator.next();
					    	} else
					    		v = new LinearLayout(getActivity());
							// A weight of 1.0 on every cell, the empty ones included, gives all
							// cells in a row equal width.
							v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
							ll.addView(v);
					    }
					    llv.addView(ll);
				}
				// The rows go inside one vertical container because a ScrollView holds a single
				// child.
				scrollView.addView(llv);
			}
		});
		
	};
	
	@Override
    public void onDestroy() { 
        super.onDestroy();
	}
	
}
