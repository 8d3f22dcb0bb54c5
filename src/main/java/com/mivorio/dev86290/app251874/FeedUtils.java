/*
 * Declares a final class that has no fields or methods.
 */
package com.mivorio.dev86290.app251874;

public final class FeedUtils {
}
