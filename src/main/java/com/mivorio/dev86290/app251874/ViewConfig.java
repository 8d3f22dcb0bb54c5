/*
 * Holds a group of string fields that all start empty rather than null, plus an int mode that
 * starts at 0, tied to the BlockedPathList given at construction.
 */
package com.mivorio.dev86290.app251874;

final class ViewConfig {
    final BlockedPathList owner;
    String name;
    String value;
    String url;
    String icon;
    String label;
    String hint;
    String image;
    int mode;

    ViewConfig(BlockedPathList owner) {
        this.owner = owner;
        this.name = "";
        this.value = "";
        this.url = "";
        this.icon = "";
        this.label = "";
        this.hint = "";
        this.image = "";
        this.mode = 0;
    }
}
