/*
 * AsyncTask that reads track tags from the file region an AssetFileDescriptor describes and gives
 * the resulting TrackMetadata to a listener when it finishes. doInBackground passes its first
 * argument to retrieveMetadata, which opens a MediaMetadataRetriever on that descriptor and reads
 * the tags through readTags. A null descriptor or a runtime failure yields TrackMetadata.empty()
 * instead. Cancelling drops the listener so that no result is delivered.
 */
package com.mivorio.dev86290.app251874;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataRetrieverTask extends AsyncTask implements Cancellable {
   private TrackMetadataListener listener;

   public MetadataRetrieverTask(TrackMetadataListener listener) {
      this.listener = listener;
   }

   private static TrackMetadata retrieveMetadata(AssetFileDescriptor... descriptors) {
      try {
         // A null descriptor skips the retriever and returns TrackMetadata.empty().
         if(descriptors[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
               AssetFileDescriptor descriptor = descriptors[0];
               // Offset and length limit reading to the descriptor's region, such as one entry
               // inside a larger file.
               retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
               return readTags(retriever);
            } catch (IllegalArgumentException e) {
               // IllegalArgumentException is caught before RuntimeException because it is a
               // subclass. Either way the stack trace is printed and empty metadata is returned.
               e.printStackTrace();
            } catch (RuntimeException e) {
               e.printStackTrace();
            } finally {
               // release runs on every path, including after the successful return above.
               retriever.release();
            }
         }

         return TrackMetadata.empty();
      } catch (Throwable thrown) {
         // Any other throwable, such as an Error, is rethrown unchanged.
         throw sneakyThrow(thrown);
      }
   }

   /** The tags of the retriever's data source; StreamTrackInfoTask reads remote files with it too. */
   static TrackMetadata readTags(MediaMetadataRetriever retriever) {
      // Artist falls back to the album-artist tag when the artist tag is null. Every other tag is
      // passed on as its raw string or null.
      return new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // Only the first execute argument is used, and it must be an AssetFileDescriptor or null.
      AssetFileDescriptor[] descriptors = { (AssetFileDescriptor)params[0] };
      return retrieveMetadata(descriptors);
   }

   @Override
   protected final void onCancelled() {
      // Dropping the listener releases it as soon as the task is cancelled.
      this.listener = null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      TrackMetadata metadata = (TrackMetadata)result;
      // A cancelled task or a cleared listener sends nothing.
      if(!this.isCancelled() && this.listener != null) {
         this.listener.onMetadata(metadata);
      }

   }

   // Rethrows any throwable without declaring checked exceptions
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so no throws clause is needed. The
      // erased cast lets the original throwable, checked or not, propagate unchanged. The
      // RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T)thrown;
   }
}
