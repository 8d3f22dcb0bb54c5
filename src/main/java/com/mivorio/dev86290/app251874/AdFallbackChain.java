/*
 * Holds one lazily created instance per ad network in static fields, so every AdFallbackChain
 * object shares the same networks and the same fallback position. resumeAll, pauseAll and
 * destroyAll pass the activity's lifecycle event to each network that exists, in a fixed order.
 * getPrimaryNetwork creates the LeadBolt network on demand. As an AdFallbackListener, the chain is
 * told to resetFallback or showNextFallback. showNextFallback advances currentFallbackIndex and
 * looks for a network to mark as a fallback and show in a banner view found under the given view.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.view.View;

public final class AdFallbackChain implements AdFallbackListener {
   private static FirstAdNetwork firstNetwork = null;
   private static SecondAdNetwork secondNetwork = null;
   private static ThirdAdNetwork thirdNetwork = null;
   private static FourthAdNetwork fourthNetwork = null;
   private static FifthAdNetwork fifthNetwork = null;
   private static LeadBoltAdNetwork leadBoltNetwork = null;
   private static SeventhAdNetwork seventhNetwork = null;
   private static EighthAdNetwork eighthNetwork = null;
   private static NinthAdNetwork ninthNetwork = null;
   private static NoAdNetwork noAdNetwork = null;
   private static EleventhAdNetwork eleventhNetwork = null;
   private static TwelfthAdNetwork twelfthNetwork = null;
   private static ThirteenthAdNetwork thirteenthNetwork = null;
   private static FourteenthAdNetwork fourteenthNetwork = null;
   /**
    * Shared fallback position. resetFallback puts it back to 0, and each showNextFallback call
    * with a non-null view raises it by one before searching.
    */
   private static int currentFallbackIndex = 0;
   private static final boolean FALLBACK_ENABLED = false;
   private static final boolean LOGGING_ENABLED = false;
   /**
    * Of the primary-order slot indices only leadBoltIndex starts at 0; every other network's index
    * and every fallback index starts at -1.
    */
   private static int firstNetworkIndex = -1;
   private static int secondNetworkIndex = -1;
   private static int thirdNetworkIndex = -1;
   private static int fourthNetworkIndex = -1;
   private static int fifthNetworkIndex = -1;
   private static int leadBoltIndex = 0;
   private static int seventhNetworkIndex = -1;
   private static int eighthNetworkIndex = -1;
   private static int ninthNetworkIndex = -1;
   private static int noAdNetworkIndex = -1;
   private static int eleventhNetworkIndex = -1;
   private static int twelfthNetworkIndex = -1;
   private static int thirteenthNetworkIndex = -1;
   private static int fourteenthNetworkIndex = -1;
   private static int firstNetworkFallbackIndex = -1;
   private static int secondNetworkFallbackIndex = -1;
   private static int thirdNetworkFallbackIndex = -1;
   private static int fourthNetworkFallbackIndex = -1;
   private static int fifthNetworkFallbackIndex = -1;
   private static int leadBoltFallbackIndex = -1;
   private static int seventhNetworkFallbackIndex = -1;
   private static int eighthNetworkFallbackIndex = -1;
   private static int ninthNetworkFallbackIndex = -1;
   private static int noAdNetworkFallbackIndex = -1;
   private static int eleventhNetworkFallbackIndex = -1;
   private static int twelfthNetworkFallbackIndex = -1;
   private static int thirteenthNetworkFallbackIndex = -1;
   private static int fourteenthNetworkFallbackIndex = -1;
   private static boolean initialized = false;
   // Highest index searched when looking for a fallback network
   private static final int MAX_FALLBACK_INDEX = Math.max(FALLBACK_ENABLED ? 1 : 0, 9);

   /**
    * Networks that were never created are still null and are skipped. The order here matches
    * pauseAll and destroyAll, from the first network through the fourteenth.
    */
   static void resumeAll(Activity activity) {
      if(firstNetwork != null) {
         firstNetwork.onResume(activity);
      }

      if(secondNetwork != null) {
         secondNetwork.onResume(activity);
      }

      if(thirdNetwork != null) {
         thirdNetwork.onResume(activity);
      }

      if(fourthNetwork != null) {
         fourthNetwork.onResume(activity);
      }

      if(fifthNetwork != null) {
         fifthNetwork.onResume(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onResume(activity);
      }

      if(seventhNetwork != null) {
         seventhNetwork.onResume(activity);
      }

      if(eighthNetwork != null) {
         eighthNetwork.onResume(activity);
      }

      if(ninthNetwork != null) {
         ninthNetwork.onResume(activity);
      }

      if(noAdNetwork != null) {
         noAdNetwork.onResume(activity);
      }

      if(eleventhNetwork != null) {
         eleventhNetwork.onResume(activity);
      }

      if(twelfthNetwork != null) {
         twelfthNetwork.onResume(activity);
      }

      if(thirteenthNetwork != null) {
         thirteenthNetwork.onResume(activity);
      }

      if(fourteenthNetwork != null) {
         fourteenthNetwork.onResume(activity);
      }

   }

   /**
    * Mirrors resumeAll with onPause, over the same fourteen fields in the same order.
    */
   static void pauseAll(Activity activity) {
      if(firstNetwork != null) {
         firstNetwork.onPause(activity);
      }

      if(secondNetwork != null) {
         secondNetwork.onPause(activity);
      }

      if(thirdNetwork != null) {
         thirdNetwork.onPause(activity);
      }

      if(fourthNetwork != null) {
         fourthNetwork.onPause(activity);
      }

      if(fifthNetwork != null) {
         fifthNetwork.onPause(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onPause(activity);
      }

      if(seventhNetwork != null) {
         seventhNetwork.onPause(activity);
      }

      if(eighthNetwork != null) {
         eighthNetwork.onPause(activity);
      }

      if(ninthNetwork != null) {
         ninthNetwork.onPause(activity);
      }

      if(noAdNetwork != null) {
         noAdNetwork.onPause(activity);
      }

      if(eleventhNetwork != null) {
         eleventhNetwork.onPause(activity);
      }

      if(twelfthNetwork != null) {
         twelfthNetwork.onPause(activity);
      }

      if(thirteenthNetwork != null) {
         thirteenthNetwork.onPause(activity);
      }

      if(fourteenthNetwork != null) {
         fourteenthNetwork.onPause(activity);
      }

   }

   /**
    * Walks the same fourteen fields as resumeAll, but no branch calls anything, so the method
    * changes no state.
    */
   static void startAll() {
      if(firstNetwork != null) {
         ;
      }

      if(secondNetwork != null) {
         ;
      }

      if(thirdNetwork != null) {
         ;
      }

      if(fourthNetwork != null) {
         ;
      }

      if(fifthNetwork != null) {
         ;
      }

      if(leadBoltNetwork != null) {
         ;
      }

      if(seventhNetwork != null) {
         ;
      }

      if(eighthNetwork != null) {
         ;
      }

      if(ninthNetwork != null) {
         ;
      }

      if(noAdNetwork != null) {
         ;
      }

      if(eleventhNetwork != null) {
         ;
      }

      if(twelfthNetwork != null) {
         ;
      }

      if(thirteenthNetwork != null) {
         ;
      }

      if(fourteenthNetwork != null) {
         ;
      }

   }

   /**
    * Like startAll, it only tests each field and calls nothing on any network.
    */
   static void stopAll() {
      if(firstNetwork != null) {
         ;
      }

      if(secondNetwork != null) {
         ;
      }

      if(thirdNetwork != null) {
         ;
      }

      if(fourthNetwork != null) {
         ;
      }

      if(fifthNetwork != null) {
         ;
      }

      if(leadBoltNetwork != null) {
         ;
      }

      if(seventhNetwork != null) {
         ;
      }

      if(eighthNetwork != null) {
         ;
      }

      if(ninthNetwork != null) {
         ;
      }

      if(noAdNetwork != null) {
         ;
      }

      if(eleventhNetwork != null) {
         ;
      }

      if(twelfthNetwork != null) {
         ;
      }

      if(thirteenthNetwork != null) {
         ;
      }

      if(fourteenthNetwork != null) {
         ;
      }

   }

   /**
    * Calls onDestroy on each created network in the usual order. The static fields keep their
    * instances afterwards.
    */
   static void destroyAll(Activity activity) {
      if(firstNetwork != null) {
         firstNetwork.onDestroy(activity);
      }

      if(secondNetwork != null) {
         secondNetwork.onDestroy(activity);
      }

      if(thirdNetwork != null) {
         thirdNetwork.onDestroy(activity);
      }

      if(fourthNetwork != null) {
         fourthNetwork.onDestroy(activity);
      }

      if(fifthNetwork != null) {
         fifthNetwork.onDestroy(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onDestroy(activity);
      }

      if(seventhNetwork != null) {
         seventhNetwork.onDestroy(activity);
      }

      if(eighthNetwork != null) {
         eighthNetwork.onDestroy(activity);
      }

      if(ninthNetwork != null) {
         ninthNetwork.onDestroy(activity);
      }

      if(noAdNetwork != null) {
         noAdNetwork.onDestroy(activity);
      }

      if(eleventhNetwork != null) {
         eleventhNetwork.onDestroy(activity);
      }

      if(twelfthNetwork != null) {
         twelfthNetwork.onDestroy(activity);
      }

      if(thirteenthNetwork != null) {
         thirteenthNetwork.onDestroy(activity);
      }

      if(fourteenthNetwork != null) {
         fourteenthNetwork.onDestroy(activity);
      }

   }

   static void releaseAll() {
   }

   /**
    * The network in slot 0 of the primary order (leadBoltIndex), created on first use like a fallback.
    */
   static AdNetwork getPrimaryNetwork() {
      // This and showNextFallback write the same static field, so both paths share one
      // LeadBoltAdNetwork instance.
      if(leadBoltNetwork == null) {
         leadBoltNetwork = new LeadBoltAdNetwork();
      }

      return leadBoltNetwork;
   }

   @Override
   public final void resetFallback() {
      // The next showNextFallback then starts its search at index 1.
      currentFallbackIndex = 0;
   }

   @Override
   public final void showNextFallback(Activity activity, View view) {
      // A null view leaves currentFallbackIndex unchanged and shows nothing.
      if(view != null) {
         // Example: from 0 the index becomes 1 and is stored before the loop. The search covers 1
         // through 9, and the next call starts at 2 whether or not a network was found.
         int index = currentFallbackIndex + 1;
         currentFallbackIndex = index;
         AdNetwork network = null;
         for(; index <= MAX_FALLBACK_INDEX; ++index) {
            // Only LeadBolt can be chosen as a fallback network
            if(FALLBACK_ENABLED && index == -1) {
               if(leadBoltNetwork == null) {
                  leadBoltNetwork = new LeadBoltAdNetwork();
               }

               network = leadBoltNetwork;
               break;
            }
         }

         if(network != null) {
            // A chosen network gets this chain as its fallback listener and is flagged as a
            // fallback before its banner is shown.
            network.fallbackListener = this;
            network.isFallback = true;
         }

         if(network != null) {
            // The banner is shown only if a view with the network's banner id exists under the
            // given view. Otherwise the network stays marked but shows nothing.
            View adView = ViewUtils.findView(view, network.getBannerViewId());
            if(adView != null) {
               network.showBanner(activity, adView);
            }
         }

      }
   }
}
