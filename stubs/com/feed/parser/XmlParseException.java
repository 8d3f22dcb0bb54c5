// Stand-in for the com.feed.parser library, which no registry serves: written from the app's calls.
package com.feed.parser;

/** The document is not well-formed XML. */
public class XmlParseException extends Exception {
	public XmlParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
