package com.mivorio.dev86290.app251874;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
         super(pickGraphics(type));
      }

      private static Class<?> pickGraphics(Class<?> type) {
         String arch = System.getProperty("os.arch");
         if (System.getProperty("robolectric.graphicsMode") == null) {
            System.setProperty("robolectric.graphicsMode", arch.equals("amd64") || arch.equals("x86_64")
                  || System.getProperty("os.name").startsWith("Mac") ? "NATIVE" : "LEGACY");
         }
         return type;
      }
   }

   @Test
   public void run() throws Exception {
      show("LauncherActivity");
      for (String name : System.getProperty("screens", "").split(",")) {
         if (!name.isBlank()) {
            show(name.trim());
         }
      }
   }

   private void show(String name) throws Exception {
      Class<?> type = Class.forName(AppRun.class.getPackage().getName() + "." + name);
      Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().visible().get();
      for (int i = 0; i < 10; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(50);
      }
      View root = activity.getWindow().getDecorView();
      System.out.println("== " + name);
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

   private void print(View view, boolean all) {
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      if (all) {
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
