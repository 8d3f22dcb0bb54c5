/*
 * Keeps an in-memory table of audio entries keyed by uri and hands the slow work to three other
 * services: FileDownloader fetches files, AudioCacheSaver writes the table to a file, and
 * AudioCacheLoader reads one back. Each helper replies by broadcast to one of three nested
 * receivers, which update the table and the saving and loading fields and then send their own
 * AudioCache broadcasts for clients. savingFileName and loadingFileName record the one file each
 * side is working on, so replies for other names are dropped. Switching cache files means saving
 * the current file; whatever the save's outcome, the pending file is then loaded. Table reads and
 * writes go through CacheStore methods that return neutral values while cache is null.
 */
package com.mivorio.dev86290.app251874;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    CacheListener listener;
    /**
     * Name of the file a save is running for, or empty; startSave skips a repeat request for this
     * name, and the saver receiver accepts replies only for it.
     */
    String savingFileName;
    boolean saving;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the file a load is running for, or empty; plays the same matching role for startLoad
     * and the loader receiver.
     */
    String loadingFileName;
    boolean loading;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * File the current table was loaded from, empty until a load succeeds; queueRequest treats
     * empty as "nothing loaded, load directly", and onDestroy saves to this name.
     */
    String cacheFileName = "";
    /**
     * File to load once the running save ends; empty means no switch is waiting.
     */
    String pendingFileName = "";
    /**
     * Replaced wholesale by the table from a successful load and set to null in onDestroy, which
     * is why each delegating method checks it for null.
     */
    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();

    /**
     * From Android 13 (TIRAMISU) a receiver registered at runtime must declare whether other apps
     * may send to it; RECEIVER_NOT_EXPORTED limits it to this app's broadcasts, and older versions
     * use the two-argument call without the flag.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Each broadcast helper builds an intent with an AudioCache action, the DEFAULT category and
     * string extras, and sends it to any registered receiver; DELETED carries the source uri and
     * the local path.
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Adds the autoplay flag, copied from the downloader's reply, so a client can start playback
     * as soon as the file is ready.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Sends ERROR with an empty FILE and no message; used for save and load errors and for
     * download errors that carry no message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * Same ERROR action, but with the failing uri as FILE plus the message text.
     */
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Same ERROR action naming the file, without a message.
     */
    final void broadcastErrorFile(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * CANCELLED here is about a save or load and is keyed by cache file name, not by uri.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * The status travels as its enum constant name, so a receiver gets a string such as "READY"
     * rather than the enum value.
     */
    final void broadcastStatusChange(String file, CacheStatus cacheStatus) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.STATUS", cacheStatus.name());
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * SAVED and LOADED both carry only the cache file name that finished.
     */
    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app251874.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    /**
     * Starts AudioCacheSaver with the whole table in the intent. Empty names, a null table and the
     * name already being saved are ignored. saving and savingFileName are set before startService
     * so that the saver's reply can be matched.
     */
    final void startSave(String fileName) {
        if (fileName != null && fileName.length() > 0 && this.cache != null && !fileName.equals(this.savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The cast requires cache to be an AudioCacheMap; any other CacheStore implementation
            // would throw ClassCastException here.
            intent.putExtra("com.mivorio.dev86290.app251874.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
            intent.putExtra("com.mivorio.dev86290.app251874.extra.FILENAME", fileName);
            this.saving = true;
            this.savingFileName = fileName;
            startService(intent);
        }
    }

    /**
     * Asks AudioCacheLoader to read the named file; the table arrives later in its LOADED
     * broadcast. A request for the file already loading is dropped.
     */
    final void startLoad(String fileName) {
        if (fileName != null && fileName.length() > 0 && this.cache != null && !fileName.equals(this.loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev86290.app251874.extra.FILENAME", fileName);
            this.loading = true;
            this.loadingFileName = fileName;
            startService(intent);
            // Clearing the pending name here stops a later save reply from loading the same file a
            // second time.
            if (fileName.equals(this.pendingFileName)) {
                this.pendingFileName = "";
            }
        }
    }

    /**
     * Each CacheStore method below forwards to the table. When cache is null, after onDestroy,
     * getters return an empty item, NONE, false, an empty string or -1, and setters do nothing.
     */
    @Override
    public final CacheItem getItem(String uri) {
        if (this.cache != null) {
            return this.cache.getItem(uri);
        }
        return CacheItem.empty();
    }

    @Override
    public final CacheStatus getStatus(String uri) {
        if (this.cache != null) {
            return this.cache.getStatus(uri);
        }
        return CacheStatus.NONE;
    }

    @Override
    public final void setStatus(String uri, CacheStatus cacheStatus) {
        if (this.cache != null) {
            this.cache.setStatus(uri, cacheStatus);
        }
    }

    @Override
    public final void update(String uri, int progress, CacheStatus cacheStatus) {
        if (this.cache != null) {
            this.cache.update(uri, progress, cacheStatus);
        }
    }

    @Override
    public final boolean contains(String uri) {
        if (this.cache != null) {
            return this.cache.contains(uri);
        }
        return false;
    }

    @Override
    public final String getUrl(String uri) {
        if (this.cache != null) {
            return this.cache.getUrl(uri);
        }
        return "";
    }

    @Override
    public final String getFileName(String uri) {
        if (this.cache != null) {
            return this.cache.getFileName(uri);
        }
        return "";
    }

    @Override
    public final String getFilePath(String uri) {
        if (this.cache != null) {
            return this.cache.getFilePath(uri);
        }
        return "";
    }

    /**
     * Stores the listener on the service only; it is not passed to the table, whose listener is
     * set in onCreate and again after a load.
     */
    @Override
    public final void setListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    @Override
    public final String getPath() {
        if (this.cache != null) {
            return this.cache.getPath();
        }
        return "";
    }

    @Override
    public final int getProgress(String uri) {
        if (this.cache != null) {
            return this.cache.getProgress(uri);
        }
        return -1;
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (this.cache != null) {
            this.cache.setProgress(uri, progress);
        }
    }

    @Override
    public final boolean isCached(String uri) {
        if (this.cache != null) {
            return this.cache.isCached(uri);
        }
        return false;
    }

    @Override
    public final void setFileName(String uri, String url) {
        if (this.cache != null) {
            this.cache.setFileName(uri, url);
        }
    }

    @Override
    public final void setCached(String uri, boolean cached) {
        if (this.cache != null) {
            this.cache.setCached(uri, cached);
        }
    }

    /**
     * Returns true when the file is already on disk or a download was handed to FileDownloader,
     * and false for a null table, an empty uri or no network. With overwrite false, an entry
     * marked cached whose file still exists is only set to READY and announced with
     * ALREADY_IN_CACHE. If that file is gone, the method falls through to a fresh download.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoplay) {
        if (this.cache != null && uri != null && uri.length() > 0) {
            if (!overwrite && this.cache.isCached(uri)) {
                String filePath = this.cache.getFilePath(uri);
                if (new File(filePath).exists()) {
                    this.cache.setStatus(uri, CacheStatus.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", uri);
                    intent.putExtra("com.mivorio.dev86290.app251874.extra.TO_PATH", filePath);
                    intent.putExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            // Status becomes QUEUED before the download starts; FileDownloaderReceiver later moves
            // it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR from the downloader's replies.
            if (NetworkState.isAvailable()) {
                this.cache.setStatus(uri, CacheStatus.QUEUED);
                // mkdirs also returns false when the folder already exists, so its result is not
                // checked.
                new File(this.cache.getPath()).mkdirs();
                String url = this.cache.getUrl(uri);
                // setFileName is given the entry's url and must run before getFilePath on the
                // lines below, so that TO_PATH reflects the name just set.
                this.cache.setFileName(uri, url);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev86290.app251874.extra.TO_PATH", this.cache.getFilePath(uri));
                intent.putExtra("com.mivorio.dev86290.app251874.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", autoplay);
                // The downloader always gets OVERWRITE false; the overwrite argument only decides
                // whether the already-cached shortcut above is taken.
                intent.putExtra("com.mivorio.dev86290.app251874.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev86290.app251874.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the service to the named cache file. With nothing loaded yet it loads at once.
     * Naming the file already loaded clears any waiting switch. Otherwise it saves first and loads
     * later. Example: with cacheFileName "a.dat", queueRequest("b.dat") sets pending to "b.dat"
     * and saves "a.dat"; the saver's SAVED, CANCELLED or ERROR reply then calls
     * startLoad("b.dat").
     */
    public final void queueRequest(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (this.cacheFileName == null || this.cacheFileName.length() == 0) {
                startLoad(fileName);
            } else if (!fileName.equals(this.cacheFileName)) {
                // Save the current cache first; the pending file is loaded once saving finishes
                this.pendingFileName = fileName;
                startSave(this.cacheFileName);
            } else {
                this.pendingFileName = "";
            }
        }
    }

    /**
     * Sends CANCEL to FileDownloader only when the entry's status is DOWNLOADING; QUEUED and all
     * other states are left alone. The entry becomes CANCELLED only when the downloader answers
     * with its CANCELLED broadcast.
     */
    public final void cancelDownload(String uri) {
        if (this.cache != null && uri != null && uri.length() > 0) {
            CacheStatus status = this.cache.getStatus(uri);
            if (status != CacheStatus.QUEUED && status == CacheStatus.DOWNLOADING) {
                // An explicit component plus the CANCEL action routes the request to
                // FileDownloader instead of starting a new download.
                Intent intent = new Intent("com.mivorio.dev86290.app251874.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", uri);
                startService(intent);
            }
        }
    }

    public final boolean deleteItem(String uri) {
        // Deleting requires network, a non-empty uri, and isCached true for it. Otherwise it
        // returns false.
        if (this.cache == null || uri == null || uri.length() <= 0 || !NetworkState.isAvailable() || !this.cache.isCached(uri)) {
            return false;
        }
        // A cached entry with an empty path is left unchanged, yet the method still returns true.
        String filePath = this.cache.getFilePath(uri);
        if (filePath != null && filePath.length() > 0) {
            if (new File(filePath).exists()) {
                // An existing file is handed to FileDeleteTask with a DeleteFileCallback holding
                // this service, the uri and the path; the entry itself is not changed here in that
                // case.
                new FileDeleteTask(new DeleteFileCallback(this, uri, filePath)).execute(filePath);
            } else {
                // The file is already gone, so the entry is marked not cached and READY at once,
                // with no delete task.
                this.cache.setCached(uri, false);
                this.cache.setStatus(uri, CacheStatus.READY);
            }
        }
        return true;
    }

    /**
     * Each bind returns a new AudioBinder wrapping this service, so bound clients call its methods
     * directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new AudioBinder(this);
    }

    /**
     * Swaps a null or shared EMPTY table for a fresh one, attaches the service listener and
     * registers the three receivers. The null checks pair with onDestroy, which unregisters each
     * receiver and sets it back to null.
     */
    @Override
    public void onCreate() {
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }
        // The loader receiver later replaces both this table and this listener when a load
        // succeeds.
        this.cache.setListener(new AudioCacheServiceListener(this));
        if (this.downloaderReceiver == null) {
            // Listens for the four FileDownloader result actions: DOWNLOADED, DOWNLOADING,
            // CANCELLED and ERROR.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev86290.app251874.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app251874.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                registerLocalReceiver(this.downloaderReceiver, intentFilter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                registerLocalReceiver(this.saverReceiver, intentFilter);
                // The save state is reset when the saver receiver is registered, so savingFileName
                // starts as empty rather than null and no old name blocks startSave.
                this.saving = false;
                this.savingFileName = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                registerLocalReceiver(this.loaderReceiver, intentFilter);
                this.loading = false;
                this.loadingFileName = "";
            }
        }
    }

    /**
     * Returning true makes Android call onRebind, not onBind, when clients bind again after all
     * have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Maps each AudioCache action to a method. SAVE_CACHE and LOAD_CACHE use a default file name
     * when none is given, and DOWNLOAD and DELETE read the uri and flags from extras. START,
     * SET_ITEM and unknown actions do nothing beyond keeping the service started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev86290.app251874.AudioCache.action.START")) {
            // Every action returns START_NOT_STICKY: the service is not restarted with a null
            // intent after being killed.
            return START_NOT_STICKY;
        }
        if (action.equals("com.mivorio.dev86290.app251874.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the fixed default cache file name;
            // the LOAD_CACHE branch below does the same.
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.mivorio.dev86290.app251874_cache.dat";
            }
            startSave(fileName);
            return START_NOT_STICKY;
        } else if (action.equals("com.mivorio.dev86290.app251874.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.mivorio.dev86290.app251874_cache.dat";
            }
            startLoad(fileName);
            return START_NOT_STICKY;
        } else if (action.equals("com.mivorio.dev86290.app251874.AudioCache.action.SET_ITEM")) {
            return START_NOT_STICKY;
        } else {
            if (action.equals("com.mivorio.dev86290.app251874.AudioCache.action.DOWNLOAD")) {
                // OVERWRITE and AUTOPLAY default to false when absent; download's boolean result
                // is not passed back to the sender.
                download(intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev86290.app251874.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", false));
                return START_NOT_STICKY;
            } else if (!action.equals("com.mivorio.dev86290.app251874.AudioCache.action.DELETE")) {
                return START_NOT_STICKY;
            } else {
                // deleteItem's result is likewise not reported; a refused delete produces no
                // broadcast from here.
                deleteItem(intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI"));
                return START_NOT_STICKY;
            }
        }
    }

    /**
     * Unregisters each receiver and resets its state, then saves the table to cacheFileName before
     * dropping it. The save has to come before cache is set to null, because startSave ignores a
     * null table. If no file was ever loaded, the name is empty and nothing is saved. The saver's
     * reply reaches no receiver here, since all three are already unregistered.
     */
    @Override
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFileName = "";
        }
        if (this.loaderReceiver != null) {
            unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFileName = "";
        }
        startSave(this.cacheFileName);
        if (this.cache != null) {
            // Detaching the listener stops the old table from calling back into this destroyed
            // service.
            this.cache.setListener(null);
        }
        this.cache = null;
    }

    /**
     * Turns FileDownloader replies into table updates and AudioCache broadcasts, handling only
     * replies with a non-empty FROM_URI. It reads service.cache without a null check, so it relies
     * on onDestroy unregistering it before cache becomes null.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
    	final AudioCacheService service;
	
    	public FileDownloaderReceiver(AudioCacheService service) {
    		super();
    		this.service = service;
    	}
	
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // DOWNLOADING is tested by its own if, outside the else-if chain below; the actions
            // differ, so at most one branch runs per broadcast.
            if ("com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                	// Entries change only when the cache's contains reports true for the uri.
                	// Broadcasts for other uris are ignored.
                	if (service.cache.contains(fromUri)) {
    	                String toPath = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.TO_PATH");
    	                service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
    	                service.broadcastDownloading(fromUri, toPath);
                	}
                }
            }
            if ("com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                	if (service.cache.contains(fromUri)) {
    	                String toPath = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.TO_PATH");
                		service.cache.setCached(fromUri, true);
        	            // cached is set before the status, so anything reading isCached once
        	            // DOWNLOADED is set already sees true.
        	            service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
        	            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", false);
        	            service.broadcastDownloaded(fromUri, toPath, autoplay);
                	}
                }
            } else if ("com.mivorio.dev86290.app251874.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                	if (service.cache.contains(fromUri)) {
                		// A cancelled download only changes the entry (listeners get its STATUS_CHANGE);
                		// no CANCELLED broadcast is sent.
                		service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
                	}
                }            
            } else if ("com.mivorio.dev86290.app251874.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                	if (service.cache.contains(fromUri)) {
                        service.cache.setStatus(fromUri, CacheStatus.ERROR);
                        String message = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.ERROR_MESSAGE");
                        // A non-empty message is sent with the uri as FILE; without one, ERROR
                        // goes out with an empty FILE and no uri.
                        if (message != null && message.length() > 0) {
                        	service.broadcastErrorMessage(fromUri, message);
                        } else {
                        	service.broadcastError();
                        }
                	}
                }            
            } 
        }
    }

    /**
     * Ends the running save on SAVED, CANCELLED or ERROR, and in each case starts the pending
     * load, so a switch begun by queueRequest continues even when the save fails. Replies naming
     * any file other than savingFileName are ignored, which also drops late replies from an
     * earlier save.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
    	final AudioCacheService service;
	
    	public AudioCacheSaverReceiver(AudioCacheService service) {
    		super();
    		this.service = service;
    	}
	
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFileName = "";
                    // Load next file if requested
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    	service.startLoad(service.pendingFileName);
                    	// startLoad already clears a matching pending name; this reset also covers
                    	// a startLoad that returned early, such as when that file is already
                    	// loading.
                    	service.pendingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFileName = "";
                    // Load next file if requested
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    	service.startLoad(service.pendingFileName);
                    	service.pendingFileName = "";
                    }
                }            
            } else if ("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    // Load next file if requested
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    	service.startLoad(service.pendingFileName);
                    	service.pendingFileName = "";
                    }
                }            
            }
        }
    }

    /**
     * On LOADED it replaces the whole table with the one in the intent and records the file as
     * cacheFileName. CANCELLED and ERROR only end the load, leaving the previous table and
     * cacheFileName in place.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
    	final AudioCacheService service;
	
    	public AudioCacheLoaderReceiver(AudioCacheService service) {
    		super();
    		this.service = service;
    	}
	
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFileName)) {
                    service.cacheFileName = filename;
                    // The old table is dropped here without being saved; queueRequest saves before
                    // it loads, but a direct LOAD_CACHE request does not.
                    service.cache = ((AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app251874.extra.AUDIO_CACHE"));
                    if (filename.equals(service.pendingFileName)) {
                    	service.pendingFileName = "";
                    }
                    // The loaded table gets an AudioCacheLoaderListener built from this receiver,
                    // not the AudioCacheServiceListener attached in onCreate.
                    service.cache.setListener(new AudioCacheLoaderListener(this));
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFileName)) {
                    // A cancelled or failed load leaves pendingFileName as it is; no retry is
                    // started.
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
