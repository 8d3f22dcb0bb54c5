/*
 * HttpUtils.saveToFile reads cancelled before every buffer read and reports progress under url.
 */
package com.mivorio.dev86290.app251874;

/** One running download of FileDownloader: where progress goes, and its cancel flag. */
final class DownloadTask {
   final FileDownloader downloader;
   final String url;
   /**
    * Declared volatile so that a cancel set on another thread is seen by the copying thread.
    */
   volatile boolean cancelled;

   DownloadTask(FileDownloader downloader, String url) {
      this.downloader = downloader;
      this.url = url;
   }
}
