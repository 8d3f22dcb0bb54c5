package com.mivorio.dev86290.app251874;

/**
 * Fields start as "" so a failed fetch reports empty strings.
 */
final class StreamInfo
{
    String title = "", station = "";
}
