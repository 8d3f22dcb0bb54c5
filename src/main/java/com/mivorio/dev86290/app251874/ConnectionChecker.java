/*
 * Compares a connection's host, path, bare mime type and resolved IP address against a single
 * list, using exact string equality. The cheap checks run first; a DNS lookup happens only when
 * none of them match.
 */
package com.mivorio.dev86290.app251874;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;

/** Tells whether a connection's host, address, content type or path is on a block list. */
final class ConnectionChecker {
   private ConnectionChecker() {
   }

   static boolean check(URLConnection connection, List<String> entries) {
      URL url = connection.getURL();
      String type = connection.getContentType();
      if (entries.contains(url.getHost()) || entries.contains(url.getPath())
            || (type != null && entries.contains(type.split(";")[0].trim()))) {
         return true;
      }
      try {
         return entries.contains(InetAddress.getByName(url.getHost()).getHostAddress());
      } catch (UnknownHostException e) {
         // A host that cannot be resolved counts as not listed.
         return false;
      }
   }
}
