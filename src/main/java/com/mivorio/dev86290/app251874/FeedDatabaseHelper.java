/*
 * Opens the SQLite database rssfeed.db at schema version 4, with a channel table and an entry
 * table linked by channel_id. The constructor opens a writable database at once, which lets
 * SQLiteOpenHelper run onCreate or onUpgrade first, and then trims oversized channels. Both
 * trimming and a full schema rebuild delete files on disk: trimming removes the paths in entries'
 * _data column, and a rebuild removes everything in the app's external cache folder.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

final class FeedDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Reads the assertion flag of RSSFeedProvider, not of this class. When assertions are on for
	 * it, onUpgrade rejects any target version other than 4.
	 */
	private static final boolean assertionsOff = !RSSFeedProvider.class.desiredAssertionStatus();
	
	FeedDatabaseHelper(Context context) {
    	super(context, "rssfeed.db", null, 4);
    	// Every new helper trims on the calling thread. Because this opens the database, schema
    	// creation or upgrade happens here too.
    	this.trimOldEntries();
    }
	
    /**
     * Deletes each entry listed directly inside the cache folder. Nothing happens if the path
     * isn't a directory, and File.delete fails on subfolders that aren't empty.
     */
    private static void deleteCachedFiles() {
        File cacheDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev86290.app251874/cache");
        if (cacheDir.isDirectory())
        {
            String[] list = cacheDir.list();
            for (int i = 0; i < list.length; i++)
            {
                new File(cacheDir, list[i]).delete();
            }
        }
    }
    
    /**
     * Keeps each channel at or under 200 entries by cutting a channel with more down to the 100
     * rows that sort highest by pubdate. For example, 250 entries means 150 are removed, while
     * exactly 200 leaves the channel untouched.
     */
    private void trimOldEntries() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only column 0 is read, and by the table's column order that column is _id.
        String channelIdsQuery = "SELECT * FROM rssfeed_channel";
        Cursor channelIds = db.rawQuery(channelIdsQuery, null);
        Cursor deleteCandidates = null;
        if(channelIds != null && channelIds.moveToFirst())
        {
            do
            {
                long channelId = channelIds.getLong(0);
                SQLiteStatement entriesCountStatement = db.compileStatement("SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + channelId);
                final int defaultMaxEntriesCount = 200;
                final int defaultMinEntriesCount = defaultMaxEntriesCount / 2;
                long entriesCount = entriesCountStatement.simpleQueryForLong();
                entriesCountStatement.close();
                if (entriesCount > (long)defaultMaxEntriesCount)
                {
                    // LIMIT -1 OFFSET 100 is SQLite for every row after the first 100. Since
                    // pubdate is TEXT, the ordering is string order.
                    String query = "SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET "+ defaultMinEntriesCount + ")";
                    deleteCandidates = db.rawQuery(query, null);
                    if (deleteCandidates.moveToFirst())
                    {
                        do
                        {
                            // Files named in _data are removed before their rows are deleted,
                            // while the paths can still be read.
                            int dataIdx = deleteCandidates.getColumnIndex("_data");
                            if (dataIdx != -1 && !deleteCandidates.isNull(dataIdx))
                            {
                                String data = deleteCandidates.getString(dataIdx);
                                File file = new File(data);
                                if (file.exists())
                                {
                                    file.delete();
                                }
                            }
                        }
                        while (deleteCandidates.moveToNext());
                    }
                    deleteCandidates.close();

                    // Uses the same subquery as the SELECT above, so the deleted rows are exactly
                    // those whose files were just removed.
                    query = "DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET "+ defaultMinEntriesCount + ")";
                    db.execSQL(query);
                }
            }
            while (channelIds.moveToNext());
        }
        if (channelIds != null)
        {
            channelIds.close();
        }
        if (deleteCandidates != null)
        {
            deleteCandidates.close();
        }
    }
    
	@Override
    public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE," + "link TEXT UNIQUE,last_update TEXT);");
		db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT," + "description TEXT,summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean," + "media_link TEXT," + "guid TEXT," + "last_update TEXT," +  "_data TEXT" + ");");
    }

	@Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (!FeedDatabaseHelper.assertionsOff && newVersion != 4) {
			throw new AssertionError();
		}

        // Cases 1 to 3 fall through without break, so version 1 runs all three ALTERs, version 2
        // runs the last two, version 3 runs only the last, and version 4 runs none. Each ALTER
        // ignores SQLException, so a column that already exists doesn't stop the rest.
        if (newVersion == 4 && oldVersion > 0 && oldVersion <= 4) {
            switch (oldVersion) {
                case 1:
                    try
                    {
                        db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
                    }
                    catch (SQLException e)
                    {
                    }

                case 2:
                    try
                    {
                        db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN guid TEXT");
                    }
                    catch (SQLException e)
                    {
                    }

                case 3:
                    try
                    {
                        db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN last_update TEXT");
                    }
                    catch (SQLException e)
                    {
                    }
            }
        }
        else {
            // Any version pair outside that range drops both tables and the cached files, then
            // rebuilds an empty schema.
            db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
            db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
            FeedDatabaseHelper.deleteCachedFiles();
            this.onCreate(db);
        }
    }
}
