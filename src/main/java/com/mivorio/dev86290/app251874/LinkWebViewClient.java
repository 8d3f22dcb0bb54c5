/*
 * Handles a RSSContentFragment's WebView events. Page start and finish set the fragment's
 * pageLoading flag and notify it, and shouldOverrideUrlLoading chooses where each URL opens. Dial,
 * mail, map and market URLs go to an outside activity. Other URLs from a tapped element go to
 * UrlLauncher unless they are asset URLs. Everything else, and every failure, loads in the same
 * WebView.
 */
package com.mivorio.dev86290.app251874;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkWebViewClient extends WebViewClient {

    final RSSContentFragment fragment;

    LinkWebViewClient(RSSContentFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView webview, String url) {
        // The flag is set before the callback, so the fragment sees the new state inside
        // onPageLoadFinished.
        fragment.pageLoading = false;
        fragment.onPageLoadFinished();
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        fragment.pageLoading = true;
        fragment.onPageLoadStarted();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // tel: opens the dialer rather than placing a call. If no activity handles it, the URL is
        // loaded in place instead.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                fragment.startActivity(intent);
            }
            catch (Exception e) {
                webview.loadUrl(url);
            }
        } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                fragment.startActivity(intent);
            }
            catch (Exception e) {
                webview.loadUrl(url);
            }
        } else {
                WebView.HitTestResult hitTest = webview.getHitTestResult();
                    // UNKNOWN_TYPE means no element was touched, so redirects and script
                    // navigation stay in the WebView and only tapped links leave it.
                    boolean tapped = hitTest != null && hitTest.getType() != WebView.HitTestResult.UNKNOWN_TYPE;
                    if (tapped) {
                        try {
                            if(!URLUtil.isAssetUrl(url)) {
                                try {
                                    UrlLauncher.openUrl(webview.getContext(), url);
                                }
                                catch (ActivityNotFoundException e) {
                                    webview.loadUrl(url);
                                }
                            } else {
                                webview.loadUrl(url);
                            }
                        } catch (Exception e) {
                            webview.loadUrl(url);
                        }
                    }
                    else {
                        webview.loadUrl(url);
                    }
                }
        // Always returns true, so the WebView never loads the URL on its own. Each branch that
        // keeps the page in place calls loadUrl itself.
        return true;
    }
}
