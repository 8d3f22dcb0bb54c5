/*
 * The listener is called once, on the main thread.
 */
package com.mivorio.dev86290.app251874;

import android.os.AsyncTask;

import java.io.File;

/** Deletes the given files off the main thread, then tells the listener whether all went. */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
   private final ResultListener listener;

   FileDeleteTask(ResultListener listener) {
      this.listener = listener;
   }

   @Override
   protected Boolean doInBackground(String... paths) {
      boolean deleted = true;
      for (String path : paths) {
         // Using &= keeps deleting after a failure, so every path is tried; a single missing or
         // undeletable file makes the result false.
         deleted &= new File(path).delete();
      }
      return deleted;
   }

   @Override
   protected void onPostExecute(Boolean deleted) {
      this.listener.onResult(deleted);
   }
}
