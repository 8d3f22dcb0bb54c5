/*
 * Runs the Flickr3218 photo grid against a local server that serves a two-item RSS feed whose
 * thumbnails all point at one generated PNG. The activity asks for a refresh by starting
 * RssService. runRefresh() takes that intent, checks it, redirects it to the local feed and runs
 * the service synchronously, and idle() then gives image loading both looper time and real time.
 * The tests cover the grid and its thumbnails, menu and stale-date refreshes, a layout pass before
 * the grid has width, the shared image queue, and tap and long-press actions.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedScreenTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private HttpServer server;
   private String base;

   @Before
   public void serve() throws Exception {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      // Encodes a real 30 x 20 PNG once and returns it for every /t.png request, so the thumbnails
      // decode as bitmaps.
      ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      // Every path other than /t.png gets the feed; base is read when a request arrives, after it
      // has been set below.
      server.createContext("/", ex -> {
         StringBuilder items = new StringBuilder();
         for (int i = 1; i <= 2; i++)
            items.append(String.format("<item><title>Photo %d</title><link>http://site/%d</link><guid>%2$d</guid>"
                  + "<pubDate>Tue, 02 Jan 2024 10:00:0%2$d +0000</pubDate><media:thumbnail url=\"%s/t.png\"/></item>", i, i, base));
         byte[] body = ex.getRequestURI().getPath().equals("/t.png") ? png.toByteArray()
               : ("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                     + "<title>Photos</title><link>http://site/</link>" + items + "</channel></rss>").getBytes();
         ex.sendResponseHeaders(200, body.length);
         ex.getResponseBody().write(body);
         ex.close();
      });
      server.start();
      base = "http://127.0.0.1:" + server.getAddress().getPort();
   }

   @After
   public void stop() { server.stop(0); }

   static void idle(int ms) throws InterruptedException {
      // Each 10 ms step advances the main looper and also sleeps, so background image threads get
      // real time to deliver.
      for (int i = 0; i < ms / 10; i++) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10); }
   }

   /** The refresh the screen asked for, checked and run by RssService against the local feed. */
   private long runRefresh() throws Exception {
      // The screen's request is the next started service, which Robolectric records but does not
      // run.
      Intent refresh = shadowOf(app).getNextStartedService();
      assertEquals(RssService.class.getName(), refresh.getComponent().getClassName());
      assertEquals(app.getString(R.string.Flickr3218_rss_feed_url), refresh.getStringExtra("URL"));
      assertTrue(refresh.getBooleanExtra("MEDIA_SUPPORT", false) && refresh.getBooleanExtra("FLICKR_ACTIVITY", false));
      // Only the URL changes; the channel id and flags stay as the screen set them.
      refresh.putExtra("URL", base + "/feed");
      Robolectric.buildService(RssService.class, refresh).create().get().onHandleIntent(refresh);
      // Returns -1 if the screen set no channel id.
      return refresh.getLongExtra("CHANNEL_ID", -1);
   }

   private Flickr3218 openWithFeed() throws Exception {
      Flickr3218 activity = Robolectric.buildActivity(Flickr3218.class).setup().visible().get();
      runRefresh();
      // 300 ms of looper and real time lets both thumbnails arrive before the caller asserts.
      idle(300);
      return activity;
   }

   @Test
   public void gridShowsTheStoredFeedWithItsThumbnailsAndRefreshesWhenAskedOrStale() throws Exception {
      Flickr3218 activity = openWithFeed();
      GridView grid = (GridView) activity.findViewById(R.id.gridview);
      assertEquals(2, grid.getChildCount());
      for (int i = 0; i < 2; i++)
         assertTrue(((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);

      MenuBuilder menu = new MenuBuilder(activity);
      activity.onCreateOptionsMenu(menu);
      MenuItem refresh = menu.findItem(R.id.refresh);
      // Choosing refresh starts a new RssService request and replaces the item with a progress
      // view.
      activity.onOptionsItemSelected(refresh);
      assertNotNull(refresh.getActionView()); // spinning until FEED_PROCESSED
      // Runs the request the menu started; the FEED_PROCESSED broadcast it sends clears the
      // progress view once the looper runs.
      long channel = runRefresh();
      ShadowLooper.idleMainLooper();
      assertNull(refresh.getActionView());
      Robolectric.buildActivity(Flickr3218.class).setup(); // same channel, just refreshed: not stale
      assertNull(shadowOf(app).getNextStartedService());
      // Backdates the channel's stored refresh time, so the next screen sees the channel as stale
      // and requests a refresh.
      app.getSharedPreferences("com.mivorio.dev86290.app251874.RssRefreshDates", 0).edit()
            .putString(String.valueOf(channel), "2000-01-01 00:00:00.000").commit();
      Robolectric.buildActivity(Flickr3218.class).setup();
      runRefresh();
   }

   @Test
   public void aLayoutPassBeforeTheGridHasWidthLeavesTheAdapterForTheNextAndScreensShareOneImageQueue() throws Exception {
      ActivityController<Flickr3218> controller = Robolectric.buildActivity(Flickr3218.class).create();
      GridView grid = (GridView) controller.get().findViewById(R.id.gridview);
      // Fires a global layout while the grid is still 0 px wide.
      grid.getViewTreeObserver().dispatchOnGlobalLayout(); // not yet visible: 0 px wide
      controller.start().resume().visible();
      runRefresh();
      idle(300);
      // Both items appear, so the adapter was set on a later layout pass after the grid got its
      // width.
      assertEquals(2, grid.getChildCount());
      // Counts Volley's network dispatcher threads in the JVM.
      long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
      Robolectric.buildActivity(Flickr3218.class).setup();
      // Opening a second screen adds no dispatchers, so both screens share one request queue.
      assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
   }

   @Test
   public void tapOpensThePhotoViewerAndLongPressOffersEachLinkAction() throws Exception {
      Flickr3218 activity = openWithFeed();
      GridView grid = (GridView) activity.findViewById(R.id.gridview);
      // Position 1 is the older item, Photo 1.
      grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
      Intent photo = shadowOf(activity).getNextStartedActivity();
      // The viewer is opened on the entry's content URI with the row id appended.
      assertEquals(ContentUris.withAppendedId(EntriesContract.CONTENT_URI, grid.getItemIdAtPosition(1)), photo.getData());
      TextView text = (TextView) Robolectric.buildActivity(RSSPhotoContentActivity.class, photo).setup().get().findViewById(R.id.photo_text);
      assertEquals("Photo 1", text.getText().toString()); // newest first; PHOTO_TEXT from Flickr3218's extras

      // The long-press choices in dialog order are the photo viewer, the classic viewer, and
      // opening the link elsewhere, which has no component.
      String[] expected = {RSSPhotoContentActivity.class.getName(), RSSClassicContentActivity.class.getName(), null};
      for (int i = 0; i < 3; i++) {
         grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
         shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
         Intent started = shadowOf(activity).getNextStartedActivity();
         // An implicit intent has no component, so it is compared as null.
         assertEquals(expected[i], started.getComponent() == null ? null : started.getComponent().getClassName());
         assertEquals(i == 2 ? "http://site/2" : ContentUris.withAppendedId(EntriesContract.CONTENT_URI, grid.getItemIdAtPosition(0)).toString(),
               started.getDataString());
         // Only the classic viewer is told to open the link.
         assertEquals(i == 1, started.getBooleanExtra("OPEN_LINK", false));
      }
   }
}
