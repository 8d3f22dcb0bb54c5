/*
 * Caches one list row's child views and its entry id, and is stored as that row View's tag.
 */
package com.mivorio.dev86290.app251874;

import android.widget.ImageView;
import android.widget.TextView;

public final class EntryViewHolder {
	TextView titleView = null;
	TextView summaryView = null;
	TextView dateView = null;

	ImageView thumbView = null;
	int entryId = 0;

    protected EntryViewHolder() {
    }
}
