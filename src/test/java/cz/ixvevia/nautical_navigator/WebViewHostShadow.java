package cz.ixvevia.nautical_navigator;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView with two parts of Android's: restoreState(null) returns null, where
 * Robolectric's throws, and the saved state holds the page, which a restored view shows.
 */
@Implements(WebView.class)
public class WebViewHostShadow extends ShadowWebView {
    private String restoredUrl;

    @Implementation
    @Override
    protected WebBackForwardList saveState(Bundle outState) {
        outState.putString("url", restoredUrl != null ? restoredUrl : getLastLoadedUrl());
        return super.saveState(outState);
    }

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        if (inState == null) {
            return null;
        }
        restoredUrl = inState.getString("url");
        return super.restoreState(inState);
    }

    String getRestoredUrl() {
        return restoredUrl;
    }
}
