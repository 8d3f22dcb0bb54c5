/*
 * Five kinds of image-view update: center, move, zoom, layout and reset.
 */
package com.mivorio.dev86290.app251874;

public enum ImageAction
{
    Center, Move, Zoom, Layout, Reset;
}
