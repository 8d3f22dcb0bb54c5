/*
 * Four source kinds; isLocal is true for FILE and ASSET and false for URI and STREAM.
 */
package com.mivorio.dev86290.app251874;

/**
 * Where an AudioItem's source lives: a remote URI (the default), a live stream, a local file or an
 * app asset. A playlist's track type words are these names in any case.
 */
public enum SourceType {
    URI,
    STREAM,
    FILE,
    ASSET;

    public boolean isLocal() {
        return this == FILE || this == ASSET;
    }
}
