package com.mivorio.dev86290.app251874;

/**
 * Three constants; NONE is first, so its ordinal is 0.
 */
enum ScrollEdge
{
    NONE, LEFT, RIGHT;
}
