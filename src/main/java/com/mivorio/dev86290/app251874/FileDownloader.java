package com.mivorio.dev86290.app251874;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class downloads a file from a url in the background. Download
 * progress is sent to registered broadcast listeners. The content-type
 * of the downloaded file is checked before saving.
 * 
 * Extras added to the intent invoking the service:
 * "com.mivorio.dev86290.app251874.extra.FROM_URI" - URI of file to download
 * "com.mivorio.dev86290.app251874.extra.TO_PATH" - Local file path to save download
 * "com.mivorio.dev86290.app251874.extra.ACCEPT_HEADER" - acceptable mime-types.
 * "com.mivorio.dev86290.app251874.extra.UNACCEPTABLE_MIME_TYPES" - if mime-type matches then error.
 * "com.mivorio.dev86290.app251874.extra.OVERWRITE" - overwrite existing file if exists? Default is true.
 * "com.mivorio.dev86290.app251874.extra.AUTOPLAY" - passed on with the downloaded broadcast.
 * 
 * Actions:
 * used to cancel the download
 * "com.mivorio.dev86290.app251874.FileDownloader.action.CANCEL" 
 * 
 * Broadcasts:
 * broadcast sent when the download starts.
 * a wifi lock is held during the download.
 * extras: 
 * "com.mivorio.dev86290.app251874.extra.FROM_URI" 
 * "com.mivorio.dev86290.app251874.extra.TO_PATH" 
 * "com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADING" 
 * 
 * broadcast sent with the current progress during download.
 * extras: 
 * "com.mivorio.dev86290.app251874.extra.FROM_URI" 
 * "com.mivorio.dev86290.app251874.extra.PROGRESS_BYTES" 
 * "com.mivorio.dev86290.app251874.extra.TOTAL_BYTES" 
 * "com.mivorio.dev86290.app251874.FileDownloader.broadcast.PROGRESS" 
 * 
 * broadcast sent when download has finished.
 * extras: 
 * "com.mivorio.dev86290.app251874.extra.FROM_URI" 
 * "com.mivorio.dev86290.app251874.extra.TO_PATH" 
 * "com.mivorio.dev86290.app251874.extra.AUTOPLAY" 
 * "com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADED" 
 * 
 * broadcast sent when an error has occurred.
 * extras: 
 * "com.mivorio.dev86290.app251874.extra.FROM_URI" 
 * "com.mivorio.dev86290.app251874.extra.ERROR_MESSAGE" 
 * "com.mivorio.dev86290.app251874.FileDownloader.broadcast.ERROR" 
 *                      
 * broadcast sent when download has been cancelled.
 * extras: 
 * "com.mivorio.dev86290.app251874.extra.FROM_URI" 
 * "com.mivorio.dev86290.app251874.FileDownloader.broadcast.CANCELLED" 
 */
public class FileDownloader extends IntentService {

	/**
	 * Set on the main thread by a cancel request or onDestroy, and read on the IntentService
	 * worker thread after downloadFile returns, so it is volatile.
	 */
	private volatile boolean cancelled;
	private volatile String currentUrl;
	/**
	 * Replaced for each download; both cancel paths set the cancelled flag on whichever task is
	 * current.
	 */
	DownloadTask downloadTask;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Open a connection to a given url and save the result to a specific file.
	 * 1. open a connection to the url. 2. is mimetype allowed? 3. save to disk.
	 * 
	 * @param fromUri
	 *            - url to download from.
	 * @param toPath
	 *            - path to save the downloaded file.
	 * @param acceptHeader
	 *            - content-types that are accepted. ex: "image/gif".
	 * @param unacceptableMimeTypes
	 *            - content-types that are rejected.
	 * @param overwrite
	 *            - whether an existing file is downloaded again.
	 * @return the saved file, or null on failure.
	 */
	private File downloadFile(final String fromUri, String toPath,
			String acceptHeader, final Collection unacceptableMimeTypes,
			boolean overwrite) {
		if (fromUri == null || toPath == null) {
			return null;
		}
		File toFile = new File(toPath);
		// When the target is a directory, the file name is guessed from the URL. The
		// IllegalArgumentException below is not an IOException, so it is not caught here and
		// leaves onHandleIntent.
		if (toFile.isDirectory()) {
			String fname = URLUtil.guessFileName(fromUri, null, null);
			if (fname == null) {
				throw new IllegalArgumentException(this
						.getString(R.string.unable_to_determine_filename));
			}
			toFile = new File(toFile, fname);
		}
		// An existing file counts as success without any download or DOWNLOADING broadcast, and
		// the caller still sends DOWNLOADED.
		if (!overwrite && toFile.exists()) {
			return toFile; // Skip the download
		}
		WifiManager manager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock lock = manager
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (lock != null) {
				// Not reference counted, so the single release in finally frees the lock however
				// often it was acquired.
				lock.setReferenceCounted(false);
				try {
					// If acquire fails, the download goes ahead without the lock, and the isHeld
					// check in finally skips the release.
					lock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}

			String localPath = toFile.getAbsolutePath();
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", fromUri);
			intent.putExtra("com.mivorio.dev86290.app251874.extra.TO_PATH", localPath);
			sendBroadcast(intent);

			downloadTask = new DownloadTask(this, fromUri);
			// The saver keeps using this local task even if the field is later reassigned.
			DownloadTask task = downloadTask;
			if (fromUri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			final HttpURLConnection connection = HttpUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
			if (connection != null) {
				if (unacceptableMimeTypes != null) {
					if (HttpUtils
							.hasContentType(connection, unacceptableMimeTypes)) {
						// FileNotFoundException is an IOException, so the catch below turns it
						// into an ERROR broadcast and a null result.
						throw new FileNotFoundException(
								"Unacceptable content-type.");
					}
				}
				HttpUtils.saveToFile(connection, toFile, task);
			}
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
			// A null result stops onHandleIntent from sending DOWNLOADED.
			toFile = null;
		} finally {
			// Runs on success and on any thrown exception, so the lock is not left held.
			if (lock != null && lock.isHeld()) {
				lock.release();
			}
		}
		return toFile;
	}

	/**
	 * Broadcast a cancelled event.
	 * 
	 * @param urlString
	 *            - cancelled url.
	 */
	private void broadcastCancelled(String urlString) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app251874.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", urlString);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	/**
	 * Broadcast an error message when download failed.
	 * 
	 * @param urlString
	 *            - url being downloaded.
	 * @param errorMessage
	 *            - error message.
	 */
	private void broadcastError(String urlString, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app251874.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", urlString);
		intent.putExtra("com.mivorio.dev86290.app251874.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}

	/**
	 * Broadcast a progress event.
	 * 
	 * @param urlString
	 *            - url being downloaded.
	 * @param progressBytes
	 *            - bytes downloaded so far.
	 * @param totalBytes
	 *            - total bytes.
	 */
	final void broadcastProgress(String urlString, long progressBytes,
			long totalBytes) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app251874.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", urlString);
		intent.putExtra("com.mivorio.dev86290.app251874.extra.PROGRESS_BYTES", progressBytes);
		intent.putExtra("com.mivorio.dev86290.app251874.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Flags the running task as well, so a save in progress can see the cancel when the
		// service is torn down.
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was acted on in onStartCommand and has nothing to download.
		if ("com.mivorio.dev86290.app251874.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		// Kept in a field so that a cancel request arriving through onStartCommand can be matched
		// against the running download.
		currentUrl = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.ACCEPT_HEADER");
		final ArrayList<String> unacceptableMimeTypes = intent
				.getStringArrayListExtra("com.mivorio.dev86290.app251874.extra.UNACCEPTABLE_MIME_TYPES");
		// Defaults to true, so an existing file is downloaded again unless the caller says
		// otherwise.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app251874.extra.OVERWRITE", true);
		if (currentUrl == null
				|| toPath == null) {
			// When the URL itself is missing, FROM_URI in this ERROR broadcast is null.
			broadcastError(currentUrl, this
					.getString(R.string.error_invalid_parameters));
			return;
		}
		File destinationFile = downloadFile(currentUrl, toPath,
				acceptHeader, unacceptableMimeTypes, overwrite);
		// Checked before the success branch, so a cancelled download reports CANCELLED and never
		// DOWNLOADED, even when a file was returned.
		if (cancelled) {
			broadcastCancelled(currentUrl);
			return;
		}
		if (destinationFile != null) {
			boolean autoplay = intent.getBooleanExtra(
					"com.mivorio.dev86290.app251874.extra.AUTOPLAY", false);
			String localPath = destinationFile.getAbsolutePath();
			Intent downloadedIntent = new Intent();
			downloadedIntent.setAction("com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADED");
			downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadedIntent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", currentUrl);
			downloadedIntent.putExtra("com.mivorio.dev86290.app251874.extra.TO_PATH", localPath);
			downloadedIntent.putExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY",
					autoplay);
			sendBroadcast(downloadedIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null
					&& action
							.equals("com.mivorio.dev86290.app251874.FileDownloader.action.CANCEL")) {
				final String url = intent
						.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
				// A null URL cancels whatever is running. An empty string never cancels. Any other
				// URL cancels only when it equals the download in progress.
				if (url == null || (url.length() > 0 && url.equals(currentUrl))) {
					cancelled = true;
					if (downloadTask != null) {
						downloadTask.cancelled = true;
					}
					broadcastCancelled(currentUrl);
					this.stopSelf();
				}
			}
		}
		// Every intent, including a cancel, is still handed to the IntentService queue, where
		// onHandleIntent passes the cancel over.
		return super.onStartCommand(intent, flags, startId);
	}
}
