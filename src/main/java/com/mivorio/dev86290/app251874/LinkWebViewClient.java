package com.mivorio.dev86290.app251874;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes link loads in an entry's WebView and mirrors the page loading state into the fragment.
 */
final class LinkWebViewClient extends WebViewClient {

    final RSSContentFragment fragment;

    LinkWebViewClient(RSSContentFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView webview, String str) {
        fragment.pageLoading = false;
        fragment.onPageLoadFinished();
    }

    @Override
    public final void onPageStarted(WebView webview, String str, Bitmap bitmap) {
        fragment.pageLoading = true;
        fragment.onPageLoadStarted();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String str) {
        // Dial, mail, map and store links go to another app; if starting one fails, the URL loads
        // in the WebView instead.
        if (str.startsWith("tel:")) {
            try {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(str));
                fragment.startActivity(intent);
            }
            catch (Exception e) {
                webview.loadUrl(str);
            }
        } else if (str.startsWith("mailto:") || str.startsWith("geo:") || str.startsWith("market://")) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                fragment.startActivity(intent);
            }
            catch (Exception e) {
                webview.loadUrl(str);
            }
        } else {
                WebView.HitTestResult hitTest = webview.getHitTestResult();
                    // Hit-test type 0 means no element was touched, so redirects and script
                    // navigation stay in the WebView and only tapped links leave it.
                    boolean bl = hitTest != null && hitTest.getType() != 0;
                    if (bl) {
                        try {
                            // Asset URLs always stay in the WebView.
                            if(!URLUtil.isAssetUrl(str)) {
                                try {
                                    UrlLauncher.openUrl(webview.getContext(), str);
                                }
                                catch (ActivityNotFoundException e) {
                                    webview.loadUrl(str);
                                }
                            } else {
                                webview.loadUrl(str);
                            }
                        } catch (Exception e) {
                            webview.loadUrl(str);
                        }
                    }
                    else {
                        webview.loadUrl(str);
                    }
                }
        return true;
    }
}
