/*
 * Static helpers for the screens' action bar and menu code. setupActionBar and applyAccentColor
 * style the bar, and addCommonMenuItems adds a Home entry. handleCommonMenuItem turns that entry,
 * or the up arrow, into the intent ActionBarHelper gives. That intent always comes from
 * createActivityIntent, so both routes lead back the same way.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/** Action bar, title and menu helpers shared by the screens. */
public final class AppUtils {
   private AppUtils() {
   }

   /** The app's name; the accent colour does not change it. */
   public static String getAppTitle(Context context, int accentColor) {
      return context.getString(R.string.app_name);
   }

   public static int getAccentColor(Context context) {
      return context.getResources().getColor(R.color.accent_color);
   }

   public static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
      // Home-as-up and the home button are enabled together, so the arrow is both drawn and
      // clickable, and a tap reaches handleCommonMenuItem as android.R.id.home.
      actionBar.setDisplayUseLogoEnabled(useLogo);
      actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
      actionBar.setHomeButtonEnabled(homeAsUp);
   }

   public static void applyAccentColor(Activity activity, ActionBar actionBar, int accentColor) {
      updateActionBar(actionBar, accentColor);
   }

   /** Paints the action bar in the accent colour. */
   public static void updateActionBar(ActionBar actionBar, int accentColor) {
      // A null bar is skipped instead of raising an exception.
      if (actionBar != null) {
         actionBar.setBackgroundDrawable(new ColorDrawable(accentColor));
      }
   }

   public static void addCommonMenuItems(MenuInflater inflater, Menu menu) {
      // CATEGORY_SECONDARY orders the item after the screen's own primary-category items.
      menu.add(Menu.NONE, R.id.common_home, Menu.CATEGORY_SECONDARY, R.string.common_home);
   }

   /** Home/up and the common Home item return to the launcher; false for other items or on the launcher. */
   public static boolean handleCommonMenuItem(Activity activity, MenuItem item) {
      int id = item.getItemId();
      // Only the two home ids consult ActionBarHelper. Any other id gives null, as does the
      // launcher itself, and both cases leave the item to the caller.
      Intent up = id == android.R.id.home || id == R.id.common_home ? ActionBarHelper.getUpIntent(activity) : null;
      if (up == null) {
         return false;
      }
      activity.startActivity(up);
      return true;
   }

   /** An intent for one of the app's screens that brings an open instance forward, closing those above it. */
   public static Intent createActivityIntent(Context context, Class activityClass) {
      return new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   }
}
