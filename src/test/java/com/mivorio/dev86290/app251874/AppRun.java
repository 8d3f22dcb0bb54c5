/*
 * Drives the app under Robolectric without making assertions. The Host runner picks a graphics
 * mode before Robolectric starts, startServices prepares the bound services, and run shows the
 * launcher and then each named screen. For every screen, show pumps the main looper and hands
 * started playlist-manager intents to one manager instance. It then either draws the window to a
 * PNG and prints its texts, or prints every visible view with its bounds. The graphics-mode system
 * property is the state that the runner and show share.
 */
package com.mivorio.dev86290.app251874;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.runners.model.InitializationError;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its Robolectric host: the launcher, then each screen named in -Dscreens (comma list of class
 * names). Writes target/screen-NAME.png per screen (Robolectric's native graphics) and prints its visible texts;
 * where native graphics are missing or fail, prints its visible views instead. Not a test: surefire runs it only
 * when named, mvn -B test -Dtest=AppRun -Dscreens=Podcast4503
 */
@RunWith(AppRun.Host.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppRun {
   /** Robolectric ships native graphics for x86_64 and Macs only; elsewhere (or with -Drobolectric.graphicsMode=LEGACY) views are dumped. */
   public static class Host extends RobolectricTestRunner {
      public Host(Class<?> type) throws InitializationError {
         // The mode must be set before the superclass constructor runs, so it is chosen in a
         // static call inside super(...).
         super(pickGraphics(type));
      }

      private static Class<?> pickGraphics(Class<?> type) {
         String arch = System.getProperty("os.arch");
         // A value given on the command line wins; the mode is derived from the architecture and
         // OS only when none is set.
         if (System.getProperty("robolectric.graphicsMode") == null) {
            System.setProperty("robolectric.graphicsMode", arch.equals("amd64") || arch.equals("x86_64")
                  || System.getProperty("os.name").startsWith("Mac") ? "NATIVE" : "LEGACY");
         }
         return type;
      }
   }

   private Podcast4503_PlaylistManager manager;

   /** The app's own services stand behind their binds; the playlist manager runs what the screens send it. */
   private void startServices() {
      Application app = RuntimeEnvironment.getApplication();
      // Each service is created once and its binder reused, so every screen that binds it talks to
      // the same instance.
      IBinder cache = Robolectric.buildService(AudioCacheService.class).create().get().onBind(null);
      IBinder audio = Robolectric.buildService(AudioService.class).create().get().onBind(null);
      String p = "com.mivorio.dev86290.app251874.";
      // Registered both for an intent with no action and for the START action, because the shadow
      // looks up the binder by the exact intent, action included.
      for (String action : new String[] {null, p + "AudioCache.action.START"}) {
         shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app,
               AudioCacheService.class), new ComponentName(app, AudioCacheService.class), cache);
      }
      for (String action : new String[] {null, p + "audio.action.START"}) {
         shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app,
               AudioService.class), new ComponentName(app, AudioService.class), audio);
      }
      // Only created, never bound; show calls onHandleIntent on it directly, because the shadow
      // only queues started intents and does not run them.
      manager = Robolectric.buildService(Podcast4503_PlaylistManager.class).create().get();
   }

   @Test
   public void run() throws Exception {
      startServices();
      show("LauncherActivity");
      // Without the property, the split gives one empty name, which the blank test skips.
      for (String name : System.getProperty("screens", "").split(",")) {
         if (!name.isBlank()) {
            show(name.trim());
         }
      }
   }

   private void show(String name) throws Exception {
      Class<?> type = Class.forName(AppRun.class.getPackage().getName() + "." + name);
      Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().visible().get();
      // Ten rounds of idling plus a 50 ms sleep, about half a second in all, let background work
      // post its results, and let requests handled by the manager set off further main-thread
      // work.
      for (int i = 0; i < 10; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         // Drains every queued started-service intent; those meant for other services are dropped.
         for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().endsWith("PlaylistManager")) {
               manager.onHandleIntent(intent);
            }
         }
         Thread.sleep(50);
      }
      View root = activity.getWindow().getDecorView();
      System.out.println("== " + name);
      // Compares with the property that Host set, so LEGACY, whether chosen or forced, goes
      // straight to the view dump.
      if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
         System.out.println("no native graphics; visible views:");
         print(root, true);
         return;
      }
      try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
         Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
         root.draw(new Canvas(bitmap));
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
         System.out.println("wrote target/screen-" + name + ".png");
         print(root, false);
      } catch (RuntimeException e) {
         System.out.println("cannot render (" + e + "); visible views:");
         print(root, true);
      }
   }

   /**
    * With all set, prints each visible view's class, resource name and bounds, otherwise only its
    * text. An invisible view hides its whole subtree, because the return comes before the children
    * are visited.
    */
   private void print(View view, boolean all) {
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      if (all) {
         // getId() > 0 skips views that have no id (View.NO_ID is -1).
         System.out.println("  " + view.getClass().getSimpleName() + (view.getId() > 0
               ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
               + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         System.out.println("  text: " + ((TextView) view).getText());
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), all);
         }
      }
   }
}
