/*
 * Holds two provider Uris for entries. The adapter appends an entry id to CONTENT_URI to read that
 * entry's thumbnail. BaseColumns supplies the _id column name.
 */
package com.mivorio.dev86290.app251874;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesContract implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev86290.app251874.provider.RSSFeed/entries");
    public static final Uri LIST_CONTENT_URI = Uri.parse("content://com.mivorio.dev86290.app251874.provider.RSSFeed/entrieslist");
}
