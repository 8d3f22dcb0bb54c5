/*
 * Contract for playlist parsers: parse turns a byte stream, with its source, name, charset, type
 * and base URL, into a ParseResult.
 */
package com.mivorio.dev86290.app251874;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistParser {

    public abstract ParseResult parse(ByteArrayInputStream inputStream, String source, String name, String charset, SourceType sourceType, String baseUrl);

    public abstract List getTracks();

    public abstract boolean isReady();

    public abstract void reset();
}
