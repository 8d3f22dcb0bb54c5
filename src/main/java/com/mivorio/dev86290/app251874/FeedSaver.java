/*
 * Each callback copies every reported field into column values, so field names must be provider
 * columns. Updates are tried before inserts, so parsing the same feed again refreshes rows instead
 * of duplicating them.
 */
package com.mivorio.dev86290.app251874;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.feed.parser.FeedListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes what a parse reports into RSSFeedProvider for one channel: an item becomes a new entry or
 * updates the one with its guid (else link, else title), stamped with last_update; its date is
 * stored in DateFormatter's sortable form.
 */
final class FeedSaver implements FeedListener {
	private static final Pattern IMAGE = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);
	private final ContentResolver resolver;
	private final long channelId;
	private final boolean mediaSupport, pinterest;
	/**
	 * Uses the same pattern and zone as DateFormatter's stamp, so stored pubdates sort as text
	 * alongside last_update. It is kept per saver because SimpleDateFormat is not thread safe.
	 */
	private final SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	FeedSaver(ContentResolver resolver, long channelId, boolean mediaSupport, boolean isPinterest) {
		this.resolver = resolver;
		this.channelId = channelId;
		this.mediaSupport = mediaSupport;
		this.pinterest = isPinterest;
		stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private static ContentValues values(Map<String, String> fields) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> f : fields.entrySet()) {
			values.put(f.getKey(), f.getValue());
		}
		values.put("last_update", DateFormatter.getCurrentDate());
		return values;
	}

	/** Sets the channel row's title; a missing row is made, with the feed's link. */
	@Override
	public void onChannel(Map<String, String> fields) {
		ContentValues values = values(fields);
		// The link is left out of the update so an existing channel keeps its stored link; the
		// link is written only when the row is created.
		values.remove("link");
		if (resolver.update(ChannelsContract.CONTENT_URI, values, "_id=?", new String[] {String.valueOf(channelId)}) == 0) {
			// Inserting with the known id keeps the new row matching the channel_id written on
			// entries.
			values.put("_id", channelId);
			values.put("link", fields.get("link"));
			resolver.insert(ChannelsContract.CONTENT_URI, values);
		}
	}

	/** With media support (or from Pinterest, whose pins are images in the description) an item without a thumbnail takes its first image. */
	@Override
	public void onItem(Map<String, String> fields) {
		ContentValues values = values(fields);
		values.put("channel_id", channelId);
		String pubDate = fields.containsKey("pubdate") ? fields.get("pubdate") : fields.get("updated");
		Date date = DateFormatter.parseDate(pubDate);
		// An unparseable date is stored as the reported text rather than dropped. With no date, an
		// update leaves the stored pubdate as it was.
		if (pubDate != null) {
			values.put("pubdate", date != null ? stamp.format(date) : pubDate);
		}
		if ((mediaSupport || pinterest) && !fields.containsKey("thumb")) {
			// Description and content are searched as one string, so the first img src wins,
			// description first.
			Matcher image = IMAGE.matcher(fields.getOrDefault("description", "") + fields.getOrDefault("content", ""));
			if (image.find()) {
				values.put("thumb", image.group(1));
			}
		}
		// Example: an item with a link and a title but no guid is matched on link.
		String key = fields.containsKey("guid") ? "guid" : fields.containsKey("link") ? "link" : "title";
		String[] args = {String.valueOf(channelId), fields.get(key)};
		// With no value under the chosen key there is nothing to match on, so the item is
		// inserted.
		if (args[1] == null || resolver.update(EntriesContract.CONTENT_URI, values, "channel_id=? AND " + key + "=?", args) == 0) {
			resolver.insert(EntriesContract.CONTENT_URI, values);
		}
	}
}
