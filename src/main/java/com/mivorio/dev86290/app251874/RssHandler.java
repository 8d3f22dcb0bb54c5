/*
 * Registers RSS 2.0 element-to-column pairs. pubDate and dc:date both fill pubdate, and author and
 * dc:creator both fill author, so whichever of the two a feed uses ends up in the same column.
 */
package com.mivorio.dev86290.app251874;

/** RSS 2.0: the channel's title and link and each item's fields; with media, an enclosure is the item's media link. */
final class RssHandler extends ParserFactory.FeedHandler {
	RssHandler(boolean media) {
		super("channel", "item");
		channel("title", "title").channel("link", "link");
		item("title", "title").item("link", "link").item("description", "description")
				.item("content:encoded", "content").item("pubDate", "pubdate").item("dc:date", "pubdate")
				.item("author", "author").item("dc:creator", "author").item("guid", "guid");
		if (media) {
			item("enclosure@url", "media_link");
		}
	}
}
