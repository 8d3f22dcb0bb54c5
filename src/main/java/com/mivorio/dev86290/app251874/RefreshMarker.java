/*
 * Declares an interface with no methods.
 */
package com.mivorio.dev86290.app251874;

public interface RefreshMarker {
}
