/*
 * Record tied to its owning BlockedTypeList. Title, link, description and type start as empty
 * strings, and items starts as an empty list.
 */
package com.mivorio.dev86290.app251874;

import java.util.ArrayList;
import java.util.List;

final class MediaEntry {
   final BlockedTypeList owner;
   String title;
   String link;
   String description;
   String type;
   List items;

   MediaEntry(BlockedTypeList owner) {
      this.owner = owner;
      this.title = "";
      this.link = "";
      this.description = "";
      this.type = "";
      this.items = new ArrayList();
   }
}
