package com.mivorio.dev86290.app251874;

public final class ConstructorToken {
   private ConstructorToken() {
   }

   /**
    * Package-level entry to the private constructor; the byte argument is ignored.
    */
   ConstructorToken(byte unused) {
      this();
   }
}
