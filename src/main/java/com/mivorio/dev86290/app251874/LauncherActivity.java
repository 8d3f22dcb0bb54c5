/*
 * Start screen listing titles from a string array, each row's icon requested from an image loader
 * backed by a drawable cache. A tap hands the class name and title at the same position to
 * ActivityLauncher. Lifecycle calls are forwarded to LifecycleLogger, and the loader's icons are
 * recycled on destroy.
 */
package com.mivorio.dev86290.app251874;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/** The app's start: lists its screens with their icons; a tap opens one through ActivityLauncher. */
public class LauncherActivity extends SherlockListActivity {
   String[] classNames;
   String[] titles;
   ImageLoader imageLoader;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.launcher);
      AppSetup.run(this);
      // titles and classNames are two parallel arrays looked up by the same position, so they must
      // have the same length and order.
      titles = getResources().getStringArray(R.array.activity_000_titles);
      classNames = getResources().getStringArray(R.array.activity_000_classes);
      imageLoader = new ImageLoader(new LruDrawableCache(this), this);
      setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item, android.R.id.text1, titles) {
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            // The list reuses rows, so the icon is re-tagged and reloaded on every call with the
            // row's current position.
            View row = super.getView(position, convertView, parent);
            ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
            icon.setTag(position);
            imageLoader.load(position, new ImageViewDrawableTarget(icon, position));
            return row;
         }
      });
      // The content layout is passed so a banner can be added to it.
      LifecycleLogger.onCreate(this, (ViewGroup) findViewById(R.id.contentLayout));
   }

   @Override
   protected void onListItemClick(ListView list, View view, int position, long id) {
      ActivityLauncher.launch(this, classNames[position], titles[position]);
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleLogger.onStart(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      LifecycleLogger.onResume(this);
   }

   @Override
   protected void onPause() {
      // Logged before the superclass call in pause, stop and destroy, after it in start and
      // resume.
      LifecycleLogger.onPause(this);
      super.onPause();
   }

   @Override
   protected void onStop() {
      LifecycleLogger.onStop(this);
      super.onStop();
   }

   @Override
   protected void onDestroy() {
      LifecycleLogger.onDestroy(this);
      // Icons are released before the activity itself is destroyed.
      imageLoader.recycleIcons();
      super.onDestroy();
   }
}
