/*
 * Maps the RSS 1.0 channel's title and link to channel fields; the null item name leaves items
 * alone.
 */
package com.mivorio.dev86290.app251874;

/** RSS 1.0 (RDF): the channel's title and link (its items are not inside it: RdfHandler reads them). */
final class RdfFeedHandler extends ParserFactory.FeedHandler {
	RdfFeedHandler() {
		super("channel", null);
		channel("title", "title").channel("link", "link");
	}
}
