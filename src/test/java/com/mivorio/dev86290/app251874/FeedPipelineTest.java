/*
 * Exercises the feed pipeline end to end against a local HTTP server. serve() starts a server on a
 * free loopback port and registers RSSFeedProvider, page() sets the bodies the server returns,
 * refresh() runs RssService synchronously for one URL and channel, and rows() reads back what
 * landed in the provider. serve() must run before url() or refresh(), because every URL is built
 * from the port the server was given. The tests check parsing of RSS, Atom and RDF, update and
 * removal by guid, error toasts, thumbnail caching and the database upgrade, and the server is
 * stopped after each test.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedPipelineTest {
   /**
    * Channel template whose single %s takes the concatenated item elements.
    */
   private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
         + "<channel><title>Photos</title><link>http://site/photos</link>%s</channel></rss>";
   /**
    * Item template whose ordinary arguments are the title, the link suffix and extra elements. The
    * %2$s references reuse the link suffix as the guid and as the last digit of the pubDate
    * seconds, so item 1 gets guid "1" and time 10:00:01. The trailing %s still takes the third
    * argument, because indexed references do not advance the ordinary index.
    */
   private static final String ITEM = "<item><title>%s</title><link>http://site/%s</link><guid>%2$s</guid>"
         + "<pubDate>Tue, 02 Jan 2024 10:00:0%2$s +0000</pubDate>%s</item>";
   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * Maps a request path to its response body; it is concurrent because the server's handler
    * thread reads it while the test thread writes it.
    */
   private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
   /**
    * Counts every request, redirects included, so a test can prove a resource was fetched only
    * once.
    */
   private final AtomicInteger hits = new AtomicInteger();
   private HttpServer server;

   private void serve() throws Exception {
      // Port 0 lets the system pick a free port, and url() reads the chosen port back.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", ex -> {
         hits.incrementAndGet();
         // A path under /moved/ answers 301 to the same path without that prefix; for example,
         // /moved/rss redirects to /rss on this server.
         if (ex.getRequestURI().getPath().startsWith("/moved/")) {
            ex.getResponseHeaders().add("Location", url(ex.getRequestURI().getPath().substring(6)));
            ex.sendResponseHeaders(301, -1);
            ex.close();
            return;
         }
         byte[] body = pages.get(ex.getRequestURI().getPath());
         // Paths starting with /gz are served gzip-compressed with a Content-Encoding header, so
         // the client must decompress before parsing.
         if (ex.getRequestURI().getPath().startsWith("/gz")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) { gz.write(body); }
            body = zipped.toByteArray();
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
         }
         ex.sendResponseHeaders(200, body.length);
         ex.getResponseBody().write(body);
         ex.close();
      });
      server.start();
      // Registers the provider under its authority so the service's writes and the resolver
      // queries in rows() both reach it.
      Robolectric.setupContentProvider(RSSFeedProvider.class, RSSFeedProvider.AUTHORITY);
   }

   @After
   public void stop() {
      // Tests that never call serve() leave server null.
      if (server != null) server.stop(0);
   }

   private String url(String path) {
      return "http://127.0.0.1:" + server.getAddress().getPort() + path;
   }

   private void page(String path, String xml) {
      pages.put(path, xml.getBytes(StandardCharsets.UTF_8));
   }

   private void refresh(String url, long channel, boolean flickr, boolean remove) {
      // These are the extras the service reads: the channel to write into, the feed URL, and the
      // media, Flickr and removal switches.
      Intent intent = new Intent().putExtra("CHANNEL_ID", channel).putExtra("URL", url).putExtra("MEDIA_SUPPORT", true)
            .putExtra("FLICKR_ACTIVITY", flickr).putExtra("REMOVE_ITEMS_NOT_IN_FEED", remove);
      // onHandleIntent is called directly on the test thread, so the whole fetch, parse and store
      // finishes before the next line.
      Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
      // Runs work the service posted to the main thread, such as toasts, before the caller
      // asserts.
      ShadowLooper.idleMainLooper();
   }

   /**
    * Returns one string per row, with columns joined by "|" and rows ordered by _id; columns is a
    * comma-separated projection.
    */
   private List<String> rows(Uri uri, long id, String columns) {
      List<String> rows = new ArrayList<>();
      try (Cursor c = app.getContentResolver().query(uri, columns.split(","),
            uri.equals(ChannelsContract.CONTENT_URI) ? "_id=?" : "channel_id=?", new String[] {String.valueOf(id)}, "_id")) {
         while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // A null column becomes the text "null" because StringBuilder appends it that way, so
            // expected rows spell out absent fields as null.
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
            rows.add(row.toString());
         }
      }
      return rows;
   }

   @Test
   public void rssAtomAndRdfFeedsEndAsEntriesWithTheirFields() throws Exception {
      serve();
      page("/rss", String.format(RSS, String.format(ITEM, "Bridge", 1,
            "<media:content url=\"http://site/1.jpg\"/><media:thumbnail url=\"http://site/1s.jpg\"/>")
            + String.format(ITEM, "Tower", 2, "<description><![CDATA[<img src=\"http://site/2s.jpg\">]]></description>"
            + "<enclosure url=\"http://site/2.jpg\" type=\"image/jpeg\"/>")));
      // The Atom body starts with a newline, a space and a byte-order mark before the XML
      // declaration, and it is served gzipped, so the parser must tolerate both.
      page("/gz/atom", "\n \uFEFF<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title>"
            + "<link rel=\"self\" href=\"http://site/atom\"/><link href=\"http://site/\"/><entry><title>Post</title>"
            + "<link rel=\"alternate\" href=\"http://site/post\"/><id>urn:1</id><updated>2024-01-03T10:00:00Z</updated>"
            + "<summary type=\"html\">&lt;b&gt;Short&lt;/b&gt; text</summary><author><name>Ann</name></author></entry></feed>");
      page("/rdf", "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" "
            + "xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel rdf:about=\"http://site/rdf\">"
            + "<title>News</title><link>http://site/news</link></channel><item rdf:about=\"http://site/n1\"><title>First</title>"
            + "<link>http://site/n1</link><description>One &amp; two</description><dc:date>2024-01-04T10:00:00Z</dc:date>"
            + "<dc:creator>Bob</dc:creator></item></rdf:RDF>");
      // Flickr mode is on only for the RSS channel, whose items carry media:content,
      // media:thumbnail, an enclosure and an image inside the HTML description.
      refresh(url("/rss"), 1, true, false);
      refresh(url("/gz/atom"), 2, false, false);
      refresh(url("/rdf"), 3, false, false);

      String columns = "title,link,guid,pubdate,summary,author,thumb,media_link";
      // Thumbnails come from media:thumbnail or from the img inside the description, and media
      // links come from media:content or the enclosure. The date "Tue, 02 Jan 2024 10:00:01 +0000"
      // is stored as "2024-01-02 10:00:01.000".
      assertEquals(List.of("Bridge|http://site/1|1|2024-01-02 10:00:01.000|null|null|http://site/1s.jpg|http://site/1.jpg",
            "Tower|http://site/2|2|2024-01-02 10:00:02.000|null|null|http://site/2s.jpg|http://site/2.jpg"),
            rows(EntriesContract.CONTENT_URI, 1, columns));
      // The Atom entry takes its link from rel="alternate", its guid from id, and its summary with
      // the HTML tags removed; LIST_CONTENT_URI returns the same fields.
      assertEquals(List.of("Post|http://site/post|urn:1|2024-01-03 10:00:00.000|Short text|Ann|null|null"),
            rows(EntriesContract.LIST_CONTENT_URI, 2, columns));
      // The RDF item has no guid, so its link is stored as the guid. The &amp; entity is decoded,
      // and dc:date and dc:creator fill pubdate and author.
      assertEquals(List.of("First|http://site/n1|http://site/n1|2024-01-04 10:00:00.000|One & two|Bob|null|null"),
            rows(EntriesContract.CONTENT_URI, 3, columns));
      // The channel link is the Atom link without rel="self".
      assertEquals(List.of("Blog|http://site/"), rows(ChannelsContract.CONTENT_URI, 2, "title,link"));
      assertEquals(List.of("News|http://site/news"), rows(ChannelsContract.CONTENT_URI, 3, "title,link"));

      List<String> broadcasts = new ArrayList<>();
      // The regex is greedy, so it strips the action up to its last dot and leaves the short name,
      // such as FEED_STARTING.
      for (Intent i : shadowOf(app).getBroadcastIntents()) broadcasts.add(i.getAction().replaceAll(".*\\.", "") + " " + i.getStringExtra("URL"));
      assertEquals(List.of("FEED_STARTING " + url("/rss"), "FEED_PROCESSED " + url("/rss")), broadcasts.subList(0, 2));
      // Six broadcasts arrive in all for the three refreshes; only the first pair is checked by
      // name.
      assertEquals(6, broadcasts.size());
   }

   @Test
   public void refreshFollowsRedirectsUpdatesEntriesByGuidAndRemovesThoseNotInAFeedReadToItsEnd() throws Exception {
      serve();
      // Two items with guids 1 and 2; REMOVE_ITEMS_NOT_IN_FEED is on for every refresh in this
      // test.
      page("/rss", String.format(RSS, String.format(ITEM, "Old", 1, "") + String.format(ITEM, "Gone", 2, "")));
      refresh(url("/rss"), 1, false, true);
      assertEquals(List.of("Old", "Gone"), rows(EntriesContract.CONTENT_URI, 1, "title"));
      // A short pause so the next refresh runs at a later clock time than the previous one.
      Thread.sleep(5);
      // Guid 1 returns with a new title and guid 2 is absent, so guid 1 ends as one row titled New
      // and the Gone row is deleted.
      page("/rss", String.format(RSS, String.format(ITEM, "New", 1, "")));
      refresh(url("/rss"), 1, false, true);
      assertEquals(List.of("New|http://site/1"), rows(EntriesContract.CONTENT_URI, 1, "title,link"));
      Thread.sleep(5);
      // The mismatched closing tag makes the feed unreadable.
      page("/rss", "<rss><channel><item><title>x</titl></item></channel></rss>");
      refresh(url("/rss"), 1, false, true); // unreadable: nothing is removed
      assertEquals(List.of("New"), rows(EntriesContract.CONTENT_URI, 1, "title"));
      // The redirect is followed both with and without Flickr mode, and each pass replaces the
      // single stored item through the redirect target.
      for (boolean flickr : new boolean[] {false, true}) {
         page("/rss", String.format(RSS, String.format(ITEM, "Moved " + flickr, 1, "")));
         refresh(url("/moved/rss"), 1, flickr, true);
         assertEquals(List.of("Moved " + flickr), rows(EntriesContract.CONTENT_URI, 1, "title"));
      }
   }

   @Test
   public void brokenXmlAndUnknownHostAreShownAsAlerts() throws Exception {
      serve();
      page("/broken", "<rss><channel><item><title>x</titl></item></channel></rss>");
      refresh(url("/broken"), 1, false, false);
      // A parse failure is reported through a toast carrying the error_parsing_xml string.
      assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
      // A label longer than DNS allows: the lookup fails on this machine, no query is sent.
      refresh("http://" + "x".repeat(70) + ".invalid/feed", 1, true, false);
      assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void openingAnEntryFetchesItsThumbnailOnceIntoTheCache() throws Exception {
      serve();
      // Three raw bytes are enough, because the provider hands back the bytes exactly as fetched.
      pages.put("/t.png", new byte[] {1, 2, 3});
      ContentValues values = new ContentValues();
      values.put("thumb", url("/t.png"));
      values.put("channel_id", 9);
      // Only thumb and channel_id are set, and the provider returns the new entry's URI.
      Uri entry = app.getContentResolver().insert(EntriesContract.CONTENT_URI, values);
      for (int i = 0; i < 2; i++) {
         // Opening the entry's stream downloads its thumb URL on first use.
         try (InputStream in = app.getContentResolver().openInputStream(entry)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
         }
      }
      // Two opens cost only one request, so the second read came from the cached file.
      assertEquals(1, hits.get());
      // _data holds the path of the cached file; rows() matches the entry URI on channel_id 9.
      String data = rows(entry, 9, "_data").get(0);
      assertEquals(1, app.getContentResolver().delete(entry, null, null));
      // Deleting the entry also deletes its cached file.
      assertFalse(new File(data).exists());
   }

   @Test
   public void databaseHelperUpgradesOldVersionsAndTrimsBigChannelsToTheNewest100() throws Exception {
      // Builds a version-1 database by hand under the helper's file name before the helper ever
      // opens it.
      File path = app.getDatabasePath("rssfeed.db");
      path.getParentFile().mkdirs();
      File oldThumb = new File(app.getCacheDir(), "old.png");
      oldThumb.createNewFile();
      try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null)) {
         // The old entry table lacks media_link, guid and last_update, so the upgrade must add
         // them for the final query to run.
         db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT)");
         db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,description TEXT,"
               + "summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean,_data TEXT)");
         db.execSQL("INSERT INTO rssfeed_channel (_id, title) VALUES (7, 'c')");
         db.beginTransaction();
         // Inserts 250 entries in one channel with pubdates one second apart, from 10:00:00 to
         // 10:04:09 (i = 249 gives 4 minutes 9 seconds). Only the oldest entry points at a cached
         // file.
         for (int i = 0; i < 250; i++) {
            db.execSQL("INSERT INTO rssfeed_entry (channel_id, pubdate, _data) VALUES (7, ?, ?)",
                  new Object[] {String.format("2024-01-01 10:%02d:%02d.000", i / 60, i % 60), i == 0 ? oldThumb.getPath() : null});
         }
         db.setTransactionSuccessful();
         db.endTransaction();
         // Version 1 sends the helper down its upgrade path on open.
         db.setVersion(1);
      }
      // Creating and closing the helper is enough to run the upgrade to version 4.
      new FeedDatabaseHelper(app).close();
      try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, 0);
            Cursor c = db.rawQuery("SELECT COUNT(*), MIN(pubdate), MAX(pubdate), COUNT(media_link), COUNT(guid), COUNT(last_update) "
                  + "FROM rssfeed_entry", null)) {
         c.moveToFirst();
         // The newest 100 entries survive, i = 150 to 249, so the oldest one kept is 150 s after
         // 10:00, which is 10:02:30. The added columns exist and are null in every row, since
         // COUNT skips nulls.
         assertEquals("100 2024-01-01 10:02:30.000 2024-01-01 10:04:09.000 0 0 0",
               c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + " " + c.getInt(4) + " " + c.getInt(5));
         assertEquals(4, db.getVersion());
      }
      // Trimming the oldest entry also deleted the file named in its _data.
      assertFalse(oldThumb.exists());
   }
}
