/*
 * Loads drawables by index from the icon array R.array.activity_000_icons, away from the calling
 * thread. load queues a LoadRequest under the LoaderRunnable's lock and starts a thread running
 * that runnable. The runnable serves each request from the DrawableCache or from the TypedArray,
 * fills the cache and posts the result through handler. The context and the TypedArray are held
 * only weakly, and reloadIcons recycles the old array before obtaining a new one.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ImageLoader {
   final Handler handler;
   final LoaderRunnable loaderRunnable;
   final DrawableCache cache;
   final ArrayList requests;
   WeakReference contextRef;
   WeakReference iconsRef;
   private int iconsArrayId;
   Thread thread;

   ImageLoader(DrawableCache cache, Context context) {
      // A Handler made with no Looper argument uses the constructing thread's Looper. Deliveries
      // therefore run on that thread, and the constructor must run on a thread that has a Looper.
      this.handler = new Handler();
      this.loaderRunnable = new LoaderRunnable(this);
      this.contextRef = null;
      this.iconsRef = null;
      this.iconsArrayId = 0;
      this.thread = new Thread(this.loaderRunnable);
      this.cache = cache;
      this.requests = new ArrayList();
      this.iconsArrayId = R.array.activity_000_icons;
      this.contextRef = new WeakReference(context);
      Resources resources = context.getResources();
      if(resources != null) {
         // If resources are null, iconsRef stays null and LoaderRunnable later tries reloadIcons
         // with the context.
         this.iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
      }

   }

   /**
    * Queues the icon at index for target and runs a loader thread; threads share LoaderRunnable's lock,
    * so each one drains what is queued.
    */
   public final void load(int index, DrawableTarget target) {
      LoadRequest request = new LoadRequest(this);
      request.index = index;
      request.target = target;
      synchronized(this.loaderRunnable) {
         this.requests.add(request);
      }

      // A Thread can be started only once, so a thread that has already started, whether running
      // or finished, is replaced by a fresh one on the same runnable.
      if(this.thread.getState() != Thread.State.NEW) {
         this.thread = new Thread(this.loaderRunnable);
      }

      this.thread.start();
   }

   public final void recycleIcons() {
      if(this.iconsRef != null) {
         TypedArray icons = (TypedArray)this.iconsRef.get();
         if(icons != null) {
            icons.recycle();
         }
      }

   }

   /**
    * Recycles the current array first, then obtains the same array id from the given resources.
    * Null resources leave iconsRef unchanged.
    */
   public final void reloadIcons(Resources resources) {
      this.recycleIcons();
      if(resources != null) {
         this.iconsRef = new WeakReference(resources.obtainTypedArray(this.iconsArrayId));
      }

   }
}
