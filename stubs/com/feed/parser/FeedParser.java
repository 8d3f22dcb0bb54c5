// Stand-in for the com.feed.parser library, which no registry serves: written from the app's calls.
package com.feed.parser;

import android.util.Xml;

import com.feed.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Pull-parses an XML document (names kept as written, prefixes included) and hands each element to every handler. */
public class FeedParser {
	private final ElementHandler[] handlers;
	private volatile boolean stopped;

	public FeedParser(ElementHandler[] handlers) {
		this.handlers = handlers;
	}

	/** Reads the document to its end, or until stop(); the encoding comes from its declaration. */
	public void parse(InputStream in, FeedListener listener) throws IOException, XmlParseException {
		List<String> open = new ArrayList<>();
		List<StringBuilder> texts = new ArrayList<>();
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			p.setInput(in, null);
			for (int e = p.next(); e != XmlPullParser.END_DOCUMENT && !stopped; e = p.next()) {
				if (e == XmlPullParser.START_TAG) {
					open.add(p.getName());
					texts.add(new StringBuilder());
					Map<String, String> attributes = new LinkedHashMap<>();
					for (int i = 0; i < p.getAttributeCount(); i++) {
						attributes.put(p.getAttributeName(i), p.getAttributeValue(i));
					}
					for (ElementHandler h : handlers) {
						h.startElement(open, attributes, listener);
					}
				} else if (e == XmlPullParser.TEXT && !texts.isEmpty()) {
					texts.get(texts.size() - 1).append(p.getText());
				} else if (e == XmlPullParser.END_TAG) {
					String text = texts.remove(texts.size() - 1).toString();
					for (ElementHandler h : handlers) {
						h.endElement(open, text, listener);
					}
					open.remove(open.size() - 1);
				}
			}
		} catch (XmlPullParserException ex) {
			throw new XmlParseException(ex.getMessage(), ex);
		}
	}

	/** Ends a parse in progress (from any thread) after the element being read. */
	public void stop() {
		stopped = true;
	}
}
