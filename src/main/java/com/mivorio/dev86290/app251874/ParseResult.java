/*
 * Plain holder of a parser's playlist info, track list and success flag.
 */
package com.mivorio.dev86290.app251874;

import java.util.List;

public final class ParseResult {
    public PlaylistInfo info;
    public List tracks;
    public boolean success;
}
