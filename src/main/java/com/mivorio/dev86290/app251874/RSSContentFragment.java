/*
 * Packs title, link, content, date and settings into the arguments in newInstance. When its view
 * is created, it either loads the link or renders an HTML page built from title, date and content.
 * LinkWebViewClient receives this fragment and can call onPageLoadStarted and onPageLoadFinished,
 * which show and hide the progress view.
 */
package com.mivorio.dev86290.app251874;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One entry in a WebView: its content under its title and date, or the linked page when the
 * entry has no content or the settings ask for the link (OPEN_LINK).
 */
public class RSSContentFragment extends Fragment
{
    boolean pageLoading;
    private View progressView;

    /**
     * Passing values as arguments rather than fields lets them survive when the system recreates
     * the fragment.
     */
    public static RSSContentFragment newInstance(String title, String url, String content, String pubDate, Bundle settings)
    {
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putString("content", content);
        args.putString("pubDate", pubDate);
        args.putBundle("settings", settings);
        final RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.rss_content_fragment, container, false);
        progressView = root.findViewById(R.id.content_progress);
        final ExtendedWebView webView = (ExtendedWebView)root.findViewById(R.id.content_webview);
        webView.setWebViewClient(new LinkWebViewClient(this));
        final Bundle args = getArguments();
        final Bundle settings = args.getBundle("settings");
        final String url = args.getString("url");
        final String content = args.getString("content");
        // && binds tighter than ||, so OPEN_LINK is read only when settings is non-null. Null or
        // empty content always loads the link.
        if (content == null || content.length() == 0 || settings != null && settings.getBoolean("OPEN_LINK"))
            webView.loadUrl(url);
        else
            webView.loadDataWithBaseURL(url, "<html><body><h3>" + args.getString("title") + "</h3><p><small>"
                    + args.getString("pubDate") + "</small></p>" + content + "</body></html>", "text/html", "utf-8", null);
        return root;
    }

    void onPageLoadStarted()
    {
        // Does nothing while no view has been created.
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
    }

    void onPageLoadFinished()
    {
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }
}
