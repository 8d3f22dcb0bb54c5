/*
 * Checks the launcher list and the navigation shared by the app's screens. start() brings
 * LauncherActivity up visible, waits for its icon loader thread, and idles the main looper before
 * and after so the row views exist and the delivered icons are set on them. The tests then tap
 * rows, press home on the launcher and on a plain activity, and read the ad network's lifecycle
 * calls from the log.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
   static LauncherActivity start() throws InterruptedException {
      LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().visible().get();
      shadowOf(Looper.getMainLooper()).idle();
      // Waits up to 5 s for the loader thread; the following idle runs what it posted back to the
      // main thread.
      launcher.imageLoader.thread.join(5000);
      shadowOf(Looper.getMainLooper()).idle();
      return launcher;
   }

   @Test
   public void launcherListsBothScreensWithTheirIconsDelivered() throws Exception {
      ListView list = start().getListView();
      assertEquals(2, list.getChildCount());
      String[] titles = {"Podcast", "Photo feed"};
      for (int i = 0; i < 2; i++) {
         assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
         ImageView icon = (ImageView) list.getChildAt(i).findViewById(android.R.id.icon);
         assertNotNull(icon.getDrawable());
         // A loaded icon shows as a drawable with no tag left on the view.
         assertNull(icon.getTag());
      }
   }

   @Test
   public void tapStartsTheNamedScreenAndAnUnknownNameStartsNothing() throws Exception {
      LauncherActivity launcher = start();
      ListView list = launcher.getListView();
      Class<?>[] screens = {Podcast4503.class, Flickr3218.class};
      for (int i = 0; i < 2; i++) {
         // Clicks row i at position i with id i: Podcast4503 first, Flickr3218 second.
         list.performItemClick(list.getChildAt(i), i, i);
         Intent started = shadowOf(launcher).getNextStartedActivity();
         assertEquals(screens[i].getName(), started.getComponent().getClassName());
         // CLEAR_TOP is set, so an existing instance of the screen is brought back rather than
         // stacked.
         assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
      }
      // The class name is read at tap time, and an unknown name starts nothing.
      launcher.classNames[0] = "NoSuchScreen";
      list.performItemClick(list.getChildAt(0), 0, 0);
      assertNull(shadowOf(launcher).getNextStartedActivity());
   }

   @Test
   public void homeReturnsToTheLauncherExceptOnTheLauncher() throws Exception {
      LauncherActivity launcher = start();
      Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
      ActionMenuItem home = new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "up");
      // On any activity other than the launcher, home is handled and opens LauncherActivity.
      assertTrue(AppUtils.handleCommonMenuItem(screen, home));
      assertEquals(LauncherActivity.class.getName(),
            shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
      assertTrue(new HomeAsUpPolicy().shouldUseHomeAsUp(screen, "none"));
      assertFalse(AppUtils.handleCommonMenuItem(launcher, home));
      assertFalse(new HomeAsUpPolicy().shouldUseHomeAsUp(launcher, "none"));
      // Id 7 is not a common item, so it is left unhandled for the caller.
      assertFalse(AppUtils.handleCommonMenuItem(screen, new ActionMenuItem(screen, 0, 7, 0, 0, "x")));
   }

   @Test
   public void lifecycleReachesTheAdChain() {
      ShadowLog.clear();
      ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
      // setup already ran create, start and resume; this call finishes the lifecycle.
      controller.pause().stop().destroy();
      List<String> calls = new ArrayList<>();
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdNetwork")) {
         // Keeps only the text before the first colon, which is the network and call name.
         calls.add(item.msg.split(":")[0]);
      }
      // stop leaves no log line, and the four calls arrive in lifecycle order.
      assertEquals(List.of("LeadBoltAdNetwork addBanner", "LeadBoltAdNetwork onResume",
            "LeadBoltAdNetwork onPause", "LeadBoltAdNetwork onDestroy"), calls);
   }
}
