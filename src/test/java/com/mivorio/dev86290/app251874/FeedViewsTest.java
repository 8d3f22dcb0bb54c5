/*
 * Drives the app's custom views without a screen. layout() gives a view a fixed 320 x 480 size,
 * touch() and fingers() dispatch synthetic MotionEvents, and runAnimations() lets animation frames
 * posted to the main looper play out in real time. Each test builds one view, feeds it gestures or
 * calls its listeners directly, and checks the resulting image matrix, scale, visibility or
 * callbacks.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedViewsTest {
   static void layout(View v) {
      // EXACTLY specs force 320 x 480 whatever the view asks for, so every expected number below
      // is in that frame.
      v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
      v.layout(0, 0, 320, 480);
   }

   static void touch(View v, long down, long at, int action, float y) {
      // Creates one pointer at x 100 with the given action and y; down is the gesture start time
      // the event carries.
      MotionEvent e = MotionEvent.obtain(down, at, action, 100, y, 0);
      v.dispatchTouchEvent(e);
      e.recycle();
   }

   /** Runs posted animation frames until their real-time duration has passed. */
   static void runAnimations(long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      // Frames are timed by the wall clock, so the loop sleeps for real instead of only advancing
      // the looper.
      while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(5); }
      // One last idle after the deadline runs the frame that ends the animation.
      ShadowLooper.idleMainLooper();
   }

   @Test
   public void pinchIsClampedSpringsBackAndPanStaysInsideTheView() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      ImageViewTouch view = new ImageViewTouch(app, null);
      // The 200 x 100 bitmap is wider than tall, so fitting it to the 320 px width yields 320 x
      // 160.
      view.setImageDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
      layout(view); // the image set before layout is applied now: fitted to 320 x 160
      assertEquals(1f, view.getScale(), 0.001f);
      // A factor of 0.1 does not shrink the image tenfold: currentScale only drops to 0.9, below
      // the fitted scale of 1.
      new ImageScaleListener(view).onScale(0.1f, 160, 240);
      assertEquals(0.9f, view.currentScale, 0.001f);
      long t = SystemClock.uptimeMillis();
      // Lifting the finger starts the spring back to the fitted scale, which has finished within
      // 150 ms.
      touch(view, t, t, MotionEvent.ACTION_UP, 0);
      runAnimations(150);
      assertEquals(1f, view.getScale(), 0.001f);
      // A factor of 100 stops at getMaxZoom.
      new ImageScaleListener(view).onScale(100f, 160, 240);
      assertEquals(view.getMaxZoom(), view.getScale(), 0.001f);
      view.panBy(10000, 10000); // pulled back until the image's top-left corner meets the view's
      float[] m = new float[9];
      view.getImageMatrix().getValues(m);
      // Matrix entries 2 and 5 are the x and y translation.
      assertEquals(0f, m[2], 0.5f);
      assertEquals(0f, m[5], 0.5f);
      // A fling whose down event the detector did not keep still flings
      new ImageGestureListener(view).onFling(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0), -3000, 0);
      runAnimations(300);
      view.getImageMatrix().getValues(m);
      // A leftward velocity of -3000 has moved the image left by more than a pixel.
      assertTrue(m[2] < -1);
   }

   /** One event of fingers at the given x, y pairs. */
   static void fingers(View v, long at, int action, float... xy) {
      // Two floats describe each finger, so the arrays hold xy.length / 2 pointers with ids 0, 1
      // and so on.
      MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
      MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
      for (int i = 0; i < props.length; i++) {
         props[i] = new MotionEvent.PointerProperties();
         props[i].id = i;
         coords[i] = new MotionEvent.PointerCoords();
         coords[i].x = xy[2 * i];
         coords[i].y = xy[2 * i + 1];
         coords[i].pressure = 1;
      }
      // Down time and event time are the same, and the event is tagged as coming from a
      // touchscreen.
      MotionEvent e = MotionEvent.obtain(at, at, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
      v.dispatchTouchEvent(e);
      e.recycle();
   }

   @Test
   public void touchImageViewZoomsAResourceImageByAPinchAndDragsItInsideItsBounds() {
      TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
      view.setImageResource(R.drawable.launcher_podcast);
      layout(view); // 48 x 48 fitted to 320 x 320, 80 px below the top
      long t = SystemClock.uptimeMillis();
      fingers(view, t, MotionEvent.ACTION_DOWN, 160, 140);
      // The shifted 1 names pointer index 1 as the finger going down; the two fingers start 200 px
      // apart.
      fingers(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 140, 160, 340);
      fingers(view, t + 10, MotionEvent.ACTION_MOVE, 160, 120, 160, 360);
      fingers(view, t + 20, MotionEvent.ACTION_MOVE, 160, 0, 160, 480); // the span doubles
      fingers(view, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 0, 160, 480);
      fingers(view, t + 30, MotionEvent.ACTION_UP, 160, 0);
      // The value 2 is the ratio of the last two spans, 480 / 240.
      assertEquals(2f, view.currentZoom, 0.01f);
      float[] m = new float[9];
      for (int i = 0; i < 2; i++) { // 640 px wide from x -160: 160 px to the left edge, then stopped there
         fingers(view, t + 1000 * (i + 1), MotionEvent.ACTION_DOWN, 100, 200);
         fingers(view, t + 1000 * (i + 1) + 10, MotionEvent.ACTION_MOVE, 200, 200);
         view.getImageMatrix().getValues(m);
         assertEquals(-60f, m[2], 0.5f);
      }
   }

   @Test
   public void slidingPanelOpensAtTheBottomAndSlidesOutForItsStyledDuration() {
      Application app = RuntimeEnvironment.getApplication();
      // The 120 ms duration is passed as a styled attribute, the way an XML layout would supply
      // it.
      SlidingPanel panel = new SlidingPanel(app, Robolectric.buildAttributeSet().addAttribute(R.attr.animationDuration, "120").build());
      TextView content = new TextView(app);
      content.setText("panel");
      panel.addView(content);
      RelativeLayout parent = new RelativeLayout(app);
      parent.addView(panel);
      // Shown without animation, the panel places itself at the parent's bottom through its
      // RelativeLayout rules.
      panel.setPanelVisible(true, false);
      assertEquals(View.VISIBLE, panel.getVisibility());
      assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
      Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(parent);
      ShadowLooper.idleMainLooper(); // laid out on screen, so hiding is animated
      panel.setPanelVisible(false, true);
      // Hiding with animation uses the styled duration.
      assertEquals(120, panel.getAnimation().getDuration());
      assertEquals(View.VISIBLE, panel.getVisibility()); // gone only when the slide ends
   }

   static void pull(View v, int distance) {
      long t = SystemClock.uptimeMillis();
      // The down event at y 10 starts the gesture, and all four events share its down time t.
      touch(v, t, t, MotionEvent.ACTION_DOWN, 10);
      touch(v, t, t + 10, MotionEvent.ACTION_MOVE, 70); // past the touch slop: the drag starts here
      touch(v, t, t + 20, MotionEvent.ACTION_MOVE, 70 + distance);
      touch(v, t, t + 30, MotionEvent.ACTION_UP, 70 + distance);
   }

   @Test
   public void pullingTheListPastTheHeaderCallsTheRefreshListener() {
      Application app = RuntimeEnvironment.getApplication();
      PullToRefreshListView ptr = new PullToRefreshListView(app, null);
      TextView empty = new TextView(app);
      // With no items, the empty view shows and the list itself is gone.
      ptr.setEmptyView(empty);
      layout(ptr);
      assertEquals(View.VISIBLE, empty.getVisibility());
      assertEquals(View.GONE, ptr.getRefreshableView().getVisibility());
      AtomicInteger refreshes = new AtomicInteger();
      ptr.setOnRefreshListener(refreshes::incrementAndGet);
      pull(ptr, 100); // short of the header's 60 px after the half-speed drag
      assertEquals(0, refreshes.get());
      // A 300 px pull at half speed moves 150 px, past the 60 px header, so the release triggers
      // one refresh.
      pull(ptr, 300);
      assertEquals(1, refreshes.get());
      pull(ptr, 300); // ignored while refreshing
      // Ending the refresh lets the next pull start another one.
      ptr.onRefreshComplete();
      pull(ptr, 300);
      assertEquals(2, refreshes.get());
   }
}
