/*
 * Mutable builder for AudioItem. Fields start as empty strings, SourceType.URI and position 0, and
 * can be seeded from an existing item. build hands the builder itself to the AudioItem
 * constructor.
 */
package com.mivorio.dev86290.app251874;

public final class AudioItemBuilder {
   String title;
   String artist;
   String album;
   SourceType sourceType;
   String source;
   String imageUri;
   String description;
   int position;

   public AudioItemBuilder() {
      this.title = "";
      this.artist = "";
      this.album = "";
      this.sourceType = SourceType.URI;
      this.source = "";
      this.imageUri = "";
      this.description = "";
      this.position = 0;
   }

   public AudioItemBuilder(AudioItem item) {
      this.title = "";
      this.artist = "";
      this.album = "";
      this.sourceType = SourceType.URI;
      this.source = "";
      this.imageUri = "";
      this.description = "";
      this.position = 0;
      // The defaults above are overwritten here by all eight values of item, so a null field in
      // item stays null in the builder.
      this.title = item.title;
      this.artist = item.artist;
      this.album = item.album;
      this.sourceType = item.sourceType;
      this.source = item.source;
      this.imageUri = item.imageUri;
      this.description = item.description;
      this.position = item.position;
   }

   public final AudioItem build() {
      return new AudioItem(this);
   }
}
