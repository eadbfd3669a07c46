/*
 * Shows a web chart page in a single WebView with JavaScript and the app cache enabled, the cache
 * being kept in the activity's cache directory. Navigation state survives view recreation in two
 * ways: webViewBundle is filled in onPause and restored in onCreateView, and the instance-state
 * bundle is written in onSaveInstanceState and read back in onActivityCreated. The static fragment
 * field refers to the most recently created instance.
 */
package cz.ixvevia.nautical_navigator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class OnlineMapFragment extends Fragment {

	protected static final String TAG = "OnlineMapFragment";

	protected SharedPreferences sharedPreferences;
	private WebView webView;
	/**
	 * Set in onCreate, so each new instance replaces the previous one.
	 */
	public static OnlineMapFragment fragment = null;
	/**
	 * Stays null until the first onPause, which is why the start page loads only on the first
	 * creation.
	 */
	private Bundle webViewBundle;


	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        fragment = this;
	    }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_webview, container, false);        
			webView = (WebView) v.findViewById(R.id.webview_web);
			// Every new WebView gets the settings. A bundle saved in onPause takes priority; only on
			// the first creation is the start page loaded.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
			webView.getSettings().setAppCacheEnabled(true);
			if (webViewBundle != null) {
				webView.restoreState(webViewBundle);
			} else {
				webView.loadUrl("https://webapp.navionics.com/"); // url to redirect
			}

			return v;
		}
		
	  @Override
	    public void onSaveInstanceState(Bundle outState) {
	        webView.saveState(outState);
	    }
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        webView.restoreState(savedInstanceState);
	        super.onActivityCreated(savedInstanceState);
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        // A fresh bundle on each pause means only the latest state is kept.
	        webViewBundle = new Bundle();
	        webView.saveState(webViewBundle);
	    }
}
