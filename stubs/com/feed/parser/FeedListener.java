// Stand-in for the com.feed.parser library, which no registry serves: written from the app's calls.
package com.feed.parser;

import java.util.Map;

/** What the handlers of a parse report: the feed's channel and each item, as column -> value. */
public interface FeedListener {
	void onChannel(Map<String, String> fields);

	void onItem(Map<String, String> fields);
}
