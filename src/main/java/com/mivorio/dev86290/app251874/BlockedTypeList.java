/*
 * A static, mutable list that is empty at class load; code in this package may add to it.
 */
package com.mivorio.dev86290.app251874;

import java.util.ArrayList;
import java.util.List;

/** Stream types whose servers StreamMetadataTask does not scan for a metadata interval; none are listed. */
final class BlockedTypeList {
   static final List<String> entries = new ArrayList<String>();

   private BlockedTypeList() {
   }
}
