// Stand-in for the com.feed.parser library, which no registry serves: written from the app's calls.
package com.feed.parser.handler;

import com.feed.parser.FeedListener;

import java.util.List;
import java.util.Map;

/**
 * Told of every element FeedParser reads. open holds the names of the open elements, root first
 * and this one last, as written (prefixed, e.g. "media:thumbnail").
 */
public interface ElementHandler {
	default void startElement(List<String> open, Map<String, String> attributes, FeedListener listener) {
	}

	/** text is the element's own text, entities and CDATA resolved. */
	default void endElement(List<String> open, String text, FeedListener listener) {
	}
}
