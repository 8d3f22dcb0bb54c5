/*
 * Registers element-to-column pairs on the shared FeedHandler with no channel element; the
 * @-prefixed name reads an attribute of the item itself rather than a child element.
 */
package com.mivorio.dev86290.app251874;

/** RSS 1.0 (RDF): each item's fields; its rdf:about is its guid. */
final class RdfHandler extends ParserFactory.FeedHandler {
	RdfHandler() {
		super(null, "item");
		item("title", "title").item("link", "link").item("description", "description")
				.item("content:encoded", "content").item("dc:date", "pubdate").item("dc:creator", "author")
				.item("@rdf:about", "guid");
	}
}
