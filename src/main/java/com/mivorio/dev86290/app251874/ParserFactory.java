/*
 * Configures a feed handler by mapping element paths to columns and registers it. FeedHandler
 * tracks the element that opens a channel or an item, builds each value's key from the path below
 * it, stores the first non-blank value for each mapped column and reports the finished map to the
 * listener when that element closes.
 */
package com.mivorio.dev86290.app251874;

import android.text.Html;

import com.feed.parser.FeedListener;
import com.feed.parser.handler.ElementHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sets up a feed format's handler for the options of a refresh and adds it to the parser's handlers. */
class ParserFactory {
	/**
	 * media: media:thumbnail and media:content give the thumbnail and media link; youTube: the
	 * thumbnail and description of a YouTube media:group; summaries: an item's description also
	 * fills its summary.
	 */
	void addHandlers(List<ElementHandler> handlers, FeedHandler handler, boolean media, boolean youTube, boolean summaries) {
		if (media || youTube) {
			// Thumbnails serve both plain media and YouTube; the bare and media:group paths feed
			// the same column, and whichever non-blank value comes first in the document wins.
			handler.item("media:thumbnail@url", "thumb").item("media:group/media:thumbnail@url", "thumb");
		}
		if (media) {
			handler.item("media:content@url", "media_link").item("media:group/media:content@url", "media_link");
		}
		if (youTube) {
			handler.item("media:group/media:description", "summary");
		}
		if (summaries) {
			// A column keeps the first non-blank value in document order, whatever order the keys
			// were registered in.
			handler.item("description", "summary");
		}
		handlers.add(handler);
	}

	/**
	 * A feed format: its channel and item elements (either may be null) and the values read inside
	 * them, reported to the listener as each one ends. A value's key is its element's path below the
	 * channel or item, plus "#rel" for a rel other than alternate, plus "@name" for an attribute. The
	 * first non-blank value of a column stays; a summary is kept as plain text.
	 */
	abstract static class FeedHandler implements ElementHandler {
		private final String channelName, itemName;
		private final List<String> channelKeys = new ArrayList<>(), itemKeys = new ArrayList<>();
		/**
		 * -1 means not inside one; otherwise the index of the opening element in the open-element
		 * list.
		 */
		private int channelDepth = -1, itemDepth = -1;
		private Map<String, String> channel, item;

		FeedHandler(String channelName, String itemName) {
			this.channelName = channelName;
			this.itemName = itemName;
		}

		FeedHandler channel(String key, String column) {
			channelKeys.add(key);
			channelKeys.add(column);
			return this;
		}

		FeedHandler item(String key, String column) {
			itemKeys.add(key);
			itemKeys.add(column);
			return this;
		}

		@Override
		public void startElement(List<String> open, Map<String, String> attributes, FeedListener listener) {
			int depth = open.size() - 1;
			String name = open.get(depth);
			// An item opens even outside a channel; a channel opens only when no item and no
			// channel is open.
			if (itemDepth < 0 && name.equals(itemName)) {
				itemDepth = depth;
				item = new HashMap<>();
			} else if (itemDepth < 0 && channelDepth < 0 && name.equals(channelName)) {
				channelDepth = depth;
				channel = new HashMap<>();
			}
			String rel = attributes.get("rel");
			// Example: <link rel="enclosure" href> in an item gives "link#enclosure@href"; with
			// rel alternate or no rel it is "link@href". Depths are set above first, so the item's
			// own attributes key as "@name".
			String key = key(open) + (rel == null || rel.equals("alternate") ? "" : "#" + rel) + "@";
			for (Map.Entry<String, String> a : attributes.entrySet()) {
				put(key + a.getKey(), a.getValue());
			}
		}

		@Override
		public void endElement(List<String> open, String text, FeedListener listener) {
			// Text is stored before the item or channel closes, so the closing element's text
			// still lands in its map.
			put(key(open), text);
			int depth = open.size() - 1;
			if (depth == itemDepth) {
				itemDepth = -1;
				// The map reported is the one filled since the item opened; the next item gets a
				// new map.
				listener.onItem(item);
			} else if (depth == channelDepth) {
				channelDepth = -1;
				listener.onChannel(channel);
			}
		}

		private String key(List<String> open) {
			// The deeper of the open item and channel; with neither open both are -1 and the key
			// is the whole path. Example: [rss, channel, item, media:group, media:thumbnail] with
			// the item at 2 gives "media:group/media:thumbnail".
			int from = Math.max(itemDepth, channelDepth) + 1;
			// min keeps subList valid when the item or channel element itself is the last one
			// open, which yields "".
			return String.join("/", open.subList(Math.min(from, open.size()), open.size()));
		}

		private void put(String key, String value) {
			boolean inItem = itemDepth >= 0;
			// Values outside any channel or item, and blank values, are dropped, so a blank
			// element does not claim its column.
			if ((!inItem && channelDepth < 0) || value.trim().isEmpty()) {
				return;
			}
			List<String> keys = inItem ? itemKeys : channelKeys;
			Map<String, String> values = inItem ? item : channel;
			for (int i = 0; i < keys.size(); i += 2) {
				String column = keys.get(i + 1);
				// Several keys may feed one column; the first value stored wins and later matches
				// are ignored.
				if (keys.get(i).equals(key) && !values.containsKey(column)) {
					// Summaries are parsed as HTML and kept as plain text.
					values.put(column, (column.equals("summary") ? Html.fromHtml(value).toString() : value).trim());
				}
			}
		}
	}
}
