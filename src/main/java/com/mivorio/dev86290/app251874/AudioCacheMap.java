/*
 * Keeps per-URL download state (file name, progress, status, cached flag) and serialises it two
 * ways: a DataOutput format for the files AudioCacheSaver writes and AudioCacheLoader reads, and a
 * Parcel format for intents. Mutators create an entry on demand. Readers fall back to
 * CacheItem.empty() for unknown keys and never add one. Access to the items goes through
 * synchronized methods, and one listener hears status changes.
 */
package com.mivorio.dev86290.app251874;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The episode cache: one CacheItem per episode URL; files live in the app's external cache folder. */
public class AudioCacheMap implements CacheStore, Parcelable {
   public static final AudioCacheMap EMPTY = new AudioCacheMap();
   public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
   /**
    * Insertion order is kept, so write and writeToParcel emit entries in the order they were first
    * added, and a round trip preserves that order.
    */
   private final Map<String, CacheItem> items = new LinkedHashMap<>();
   /**
    * Only one listener is held; setListener replaces any earlier one, and null stops
    * notifications.
    */
   private CacheListener listener;

   public AudioCacheMap() {
   }

   /**
    * Reads the fields in writeToParcel's order: url, file name, progress, status name, then cached
    * as an int where 1 means true.
    */
   AudioCacheMap(Parcel in) {
      for (int n = in.readInt(); n > 0; n--) {
         put(in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt() != 0);
      }
   }

   /**
    * Assigns every field directly, so a restored entry never fires onStatusChanged. An unknown
    * status name makes valueOf throw IllegalArgumentException.
    */
   private void put(String url, String fileName, int progress, String status, boolean cached) {
      CacheItem item = item(url);
      item.fileName = fileName;
      item.progress = progress;
      item.status = CacheStatus.valueOf(status);
      item.cached = cached;
   }

   /**
    * Get-or-create, not synchronised itself; every caller is a synchronized method or the
    * constructor. Setting anything on an unknown URL therefore adds an entry for it.
    */
   private CacheItem item(String key) {
      CacheItem item = this.items.get(key);
      if (item == null) {
         item = new CacheItem(key);
         this.items.put(key, item);
      }
      return item;
   }

   /**
    * Mirrors write field for field. Entries merge into the existing map, so when a URL appears
    * twice in the stream, the later values win.
    */
   synchronized void read(DataInputStream in) throws IOException {
      for (int n = in.readInt(); n > 0; n--) {
         put(in.readUTF(), in.readUTF(), in.readInt(), in.readUTF(), in.readBoolean());
      }
   }

   /**
    * writeUTF limits each string to 65535 encoded bytes; a longer URL or file name makes it throw
    * UTFDataFormatException.
    */
   synchronized void write(DataOutputStream out) throws IOException {
      out.writeInt(this.items.size());
      for (CacheItem item : this.items.values()) {
         out.writeUTF(item.url);
         out.writeUTF(item.fileName);
         out.writeInt(item.progress);
         out.writeUTF(item.status.name());
         out.writeBoolean(item.cached);
      }
   }

   @Override
   public synchronized void writeToParcel(Parcel out, int flags) {
      out.writeInt(this.items.size());
      for (CacheItem item : this.items.values()) {
         out.writeString(item.url);
         out.writeString(item.fileName);
         out.writeInt(item.progress);
         out.writeString(item.status.name());
         out.writeInt(item.cached ? 1 : 0);
      }
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * An unknown key gets the empty placeholder instead of null, so the getters below need no null
    * check; the placeholder is not stored.
    */
   @Override
   public synchronized CacheItem getItem(String key) {
      CacheItem item = this.items.get(key);
      return item != null ? item : CacheItem.empty();
   }

   @Override
   public String getPath() {
      // Built from the external storage root and a fixed package folder; getFilePath appends the
      // stored file name to it.
      return Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev86290.app251874/cache/audio/";
   }

   @Override
   public synchronized void setListener(CacheListener listener) {
      this.listener = listener;
   }

   @Override
   public synchronized void setProgress(String key, int progress) {
      // Unlike setStatus, this never notifies the listener.
      item(key).progress = progress;
   }

   @Override
   public synchronized void update(String key, int progress, CacheStatus status) {
      item(key).progress = progress;
      // Progress is written first, so a listener called from setStatus already sees the new value.
      setStatus(key, status);
   }

   @Override
   public synchronized void setStatus(String key, CacheStatus status) {
      CacheItem item = item(key);
      // Setting the same status again is ignored, so repeated calls do not notify again.
      if (item.status != status) {
         item.status = status;
         if (this.listener != null) {
            this.listener.onStatusChanged(key, status);
         }
      }
   }

   /** Names the file after the URL's own file name, prefixed with the URL's hash so that names stay distinct. */
   @Override
   public synchronized void setFileName(String key, String url) {
      // The name is built from url, which may differ from key. A hash of 255 with a URL ending in
      // /ep12.mp3 gives ff_ep12.mp3. A negative hash gives eight hex digits, e.g. -1 gives
      // ffffffff.
      item(key).fileName = Integer.toHexString(url.hashCode()) + "_" + URLUtil.guessFileName(url, null, null);
   }

   /** A DOWNLOADED entry whose file is gone is READY again, so that it is offered Download and Stream. */
   @Override
   public synchronized void setCached(String key, boolean cached) {
      CacheItem item = item(key);
      item.cached = cached;
      if (!cached && item.status == CacheStatus.DOWNLOADED) {
         setStatus(key, CacheStatus.READY);
      }
   }

   @Override
   public boolean isCached(String key) {
      return getItem(key).cached;
   }

   @Override
   public synchronized boolean contains(String key) {
      return this.items.containsKey(key);
   }

   @Override
   public int getProgress(String key) {
      return getItem(key).progress;
   }

   @Override
   public CacheStatus getStatus(String key) {
      return getItem(key).status;
   }

   @Override
   public String getFilePath(String key) {
      String name = getFileName(key);
      // An empty file name means no file yet, so an empty string is returned instead of the bare
      // folder.
      return name.length() > 0 ? getPath() + name : "";
   }

   @Override
   public String getFileName(String key) {
      return getItem(key).fileName;
   }

   @Override
   public String getUrl(String key) {
      return getItem(key).url;
   }
}
