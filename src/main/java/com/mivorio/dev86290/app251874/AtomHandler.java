/*
 * Configures the shared feed handler for Atom, with feed as the root and entry as the repeated
 * item. Each call pairs a source path with the field it fills, and summary fills both summary and
 * description.
 */
package com.mivorio.dev86290.app251874;

/** Atom: the feed's title and link and each entry's fields; an enclosure link is the entry's media link. */
final class AtomHandler extends ParserFactory.FeedHandler {
	AtomHandler() {
		super("feed", "entry");
		channel("title", "title").channel("link@href", "link");
		item("title", "title").item("link@href", "link").item("link#enclosure@href", "media_link")
				.item("summary", "summary").item("summary", "description").item("content", "content")
				.item("published", "pubdate").item("updated", "updated").item("author/name", "author")
				.item("id", "guid");
	}
}
