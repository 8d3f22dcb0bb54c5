/*
 * Holds the provider's content Uri for the channels table, and through BaseColumns the _id column
 * name.
 */
package com.mivorio.dev86290.app251874;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsContract implements BaseColumns {
	public final static Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev86290.app251874.provider.RSSFeed/channels");
}
