/*
 * Its constructor is package-private, so only code in this package can create a token.
 */
package com.mivorio.dev86290.app251874;

public final class ConstructorToken {
   ConstructorToken() {
   }
}
