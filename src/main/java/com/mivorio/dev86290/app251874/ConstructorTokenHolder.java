/*
 * Holds one shared ConstructorToken, created when this class is first initialised.
 */
package com.mivorio.dev86290.app251874;

final class ConstructorTokenHolder {
   public static final ConstructorToken INSTANCE = new ConstructorToken();
}
