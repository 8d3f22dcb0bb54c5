/*
 * Opens configured connections, checks a reply's mime type, and streams a body to a file while
 * watching a task's cancel flag and reporting progress through its downloader. IOExceptions pass
 * to the caller, and saveToFile always disconnects.
 */
package com.mivorio.dev86290.app251874;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/** HTTP helpers for FileDownloader. */
final class HttpUtils {
   private HttpUtils() {
   }

   /** Opens and connects; the accept and user agent headers are sent when not null. */
   static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
      URLConnection connection = new URL(url).openConnection();
      // Schemes other than HTTP(S) are refused before any settings are applied or any connection
      // is made.
      if (!(connection instanceof HttpURLConnection)) {
         throw new IOException("Not an HTTP URL: " + url);
      }
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      if (accept != null) {
         connection.setRequestProperty("Accept", accept);
      }
      if (userAgent != null) {
         connection.setRequestProperty("User-Agent", userAgent);
      }
      // The connection is made here, so every request property has to be set above this line.
      connection.connect();
      return (HttpURLConnection) connection;
   }

   /** True when the answer's mime type (parameters ignored) is one of the given types. */
   static boolean hasContentType(URLConnection connection, Collection<?> types) {
      String type = connection.getContentType();
      if (type == null) {
         return false;
      }
      // Example: "Text/XML; charset=UTF-8" becomes "text/xml" and matches an entry "TEXT/XML".
      // String.valueOf lets elements of any type be compared by their text.
      type = type.split(";")[0].trim().toLowerCase(Locale.US);
      for (Object t : types) {
         if (type.equals(String.valueOf(t).toLowerCase(Locale.US))) {
            return true;
         }
      }
      return false;
   }

   /** Saves the body, reporting progress at most twice a second; a cancelled or failed download leaves no file. */
   static void saveToFile(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
      // This is -1 when the server sends no length, and it is passed on unchanged in every
      // progress report.
      long total = connection.getContentLength();
      long done = 0;
      long last = System.nanoTime();
      boolean complete = false;
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
         byte[] buffer = new byte[8192];
         // The flag is checked before each read, so a cancel takes effect within one 8 KB buffer.
         for (int n; !task.cancelled && (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            done += n;
            // 500000000 ns is half a second.
            if (System.nanoTime() - last >= 500000000L) {
               last = System.nanoTime();
               task.downloader.broadcastProgress(task.url, done, total);
            }
         }
         // A cancel that arrives during the final read still counts as incomplete, so the partial
         // file is deleted.
         complete = !task.cancelled;
      } finally {
         connection.disconnect();
         if (!complete) {
            file.delete();
         }
      }
      if (complete) {
         // A final report after success gives the full count, which the throttling above may have
         // skipped.
         task.downloader.broadcastProgress(task.url, done, total);
      }
   }
}
