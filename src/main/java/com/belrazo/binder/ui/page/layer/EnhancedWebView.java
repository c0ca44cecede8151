/*
 * A WebView whose init call applies text, storage and zoom settings and installs a client that
 * decides where each navigation goes. With external links enabled, user-gesture requests open in
 * another activity through ACTION_VIEW. Through the string-URL callback, web and ftp URLs load in
 * place and other schemes go to the system as intents. After each page finishes, JavaScript is
 * briefly switched on to force a device-width viewport, then set back to the caller's choice. On
 * detach the client is removed again.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.util.Log;

import java.net.URISyntaxException;

public class EnhancedWebView extends WebView {

    private static final String TAG = EnhancedWebView.class.getSimpleName();

    /**
     * Set true on any scroll change and cleared when a finger lifts, in onTouchEvent.
     */
    private boolean hasScrolled;

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedWebView(Context context) {
        super(context);
    }

    private void resetScrolled() {
        hasScrolled = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The anonymous client from init refers back to this view, so it is dropped on detach; any
        // failure is only logged so detaching still completes.
        try {
            super.setWebViewClient(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!hasScrolled) {
            hasScrolled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                resetScrolled();
                break;
        }
        return super.onTouchEvent(event);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void init(final boolean enableJavaScript, final boolean enableExternalLinks) {
        Log.d(TAG, "init(), enableExternalLinks={}", enableExternalLinks);

        final WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(enableJavaScript);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);

        // Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden on
        // platforms that support hiding them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading(), request={}, hasGesture={}",
                        request.getUrl(), request.hasGesture());
                // Both conditions are needed; a redirect or script navigation without a gesture
                // falls to the default, which lets this view load it. A gesture link is consumed
                // even when no activity can open it.
                if (enableExternalLinks && request.hasGesture()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty URL is left to the default handling.
                if (TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    // Otherwise allow the OS to handle things like tel, mailto, etc.
                    Intent intent;
                    try {
                        // Schemes such as mailto or tel, and intent URIs, are parsed into an
                        // Intent.
                        intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
                    } catch (URISyntaxException e) {
                        Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
                        // Returning false leaves the URL to the WebView itself.
                        return false;
                    }
                    // Clearing these makes the system resolve the intent from its action and data,
                    // not from a component or selector named inside the URI.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        getContext().startActivity( intent );
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                        return false;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted url=" + url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource url=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true); // javascript must be enabled to access document.querySelector
                // Tell the page to use our Viewport size.
                view.loadUrl("javascript:var viewport=document.querySelector(\"meta[name=viewport]\");" +
                        "viewport?viewport.setAttribute(\"content\",\"width=device-width\")" +
                        ":document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\",'<meta name=\"viewport\" content=\"width=device-width\">');");
                super.onPageFinished(view, url);
                // Puts back the value from init, so pages run scripts only when the caller asked
                // for it.
                view.getSettings().setJavaScriptEnabled(enableJavaScript);
                Log.d(TAG, "onPageFinished url=" + url);
            }
        });
    }
}
