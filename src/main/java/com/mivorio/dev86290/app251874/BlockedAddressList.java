/*
 * A static, mutable list that is empty when the class loads; code in this package may add entries
 * to it.
 */
package com.mivorio.dev86290.app251874;

import java.util.ArrayList;
import java.util.List;

/** Stream addresss whose servers StreamMetadataTask does not scan for a metadata interval; none are listed. */
final class BlockedAddressList {
   static final List<String> entries = new ArrayList<String>();

   private BlockedAddressList() {
   }
}
