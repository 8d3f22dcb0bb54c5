/*
 * Declares a final package-private class that has no fields or methods.
 */
package com.mivorio.dev86290.app251874;

final class LinkActionMapper {
}
