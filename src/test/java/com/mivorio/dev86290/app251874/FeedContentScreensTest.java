/*
 * Tests the photo viewer and the classic content pager against entries inserted through
 * RSSFeedProvider, whose media links point at a local server serving a 64×48 PNG. setUp registers
 * the provider and inserts four entries, and tearDown stops the server. The photo test waits for
 * the image to load, checks the options menu, then double-taps through the FeedViewsTest helpers
 * to zoom. The pager test checks which page an entry opens on, what HTML its WebView receives, and
 * how LinkWebViewClient routes tel, mailto and followed links.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FeedContentScreensTest {
   HttpServer server;

   @Before
   public void setUp() throws Exception {
      // A blank image suffices; only its size is checked, as an intrinsic width of 64.
      BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/photo.png", ex -> {
         ex.sendResponseHeaders(200, png.size());
         ex.getResponseBody().write(png.toByteArray());
         // Closing the exchange ends the response once the body is written.
         ex.close();
      });
      server.start();
      Robolectric.setupContentProvider(RSSFeedProvider.class, RSSFeedProvider.AUTHORITY);
      // Entries 1-3 of channel 7, newest first, as RssService leaves them; entry 4, the newest, is another channel's.
      for (int id = 1; id <= 4; id++) {
         ContentValues v = new ContentValues();
         // Entry 4 belongs to channel 8, so channel 7 holds entries 1 to 3.
         v.put("channel_id", id == 4 ? 8 : 7);
         v.put("title", "Photo " + id);
         v.put("link", "https://example.com/" + id);
         // Only entry 2 has content; the others leave it null.
         v.put("content", id == 2 ? "<p>Second</p>" : null);
         // The day is 5 minus id mod 4: entries 1, 2 and 3 get days 04, 03 and 02, and entry 4
         // gets 05, the newest.
         v.put("pubdate", "2024-01-0" + (5 - id % 4) + " 10:00:00.000");
         v.put("media_link", "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png");
         RuntimeEnvironment.getApplication().getContentResolver().insert(EntriesContract.CONTENT_URI, v);
      }
   }

   @After
   public void tearDown() { server.stop(0); }

   static Intent entryIntent(int id) {
      return new Intent().setData(ContentUris.withAppendedId(EntriesContract.CONTENT_URI, id));
   }

   @Test
   public void photoViewerLoadsTheEntryPhotoAndDoubleTapZoomsIt() throws Exception {
      Intent intent = entryIntent(2).putExtra("PHOTO_TEXT", true).putExtra("PHOTO_WALLPAPER", true);
      RSSPhotoContentActivity activity = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
      assertEquals("Photo 2", ((TextView) activity.findViewById(R.id.photo_text)).getText().toString());
      ImageViewTouch photo = (ImageViewTouch) activity.findViewById(R.id.photo);
      // The photo loads off the main thread, so the loop polls up to 500 times, about 5 s, idling
      // the looper each round.
      for (int i = 0; i < 500 && photo.getDrawable() == null; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
      assertEquals(64, photo.getDrawable().getIntrinsicWidth());
      MenuBuilder menu = new MenuBuilder(activity);
      activity.onCreateOptionsMenu(menu);
      assertEquals(1, menu.size()); // PHOTO_WALLPAPER without PHOTO_DOWNLOAD
      assertEquals(activity.getString(R.string.photo_set_wallpaper), menu.getItem(0).getTitle().toString());
      long t = SystemClock.uptimeMillis();
      int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
      // The four events form two taps, with times derived as t + (i/2)*100 and t + i*50; the
      // animations are then run for 250 ms so the double-tap zoom finishes.
      for (int i = 0; i < 4; i++)
         FeedViewsTest.touch(photo, t + (i / 2) * 100, t + i * 50, actions[i], 100);
      FeedViewsTest.runAnimations(250);
      assertTrue(photo.getScale() > 2);
   }

   @Test
   public void contentPagerShowsTheEntryAndLinksAreRouted() {
      Activity activity = Robolectric.buildActivity(RSSClassicContentActivity.class, entryIntent(2)).setup().get();
      ShadowLooper.idleMainLooper();
      ViewPager pager = (ViewPager) activity.findViewById(R.id.content_pager);
      // Entry 2 is second in channel 7's newest-first order, so the pager opens at index 1.
      assertEquals(1, pager.getCurrentItem());
      RSSContentFragment page = (RSSContentFragment) pager.getAdapter().instantiateItem(pager, 1);
      WebView web = (WebView) page.getView().findViewById(R.id.content_webview);
      ShadowWebView.LoadDataWithBaseURL shown = shadowOf(web).getLastLoadDataWithBaseURL();
      // The entry's link is the base URL, and the data holds both its title and its content.
      assertEquals("https://example.com/2", shown.baseUrl);
      assertTrue(shown.data.contains("Photo 2") && shown.data.contains("<p>Second</p>"));

      LinkWebViewClient client = new LinkWebViewClient(page);
      client.onPageStarted(web, "https://example.com/2", null);
      assertEquals(View.VISIBLE, page.getView().findViewById(R.id.content_progress).getVisibility());
      client.onPageFinished(web, "https://example.com/2");
      assertEquals(View.GONE, page.getView().findViewById(R.id.content_progress).getVisibility());
      // A tel link is handled outside the WebView by a dial intent; a mailto link goes out with
      // its URI as the data.
      assertTrue(client.shouldOverrideUrlLoading(web, "tel:555"));
      assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
      client.shouldOverrideUrlLoading(web, "mailto:a@example.com");
      assertEquals("mailto:a@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
      client.shouldOverrideUrlLoading(web, "https://example.com/redirect"); // not tapped: stays inside
      assertEquals("https://example.com/redirect", shadowOf(web).getLastLoadedUrl());
      // Marking an anchor as the hit-test result makes the next URL count as a tapped link.
      shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));
      client.shouldOverrideUrlLoading(web, "https://example.com/tapped"); // tapped: to the browser
      assertEquals("https://example.com/tapped", shadowOf(activity).getNextStartedActivity().getDataString());

      // Entry 1 has no content and OPEN_LINK asks for the link: the page loads it.
      Activity linkActivity = Robolectric.buildActivity(RSSClassicContentActivity.class, entryIntent(1).putExtra("OPEN_LINK", true)).setup().get();
      ViewPager linkPager = (ViewPager) linkActivity.findViewById(R.id.content_pager);
      View linkPage = ((RSSContentFragment) linkPager.getAdapter().instantiateItem(linkPager, 0)).getView();
      // Entry 1 is the first page of its pager, and its WebView loads the entry's link directly.
      assertEquals("https://example.com/1", shadowOf((WebView) linkPage.findViewById(R.id.content_webview)).getLastLoadedUrl());
   }
}
