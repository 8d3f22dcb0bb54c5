/*
 * Looks up the channel of the entry named by the intent's data, and queries all entries of that
 * channel. The cursor goes to a pager adapter, and the pager moves to the row whose _id matches.
 * The cursor stays open until onDestroy. The extras are kept in contentSettings for the pages to
 * read.
 */
package com.mivorio.dev86290.app251874;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Pages through the entries of a channel, starting at the entry whose content Uri
 * (EntriesContract.CONTENT_URI/id) is the intent's data. The intent's extras are the pages'
 * settings (OPEN_LINK: show the linked page instead of the content).
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity
{
    Bundle contentSettings;
    private Cursor cursor;

    /** The entry's content, else its description, else its summary, else "". */
    static String getEntryContent(Cursor cursor)
    {
        // Columns are tried in this order, and an empty string counts as missing.
        for (String column : new String[] { "content", "description", "summary" })
        {
            final String text = cursor.getString(cursor.getColumnIndexOrThrow(column));
            if (text != null && text.length() > 0)
                return text;
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_content_pager);
        // An empty bundle stands in for missing extras, so readers never get null.
        contentSettings = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final Uri entryUri = getIntent().getData();
        // parseId reads the last path segment, so the data must end in a numeric id.
        final long entryId = ContentUris.parseId(entryUri);
        // Stays -1 if the entry row is not found; the channel query then asks for channel_id -1.
        long channelId = -1;
        final Cursor entry = getContentResolver().query(entryUri, new String[] { "channel_id" }, null, null, null);
        if (entry != null)
        {
            if (entry.moveToFirst())
                channelId = entry.getLong(0);
            entry.close();
        }
        cursor = getContentResolver().query(EntriesContract.CONTENT_URI, null, "channel_id=?",
                new String[] { String.valueOf(channelId) }, null);
        if (cursor == null)
        {
            finish();
            return;
        }
        final ViewPager pager = (ViewPager)findViewById(R.id.content_pager);
        pager.setAdapter(new RSSContentPagerAdapter(this, this, getSupportFragmentManager(), cursor));
        final int idColumn = cursor.getColumnIndexOrThrow("_id");
        // A linear scan that ends when moveToPosition returns false past the last row. If no row
        // matches, the pager stays at item 0; an entry in row 3 gives setCurrentItem(3).
        for (int i = 0; cursor.moveToPosition(i); i++)
            if (cursor.getLong(idColumn) == entryId)
            {
                pager.setCurrentItem(i);
                break;
            }
    }

    @Override
    protected void onDestroy()
    {
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }
}
