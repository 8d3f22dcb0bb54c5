/*
 * Starts app screens either from a ready Intent or from a class name taken relative to the app's
 * package. startActivity and the activity branch of launch both call LifecycleLogger.prepare and
 * then LifecycleLogger.execute with a DeferredIntentStarter. Any other class is built with its
 * no-argument constructor and has its runIntent methods called instead.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
   public static void startActivity(Activity activity, Intent intent) {
      LifecycleLogger.prepare();
      LifecycleLogger.execute(activity, new DeferredIntentStarter(activity, intent));
   }

   public static void launch(Activity activity, String className, String activityName) {
      // For example, package com.example and className Menu give com.example.Menu. A name that is
      // not found ends the call quietly at the ClassNotFoundException catch.
      String fullClassName = activity.getPackageName() + "." + className;

      Object instance;
      try {
         Class target = Class.forName(fullClassName);
         if(Activity.class.isAssignableFrom(target)) {
            Intent intent = new Intent(activity, target);
            // Activity classes get FLAG_ACTIVITY_CLEAR_TOP and return right after being handed on,
            // so activityName is never logged for them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LifecycleLogger.prepare();
            LifecycleLogger.execute(activity, new DeferredIntentStarter(activity, intent));
            return;
         }

         instance = target.newInstance();
         Method[] methods = target.getDeclaredMethods();
         int count = methods.length;
         int index = 0;

         // Classes that are not activities are started through their runIntent method
         while(index < count) {
            Method method = methods[index];
            if(method.getName().equals("runIntent")) {
               try {
                  // Each declared method named runIntent is invoked with the activity.
                  // activityName is logged only after that call returns, so an exception thrown
                  // inside runIntent skips the log and the loop moves on to the next method.
                  method.invoke(instance, activity);
                  Analytics.logEvent(activityName);
               } catch (InvocationTargetException e) {
                  ;
               }
            }

            ++index;
         }
      } catch (ClassNotFoundException e) {
         return;
      } catch (InstantiationException e) {
         ;
      } catch (IllegalAccessException e) {
         ;
      }

   }
}
