/*
 * Serves the feed database through content Uris. Each call first maps the Uri to one of four
 * codes, and the static helpers turn that code into a table, a where clause and its arguments, so
 * query, update and delete share one path. An entries/# Uri binds its id as the first argument,
 * ahead of the caller's. Writes notify the channel Uri or both entry Uris, which reach the cursors
 * that query registered. openFile downloads a missing thumbnail into a cache file once and stores
 * its path in the row's _data column, and delete later uses that path to remove the file.
 */
package com.mivorio.dev86290.app251874;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * rssfeed.db (FeedDatabaseHelper): channels, entries, entries/# and entrieslist (the entries, as
 * for lists), newest pubdate first unless asked otherwise. Opening entries/# gives the entry's
 * thumbnail, fetched once into the app's cache folder and recorded in _data.
 */
public class RSSFeedProvider extends ContentProvider {
	public static final String AUTHORITY = "com.mivorio.dev86290.app251874.provider.RSSFeed";
	/**
	 * The codes are all positive, so match below can treat any negative result as
	 * UriMatcher.NO_MATCH (-1).
	 */
	private static final int CHANNELS = 1, ENTRIES = 2, ENTRY = 3, ENTRIES_LIST = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "channels", CHANNELS);
		MATCHER.addURI(AUTHORITY, "entries", ENTRIES);
		MATCHER.addURI(AUTHORITY, "entries/#", ENTRY);
		MATCHER.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
	}
	/**
	 * Set in onCreate, which the platform runs before any other call, so the other methods assume
	 * it is present.
	 */
	private FeedDatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new FeedDatabaseHelper(getContext());
		return true;
	}

	/**
	 * An unknown Uri fails here at once, so the helpers below only ever see the four codes.
	 */
	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	/**
	 * Every code except CHANNELS reads the entry table, ENTRIES_LIST included; the list Uri
	 * differs only in what gets notified.
	 */
	private static String table(int match) {
		return match == CHANNELS ? "rssfeed_channel" : "rssfeed_entry";
	}

	/**
	 * For entries/# the id test comes first, so its ? binds to args[0]. The caller's clause is
	 * wrapped in parentheses so an OR inside it cannot escape the id test: "read=0 OR starred=1"
	 * becomes "_id=? AND (read=0 OR starred=1)".
	 */
	private static String where(int match, String selection) {
		return match != ENTRY ? selection : TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	/**
	 * Example: entries/42 with selectionArgs {"1"} gives {"42", "1"}, the same order in which
	 * where() places the placeholders; null selectionArgs give just {"42"}.
	 */
	private static String[] args(Uri uri, int match, String[] selectionArgs) {
		if (match != ENTRY) {
			return selectionArgs;
		}
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = uri.getLastPathSegment();
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	private void notifyChange(int match) {
		// An entry change notifies the list Uri too, because both entry Uris show the same rows.
		if (match == CHANNELS) {
			getContext().getContentResolver().notifyChange(ChannelsContract.CONTENT_URI, null);
		} else {
			getContext().getContentResolver().notifyChange(EntriesContract.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(EntriesContract.LIST_CONTENT_URI, null);
		}
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		return (match == ENTRY ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
				+ (match == CHANNELS ? "vnd.rssfeed.channel" : "vnd.rssfeed.entry");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		Cursor cursor = helper.getReadableDatabase().query(table(match), projection, where(match, selection),
				args(uri, match, selectionArgs), null, null, sortOrder == null && match != CHANNELS ? "pubdate DESC" : sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		// With CONFLICT_IGNORE, a row that breaks a table constraint gives -1 instead of an
		// exception; the null return then tells the caller nothing was added, and no one is
		// notified.
		long id = helper.getWritableDatabase().insertWithOnConflict(table(match), null, values, SQLiteDatabase.CONFLICT_IGNORE);
		if (id < 0) {
			return null;
		}
		notifyChange(match);
		return ContentUris.withAppendedId(match == CHANNELS ? ChannelsContract.CONTENT_URI : EntriesContract.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		// CONFLICT_IGNORE skips rows whose update would break a constraint, so count can be lower
		// than the number of rows selected.
		int count = helper.getWritableDatabase().updateWithOnConflict(table(match), values, where(match, selection),
				args(uri, match, selectionArgs), SQLiteDatabase.CONFLICT_IGNORE);
		if (count > 0) {
			notifyChange(match);
		}
		return count;
	}

	/** Deleted entries take their thumbnail files with them. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = where(match, selection);
		String[] args = args(uri, match, selectionArgs);
		// Thumbnail paths must be read before the rows go, because the rows are their only record;
		// the same where and args select exactly the rows deleted below.
		if (match != CHANNELS) {
			Cursor files = db.query("rssfeed_entry", new String[] {"_data"}, where, args, null, null, null);
			while (files.moveToNext()) {
				// Rows that were never opened through openFile have no _data and so no file.
				if (files.getString(0) != null) {
					new File(files.getString(0)).delete();
				}
			}
			files.close();
		}
		int count = db.delete(table(match), where, args);
		if (count > 0) {
			notifyChange(match);
		}
		return count;
	}

	/** The entry's thumbnail (its thumb, else its media_link), read only. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only a single entry has a file, and every other Uri is reported as not found.
		if (match(uri) != ENTRY) {
			throw new FileNotFoundException("Not an entry: " + uri);
		}
		// Writable, because a download below records its path in this same row.
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] id = {uri.getLastPathSegment()};
		Cursor cursor = db.query("rssfeed_entry", new String[] {"_data", "thumb", "media_link"}, "_id=?", id, null, null, null);
		String data = null, url = null;
		if (cursor.moveToFirst()) {
			data = cursor.getString(0);
			// An empty or null thumb falls back to media_link. The mode argument is never read,
			// and the file always opens read only.
			url = TextUtils.isEmpty(cursor.getString(1)) ? cursor.getString(2) : cursor.getString(1);
		}
		cursor.close();
		File file = data == null ? null : new File(data);
		// A path that is recorded but whose cache file has since been removed is fetched again.
		if (file == null || !file.exists()) {
			if (TextUtils.isEmpty(url)) {
				throw new FileNotFoundException("No thumbnail for " + uri);
			}
			// The external cache can be unavailable, and then the internal cache holds the file
			// instead.
			File dir = getContext().getExternalCacheDir();
			file = new File(dir != null ? dir : getContext().getCacheDir(), "thumb_" + id[0]);
			// The download goes to a .part file that is renamed only after the whole body has
			// arrived, so a failed fetch never leaves a thumb_ file that the exists() test above
			// would accept.
			File part = new File(file.getPath() + ".part");
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				part.delete();
				// Wrapped because openFile may only throw FileNotFoundException.
				throw new FileNotFoundException(url + ": " + e);
			}
			part.renameTo(file);
			ContentValues values = new ContentValues();
			values.put("_data", file.getPath());
			// Later calls find this _data and skip the download.
			db.update("rssfeed_entry", values, "_id=?", id);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
