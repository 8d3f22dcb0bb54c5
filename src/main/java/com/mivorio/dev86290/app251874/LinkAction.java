/*
 * Lists three ways a link can be handled: RSS content, in-app, or browser.
 */
package com.mivorio.dev86290.app251874;

public enum LinkAction {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER
}
