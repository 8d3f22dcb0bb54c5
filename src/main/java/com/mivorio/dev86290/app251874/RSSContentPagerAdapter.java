/*
 * Builds one RSSContentFragment per cursor row for a pager. It reads the title, link and pubdate
 * columns, takes the body from RSSClassicContentActivity.getEntryContent, and passes in the
 * activity's contentSettings. A missing, empty or unparsable pubdate gives an empty date string
 * instead of an error. Otherwise the date is shown relative to when the fragment is built.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class RSSContentPagerAdapter extends CursorPagerAdapter {
    final RSSClassicContentActivity activity;

    public RSSContentPagerAdapter(RSSClassicContentActivity activity, Context context, FragmentManager fragmentManager, Cursor c) {
        super(context, fragmentManager, c);

        this.activity = activity;
    }

    @Override
    public final Fragment createFragment(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column.
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));

        String content = RSSClassicContentActivity.getEntryContent(cursor);

        String pubDateString = "";
        String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        if (pubDate != null && !pubDate.equals("")) {
            Date date = DateFormatter.parseDate(pubDate);
            Date currentDate = new Date();
            if (date != null) {
                pubDateString = DateFormatter.formatRelative(date, currentDate);
            }
        }

        return RSSContentFragment.newInstance(title, url, content, pubDateString, this.activity.contentSettings);
    }
}
