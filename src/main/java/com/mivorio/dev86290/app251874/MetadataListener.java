/*
 * Receives a stream title and a station title once metadata is fetched.
 */
package com.mivorio.dev86290.app251874;

public interface MetadataListener
{
    public void onMetadataReceived(String streamTitle, String stationTitle);
}
