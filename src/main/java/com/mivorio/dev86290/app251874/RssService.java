/*
 * Each intent with extras runs one feed refresh on the service's worker thread. The refresh sends
 * a start broadcast, records the refresh time for the channel in shared preferences, downloads the
 * URL with Apache HttpClient, and gunzips the body when the response is marked gzip. It then hands
 * the stream to a FeedParser that writes into a FeedSaver. The handlers are chosen from the first
 * bytes of the document, except on the Flickr path, which always uses the RSS handler. Failures
 * are posted as alerts through a Handler made in onCreate. Afterwards entries older than the
 * refresh can be deleted, and a finish broadcast goes out once mServiceCount is back to zero.
 */
package com.mivorio.dev86290.app251874;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.feed.parser.FeedParser;
import com.feed.parser.XmlParseException;
import com.feed.parser.handler.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService
{
	/**
	 * Static, so it is shared by all instances: it is set just before each parse, cleared when the
	 * intent is done, and stopped by onDestroy if a parse is still registered.
	 */
	private static FeedParser currentParser = null;
	/**
	 * Raised before the download and lowered after it; the finish broadcast is sent only when it
	 * is back at zero.
	 */
	private static int mServiceCount = 0;
	private long mChannelId = -1;
	private String mFeedUrl = "";
	private WeakReference<Handler> mHandlerRef = null;
	private Handler mHandler = null;
	
	public RssService()
	{
		super("RssService");
	}

	/**
	 * Posts the alert through the Handler created in onCreate, so it is shown off the worker
	 * thread. mHandler keeps that Handler from being collected while the service lives.
	 */
	private void showError(final String strError)
	{
		if (mHandlerRef != null)
		{
			Handler handler = mHandlerRef.get();
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						Utilities.showAlert(strError, RssService.this);
					}
				});
			}
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs on the main thread, so this Handler is bound to the main looper, and
		// alerts posted from onHandleIntent run there.
		mHandlerRef = new WeakReference<Handler>(mHandler = new Handler());		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops a parse that is still registered when the service is torn down, then drops the
		// reference.
		if (currentParser != null)
		{
			currentParser.stop();
			currentParser = null;
		}
	}
	
	private FeedSaver feedSaver = null;
	private ParserFactory parserFactory = new ParserFactory();

	/**
	 * Downloads and parses the feed; runs on the service's worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// With no extras nothing happens at all: no broadcasts, no preference write, no download.
		Bundle extras = intent.getExtras();
		
		mFeedUrl = "";
		
		if (extras != null)
		{
			// Bundle.getLong gives 0 when the key is missing; getString gives null, and the
			// pinterest check below guards against that null.
			mChannelId = extras.getLong("CHANNEL_ID");
			mFeedUrl = extras.getString("URL");
			boolean bMediaSupport = extras.getBoolean("MEDIA_SUPPORT");
			boolean bFlickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);
			boolean bYouTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);
			// Only the handlers lose media support for YouTube feeds; the FeedSaver below still
			// gets true through bMediaSupport || bYouTubeFeed.
			if (bYouTubeFeed)
			{
				bMediaSupport = false;
			}

			// Carries the URL with STARTING=true; the finish broadcast sends the same URL with
			// STARTING=false.
			Intent procStartedIntent = new Intent();
			procStartedIntent.setAction("com.mivorio.dev86290.app251874.intent.action.FEED_STARTING");
			procStartedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			procStartedIntent.putExtra("URL", mFeedUrl);
			procStartedIntent.putExtra("STARTING", true);
			sendBroadcast(procStartedIntent);
			
			mServiceCount++;
			
			// Keep track of when the last successful refresh so we can remove all old items
			String strDateBeforeRefresh = DateFormatter.getCurrentDate();
			
			// Mark the channel as having been "refreshed"
			String strChannelId = String.valueOf(mChannelId);
			// Keyed by the channel id and committed synchronously before any network work, so the
			// date is stored even if the download then fails.
			SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app251874.RssRefreshDates", MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor prefsEd = prefs.edit();
				if (prefsEd != null)
				{
					prefsEd.putString(strChannelId, strDateBeforeRefresh);
					prefsEd.commit();
				}
			}
			
			// Set once the feed has been read to its end, in either branch.
			boolean bRefreshed = false;
			if (!bFlickrActivity)
			{
				// The last flag is true only for a non-null, non-empty URL that contains the
				// pinterest host.
				feedSaver = new FeedSaver(getContentResolver(),
							mChannelId,
							(bMediaSupport || bYouTubeFeed),
							((mFeedUrl != null) && (!mFeedUrl.equals("")) && (mFeedUrl.contains("www.pinterest.com")))
						);
				
				// Sets the user agent twice: as a JVM-wide system property and as a parameter on
				// this client.
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev86290.app251874)");
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParams = httpclient.getParams();
			    try {
			    	HttpGet httpget = new HttpGet(mFeedUrl);
			    	// 10000 ms socket timeout, so a stalled read fails with an IOException after
			    	// 10 seconds.
			    	httpParams.setParameter("http.socket.timeout", new Integer(10000));
			    	httpParams.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev86290.app251874)");
			    	// Redirects are followed, so a moved feed is fetched from its new address.
			    	HttpClientParams.setRedirecting(httpParams, true);
			    	HttpResponse response = httpclient.execute(httpget);
					InputStream inputStream = response.getEntity().getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					// The header value is compared case-insensitively; any encoding other than
					// gzip is passed through unchanged.
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
					{
						inputStream = new GZIPInputStream(inputStream);
					}
					PushbackInputStream pbis = null;
					try
					{
						FeedInputStream pis = new FeedInputStream(inputStream);
						
						// The pushback buffer matches the 1024-byte peek below, so every peeked
						// byte can be pushed back; unreading more than the buffer holds would
						// throw an IOException.
						pbis = new PushbackInputStream(pis, 1024);
						
						// Peek at the start of the document to work out the feed format
						byte[] bAhead = new byte[1024];
						// A single read can return fewer than 1024 bytes, or -1 at end of stream,
						// so the tags are only looked for in what this one call delivered.
						int bytesRead = pbis.read(bAhead);
						// Built from the whole array in the platform charset, so any unfilled tail
						// stays as zero bytes in the string.
						String strFirstBit = new String(bAhead);
						
						boolean bRDF = strFirstBit.contains("<rdf:RDF");
						boolean bAtom = strFirstBit.contains("<feed");
						boolean bRSS = strFirstBit.contains("<rss");
						// Pushing back only the bytes actually read lets the parser see the
						// document from its first byte; a -1 result pushes nothing back.
						if (bytesRead > 0)
						{
							pbis.unread(bAhead, 0, bytesRead);
						}
						
						// Unknown format: try RSS and Atom
						if (!bRDF && !bAtom && !bRSS)
						{
							// For example, a document whose first chunk has none of the three tags
							// gets both the RSS and the Atom handlers.
							bAtom = bRSS = true;
						}
						
						// Handlers are added in a fixed order (RDF, then RSS, then Atom), and
						// several can be active at once.
						ArrayList<ElementHandler> handlers = new ArrayList<>();
						if (bRDF)
						{
							parserFactory.addHandlers(handlers, new RdfFeedHandler(), bMediaSupport, bYouTubeFeed, true);
							parserFactory.addHandlers(handlers, new RdfHandler(), bMediaSupport, bYouTubeFeed, true);
						}
						if (bRSS)
						{
							parserFactory.addHandlers(handlers, new RssHandler(bMediaSupport), bMediaSupport, bYouTubeFeed, true);
						}
						if (bAtom)
						{
							parserFactory.addHandlers(handlers, new AtomHandler(), bMediaSupport, bYouTubeFeed, true);
						}
						ElementHandler[] handlerArray = handlers.toArray(new ElementHandler[handlers.size()]);
						
						FeedParser parser = new FeedParser(handlerArray);
						// Published in the static field so that onDestroy can stop this parse.
						currentParser = parser;

						parser.parse(pbis, feedSaver);
						// Reached only when parse returns without throwing; this flag decides
						// whether stale entries are deleted later.
						bRefreshed = true;
					}
					catch (XmlParseException e)
					{
						// XML errors get their own message; other failures while reading the feed
						// are reported by the next catch.
						showError(RssService.this.getString(R.string.error_parsing_xml));
					}
					catch (Exception e)
					{
						showError(e.getMessage());
					}
					finally
					{
						// The closes run on success and failure alike; an IOException they throw
						// goes to the outer catch.
						if (pbis != null)
						{
							pbis.close();
						}
						inputStream.close();
					}
			    }
			    catch (UnknownHostException ex)
			    {
			    	// This catch must come before the IOException one: UnknownHostException is a
			    	// subclass, and a later catch for it would not compile.
			    	showError(RssService.this.getString(R.string.unable_to_resolve_host));
			    }
			    catch (IOException ex)
			    {
			    	showError(ex.getMessage());
			    } 
			    catch (IllegalArgumentException ex)
				{
			    	showError(ex.getMessage());
				}
				catch (IllegalStateException ex)
				{
					showError(RssService.this.getString(R.string.invalid_url_unable_to_process_data));
				}
			}
			else
			{
				// The Flickr path always saves with media support and never sets the pinterest
				// flag. It does no format sniffing, does not wrap the stream in FeedInputStream,
				// and sets the user agent only as a system property.
				feedSaver = new FeedSaver(getContentResolver(),
						mChannelId,
						true,
						false
					);
				
				System.setProperty("httpclient.useragent", "com.mivorio.dev86290.app251874");
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParams = httpclient.getParams();
			    try {
			    	HttpGet httpget = new HttpGet(mFeedUrl);
			    	httpParams.setParameter("http.socket.timeout", new Integer(10000));
			    	HttpClientParams.setRedirecting(httpParams, true);
			    	
			    	HttpResponse response = httpclient.execute(httpget);
					InputStream inputStream = response.getEntity().getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
					{
						inputStream = new GZIPInputStream(inputStream);
					}
					PushbackInputStream pbis = null;
					try
					{
						// No bytes are peeked here, so the pushback buffer stays unused and the
						// parser reads the stream as it arrives.
						pbis = new PushbackInputStream(inputStream, 1024);
						
						ArrayList<ElementHandler> handlers = new ArrayList<>();
						// Unlike the other path, the last argument to addHandlers is false.
						parserFactory.addHandlers(handlers, new RssHandler(true), true, false, false);
						ElementHandler[] handlerArray = handlers.toArray(new ElementHandler[handlers.size()]);
						
						FeedParser parser = new FeedParser(handlerArray);
						currentParser = parser;
						parser.parse(pbis, feedSaver);
						bRefreshed = true;
					}
					catch (XmlParseException e)
					{
						showError(RssService.this.getString(R.string.error_parsing_xml));
					}
					catch (Exception e)
					{
						showError(e.getMessage());
					}
					finally
					{
						if (pbis != null)
						{
							pbis.close();
						}
						inputStream.close();
					}
			    }
			    catch (UnknownHostException ex)
			    {
			    	showError(RssService.this.getString(R.string.unable_to_resolve_host));
			    }
			    catch (IOException ex)
			    {
			    	showError(ex.getMessage());
			    } 
			    catch (IllegalArgumentException ex)
				{
			    	showError(ex.getMessage());
				}
				catch (IllegalStateException ex)
				{
					showError(RssService.this.getString(R.string.invalid_url_unable_to_process_data));
				}
			}

			// Balances the increment made before the download.
			mServiceCount--;
			
			// Get rid of entries that weren't updated by this refresh
			boolean bRemoveItemsNotInFeed = extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
			// A failed download leaves bRefreshed false, so the channel's existing entries are
			// kept.
			if (bRemoveItemsNotInFeed && bRefreshed)
			{
                // After a feed read to its end, deletes this channel's entries whose last_update
                // is earlier than the time captured before the download began.
                getContentResolver().delete(
                		EntriesContract.CONTENT_URI,
                        "channel_id= ? AND last_update < ?",
                        new String[] {String.valueOf(mChannelId), strDateBeforeRefresh});
			}
			
			// Only report completion once no other refresh is running
			if (mServiceCount == 0)
			{
				// Sent only when the counter has returned to zero.
				Intent procFinishedIntent = new Intent();
				procFinishedIntent.setAction("com.mivorio.dev86290.app251874.intent.action.FEED_PROCESSED");
				procFinishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				procFinishedIntent.putExtra("URL", mFeedUrl);
				procFinishedIntent.putExtra("STARTING", false);
				sendBroadcast(procFinishedIntent);
			}
			
			// Clears the static reference so onDestroy does not stop a parser that has already
			// finished.
			if (currentParser != null)
			{
				currentParser = null;
			}
		}
	}
}
