/*
 * Runs the three track-info AsyncTasks under Robolectric and checks what each one hands to its
 * callback. Every task gets a lambda that stores its result in got. await blocks on the task,
 * accepts cancellation, idles the main looper so the callback runs, then returns got and clears
 * it. RemoteTrackInfoTask reads a stream's status page from a local HTTP server, and the two
 * retriever tasks read tags through the retriever shadow. Failures give the shared empty instance,
 * and a cancelled task calls back with nothing.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
   /**
    * Single slot the callbacks write into; it is cleared after each read, so a callback that never
    * runs shows up as null.
    */
   private final Object[] got = new Object[1];

   private Object await(AsyncTask<?, ?, ?> task) throws Exception {
      try {
         // get throws CancellationException for a task cancelled before execute; that case is
         // expected, and the empty slot shows no result arrived.
         task.get(10, TimeUnit.SECONDS);
      } catch (CancellationException expected) {
      }
      // Idling runs the delivery on the main thread, which is when the callback fills got.
      ShadowLooper.idleMainLooper();
      Object result = got[0];
      got[0] = null;
      return result;
   }

   @Test
   public void remoteTaskReadsTheStatusPageOrGivesEmpty() throws Exception {
      // Held in an array so the handler reads the current page, which is swapped later. The fields
      // map in order to listeners 5, status 1, peak 20, limit 100, an unchecked 12, bitrate 128
      // and the title, with &amp; decoded and the commas inside the title kept.
      final String[] page = {"<html><body>5,1,20,100,12,128,Band &amp; Co - Song, live</body></html>"};
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/7.html", exchange -> {
         byte[] body = page[0].getBytes(StandardCharsets.ISO_8859_1);
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
      try {
         StreamMetadata m = (StreamMetadata) await(new RemoteTrackInfoTask(s -> got[0] = s).execute(stream));
         assertEquals(5, m.getListeners());
         assertEquals(1, m.getStatus());
         assertEquals(20, m.getPeakListeners());
         assertEquals(100, m.getListenerLimit());
         assertEquals(128, m.getBitrate());
         assertEquals("Band & Co - Song, live", m.getStreamTitle());

         page[0] = "<html><body>Server busy</body></html>";
         // A page without the comma list gives exactly StreamMetadata.empty(), the same instance.
         assertSame(StreamMetadata.empty(), await(new RemoteTrackInfoTask(s -> got[0] = s).execute(stream)));
      } finally {
         server.stop(0);
      }
      RemoteTrackInfoTask cancelled = new RemoteTrackInfoTask(s -> got[0] = s);
      // Cancelled before execute, so it never delivers a result and got stays null.
      cancelled.cancel(false);
      assertNull(await(cancelled.execute(stream)));
   }

   @Test
   public void retrieverTasksReadFileTagsOrGiveEmpty() throws Exception {
      String url = "http://127.0.0.1/episode.mp3";
      ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Host");
      ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
      // Only ALBUMARTIST is registered for this URL, yet getArtist returns it, so that tag is read
      // as the artist.
      TrackMetadata m = (TrackMetadata) await(new StreamTrackInfoTask(t -> got[0] = t).execute(url));
      assertEquals("Host", m.getArtist());
      assertEquals("2012", m.getYear());
      String broken = "http://127.0.0.1/broken.mp3";
      // An exception from the retriever shadow for this source turns into TrackMetadata.empty().
      ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
      assertSame(TrackMetadata.empty(), await(new StreamTrackInfoTask(t -> got[0] = t).execute(broken)));

      File file = File.createTempFile("episode", ".mp3");
      Files.write(file.toPath(), new byte[64]);
      // The asset covers bytes 0 to 64 of a real temp file, and the shadow metadata is keyed by
      // the same descriptor, offset and length.
      AssetFileDescriptor asset = new AssetFileDescriptor(
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
      DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, 64);
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Speaker");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Season 2");
      m = (TrackMetadata) await(new MetadataRetrieverTask(t -> got[0] = t).execute(asset));
      assertEquals("Speaker", m.getArtist());
      assertEquals("Season 2", m.getAlbum());
      MetadataRetrieverTask cancelled = new MetadataRetrieverTask(t -> got[0] = t);
      cancelled.cancel(false);
      assertNull(await(cancelled.execute(asset)));
   }
}
