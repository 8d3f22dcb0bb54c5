package com.mivorio.dev86290.app251874;

/** The raw response header text read byte by byte, as StreamMetadataTask scans it for icy-metaint. */
final class HeaderBuffer {
   private final StringBuilder text;

   HeaderBuffer(int capacity) {
      this.text = new StringBuilder(capacity);
   }

   void append(char c) {
      this.text.append(c);
   }

   boolean endsWith(String suffix) {
      int start = this.text.length() - suffix.length();
      return start >= 0 && this.text.indexOf(suffix, start) == start;
   }

   @Override
   public String toString() {
      return this.text.toString();
   }
}
