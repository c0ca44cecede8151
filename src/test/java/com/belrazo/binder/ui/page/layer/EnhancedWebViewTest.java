/*
 * Checks how EnhancedWebView routes navigation through the WebViewClient that init installs. Web
 * schemes load inside the view. A link the user tapped opens in an outside activity only when
 * external links are enabled. Any other scheme is parsed as an intent URI and started as an
 * activity. Both shouldOverrideUrlLoading overloads are used: the one taking a URL string and the
 * one taking a WebResourceRequest.
 */
package com.belrazo.binder.ui.page.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EnhancedWebViewTest {
    private Activity activity;
    private EnhancedWebView webView;

    /**
     * Builds a new activity and view on every call, so intents started and URLs loaded in one test
     * never reach another; the client is read back from the view's shadow.
     */
    private WebViewClient init(boolean enableExternalLinks) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new EnhancedWebView(activity);
        webView.init(false, enableExternalLinks);
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * Describes a main-frame GET that is not a redirect, with hasGesture as given. That flag is
     * what separates a tap from a scripted navigation in these tests.
     */
    private static WebResourceRequest link(String url, boolean gesture) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void webSchemesLoadInViewOthersGoToAnActivity() {
        WebViewClient client = init(false);
        WebSettings settings = webView.getSettings();
        // After init, JavaScript is off and built-in zoom is on, with its on-screen controls
        // hidden.
        assertFalse(settings.getJavaScriptEnabled());
        assertTrue(settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());

        for (String url : new String[]{"http://a.test/", "https://a.test/", "ftp://a.test/f"}) {
            // Returning true means the client handled the URL itself, here by loading it into the
            // view; the shadow records it as the last loaded URL.
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        }
        // with external links off, a link the user tapped loads in the view too
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://b.test/", true)));
        assertEquals("https://b.test/", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // any other scheme is an intent URI; the component it names is dropped
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "intent://555#Intent;scheme=tel;component=com.other/.Dialer;end"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("tel://555"), intent.getData());
        assertNull(intent.getComponent());
    }

    @Test
    public void tappedLinksOpenOutsideWhenExternalLinksEnabled() {
        WebViewClient client = init(true);

        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://b.test/", true)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://b.test/"), intent.getData());
        // Nothing was loaded into the view for the tapped link; it went only to the ACTION_VIEW
        // intent.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // a navigation without a gesture (redirect, script) stays in the view
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://c.test/", false)));
        assertEquals("https://c.test/", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
