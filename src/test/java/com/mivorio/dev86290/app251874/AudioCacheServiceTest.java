/*
 * Tests AudioCacheService against a local HTTP server that counts requests and serves 20000 zero
 * bytes in two 10000-byte halves. For paths starting with /slow, the server holds back the second
 * half until a latch is released. Robolectric only records the services the cache starts, so
 * runStarted replays them by hand through the downloader, saver or loader, and sent filters the
 * broadcasts they leave by action. waitFor polls for states reached on other threads. setUp builds
 * a fresh service for each test, and tearDown releases the latch before stopping the server so no
 * handler stays blocked.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
   /**
    * Prefix shared by the broadcast actions and extra names; sent and the extra lookups prepend
    * it.
    */
   private static final String P = "com.mivorio.dev86290.app251874.";
   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * Counts every request the server receives, so a test can prove a cached URL was not fetched
    * again.
    */
   private final AtomicInteger hits = new AtomicInteger();
   /**
    * Gates the second half of /slow responses; it is counted down by the cancel test or by
    * tearDown.
    */
   private final CountDownLatch release = new CountDownLatch(1);
   private HttpServer server;
   private String base;
   private AudioCacheService svc;

   @Before
   public void setUp() throws Exception {
      // Port 0 lets the system pick a free port; base is built from the port actually bound.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      // A pooled executor keeps one handler blocked on the latch from holding up other requests.
      server.setExecutor(Executors.newCachedThreadPool());
      server.createContext("/", ex -> {
         hits.incrementAndGet();
         boolean slow = ex.getRequestURI().getPath().startsWith("/slow");
         // The type depends only on the path suffix, so /ep1.mp3 is served as audio/mpeg and /page
         // as HTML, which the refused-download test relies on.
         ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().endsWith(".mp3") ? "audio/mpeg" : "text/html; charset=utf-8");
         // The declared length of 20000 matches the two writes, so a finished download is exactly
         // 20000 bytes long.
         ex.sendResponseHeaders(200, 20000);
         try (OutputStream out = ex.getResponseBody()) {
            out.write(new byte[10000]);
            out.flush();
            // Pausing after the first 10000 bytes keeps a /slow download in DOWNLOADING long
            // enough for it to be cancelled.
            if (slow) release.await();
            out.write(new byte[10000]);
         } catch (InterruptedException e) {
            // Restores the interrupt flag; the second half is then never written.
            Thread.currentThread().interrupt();
         }
      });
      server.start();
      base = "http://127.0.0.1:" + server.getAddress().getPort();
      NetworkState.init(app);
      svc = Robolectric.buildService(AudioCacheService.class).create().get();
   }

   @After
   public void tearDown() {
      // Counting down first frees any handler still waiting mid-response before the server stops.
      release.countDown();
      server.stop(0);
   }

   /** Runs every started downloader, saver and loader in order, delivering their broadcasts. */
   private void runStarted() {
      // After each handled intent the loop idles the main looper and pulls the next one, so
      // services started while handling are run too, and each broadcast is delivered before the
      // next service runs. Any class that is neither a downloader nor a saver is treated as the
      // loader, and onHandleIntent runs synchronously on the test thread.
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
         String name = i.getComponent().getClassName();
         if (name.endsWith("FileDownloader")) Robolectric.buildService(FileDownloader.class).get().onHandleIntent(i);
         else if (name.endsWith("Saver")) Robolectric.buildService(AudioCacheSaver.class).get().onHandleIntent(i);
         else Robolectric.buildService(AudioCacheLoader.class).get().onHandleIntent(i);
      }
   }

   private List<Intent> sent(String action) {
      List<Intent> out = new ArrayList<>();
      // Scans every broadcast recorded so far, in the order sent; an empty list means none
      // matched.
      for (Intent i : shadowOf(app).getBroadcastIntents()) if ((P + action).equals(i.getAction())) out.add(i);
      return out;
   }

   private static void waitFor(BooleanSupplier done) throws InterruptedException {
      // Polls at most 250 times at 20 ms (about 5 s), idling the main looper so posted callbacks
      // run; the final assert fails the test if the state never arrived.
      for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertTrue(done.getAsBoolean());
   }

   @Test
   public void downloadFetchesOnceThenAnswersFromTheCache() {
      String url = base + "/ep1.mp3";
      List<CacheStatus> seen = new ArrayList<>();
      svc.setListener((key, status) -> seen.add(status));
      // The third argument comes back as the AUTOPLAY extra on the DOWNLOADED broadcast.
      assertTrue(svc.download(url, false, true));
      runStarted();
      assertEquals(List.of(CacheStatus.QUEUED, CacheStatus.DOWNLOADING, CacheStatus.DOWNLOADED), seen);
      assertTrue(svc.isCached(url));
      assertEquals(20000, new File(svc.getFilePath(url)).length());
      Intent done = sent("AudioCache.broadcast.DOWNLOADED").get(0);
      assertEquals(svc.getFilePath(url), done.getStringExtra(P + "extra.TO_PATH"));
      assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
      // The first PROGRESS broadcast already carries the full 20000 bytes.
      assertEquals(20000, sent("FileDownloader.broadcast.PROGRESS").get(0).getLongExtra(P + "extra.PROGRESS_BYTES", 0));

      // A second request for a cached URL still returns true, but it starts no service and only
      // broadcasts ALREADY_IN_CACHE, so hits stays at 1.
      assertTrue(svc.download(url, false, false));
      assertNull(shadowOf(app).getNextStartedService());
      assertEquals(1, sent("AudioCache.broadcast.ALREADY_IN_CACHE").size());
      assertEquals(1, hits.get());
   }

   @Test
   public void refusedUnreachableAndOfflineDownloadsFail() {
      // The page is served as HTML, and port 1 on loopback is the target for the unreachable case.
      String page = base + "/page", down = "http://127.0.0.1:1/ep.mp3";
      svc.download(page, false, false);
      svc.download(down, false, false);
      runStarted();
      assertEquals(CacheStatus.ERROR, svc.getStatus(page));
      assertEquals(CacheStatus.ERROR, svc.getStatus(down));
      assertFalse(new File(svc.getFilePath(page)).exists());
      assertTrue(sent("AudioCache.broadcast.DOWNLOADED").isEmpty());
      assertNotNull(sent("AudioCache.broadcast.ERROR").get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));

      // With no active network, download refuses at once with false and creates no entry, so the
      // status stays NONE.
      shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
      assertFalse(svc.download(base + "/ep2.mp3", false, false));
      assertEquals(CacheStatus.NONE, svc.getStatus(base + "/ep2.mp3"));
   }

   @Test
   public void cancelStopsARunningDownload() throws Exception {
      String url = base + "/slow.mp3";
      svc.download(url, false, false);
      // Started through onStartCommand rather than runStarted, so the transfer proceeds while the
      // test thread waits on it.
      ServiceController<FileDownloader> downloader =
            Robolectric.buildService(FileDownloader.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
      waitFor(() -> svc.getStatus(url) == CacheStatus.DOWNLOADING);
      // The cancel is delivered to the same downloader as a second intent with start id 2.
      svc.cancelDownload(url);
      downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
      ShadowLooper.idleMainLooper();
      assertEquals(CacheStatus.CANCELLED, svc.getStatus(url));
      // Destroying the downloader and releasing the stalled response lets the transfer end;
      // afterwards two CANCELLED broadcasts are expected, no partial file remains, and the status
      // stays CANCELLED.
      downloader.destroy();
      release.countDown();
      waitFor(() -> sent("FileDownloader.broadcast.CANCELLED").size() == 2);
      assertFalse(new File(svc.getFilePath(url)).exists());
      assertEquals(CacheStatus.CANCELLED, svc.getStatus(url));
   }

   @Test
   public void deleteRemovesTheFileOrReportsWhyNot() throws Exception {
      String url = base + "/ep1.mp3", stuck = base + "/ep2.mp3";
      for (String u : new String[] {url, stuck}) {
         // Marks both URLs as cached without downloading; each file name is the URL itself.
         svc.setFileName(u, u);
         svc.setCached(u, true);
      }
      File file = new File(svc.getFilePath(url));
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), new byte[10]);
      // The stuck entry's path is made a non-empty directory so that deleting it fails.
      assertTrue(new File(svc.getFilePath(stuck), "inside").mkdirs());

      // deleteItem returns true for both; the outcomes arrive later as DELETED and ERROR
      // broadcasts.
      assertTrue(svc.deleteItem(url));
      assertTrue(svc.deleteItem(stuck));
      waitFor(() -> !sent("AudioCache.broadcast.ERROR").isEmpty() && !sent("AudioCache.broadcast.DELETED").isEmpty());
      assertFalse(file.exists());
      assertFalse(svc.isCached(url));
      assertEquals(CacheStatus.READY, svc.getStatus(url));
      assertEquals(url, sent("AudioCache.broadcast.DELETED").get(0).getStringExtra(P + "extra.FROM_URI"));
      // The error text is unable_to_delete_file formatted with the path, and the failed entry
      // stays cached.
      assertEquals(app.getString(R.string.unable_to_delete_file, svc.getFilePath(stuck)),
            sent("AudioCache.broadcast.ERROR").get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));
      assertTrue(svc.isCached(stuck));
   }

   @Test
   public void switchingFilesSavesTheMapThenLoadsTheNext() {
      String url = base + "/ep1.mp3";
      // Each queueRequest names a map file; the started loader and saver switch the cache map to
      // that file.
      svc.queueRequest("Podcast4503_cache.dat");
      runStarted();
      svc.update(url, 1234, CacheStatus.PAUSED);
      svc.setFileName(url, url);
      svc.setCached(url, true);
      // Switching files must save the current map before loading the next, so url is absent from
      // Other's map and returns when Podcast4503 is loaded again.
      svc.queueRequest("Other_cache.dat");
      runStarted();
      assertFalse(svc.contains(url));
      svc.queueRequest("Podcast4503_cache.dat");
      runStarted();

      List<String> order = new ArrayList<>();
      for (Intent i : shadowOf(app).getBroadcastIntents()) {
         // Keeps the action name after its last dot, followed by the FILENAME extra, e.g. "SAVED
         // Other_cache.dat".
         if (i.getAction().matches(".*AudioCache.broadcast.(SAVED|LOADED)")) order.add(i.getAction().replaceAll(".*\\.", "") + " " + i.getStringExtra(P + "extra.FILENAME"));
      }
      assertEquals(List.of("LOADED Podcast4503_cache.dat", "SAVED Podcast4503_cache.dat", "LOADED Other_cache.dat",
            "SAVED Other_cache.dat", "LOADED Podcast4503_cache.dat"), order);

      // A parcel round trip of the reloaded map must keep the same progress, status, cached flag
      // and file path as the live service.
      Parcel parcel = Parcel.obtain();
      ((AudioCacheMap) svc.cache).writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      CacheStore copy = (CacheStore) AudioCacheMap.CREATOR.createFromParcel(parcel);
      for (CacheStore map : new CacheStore[] {svc, copy}) {
         assertEquals(1234, map.getProgress(url));
         assertEquals(CacheStatus.PAUSED, map.getStatus(url));
         assertTrue(map.isCached(url));
         assertTrue(map.getFilePath(url).endsWith("ep1.mp3"));
      }
   }
}
