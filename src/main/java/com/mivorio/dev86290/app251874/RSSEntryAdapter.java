/*
 * Binds entry rows from a cursor to list items. Column indexes are cached in the constructor, and
 * newView stores each item's child views in an EntryViewHolder set as its tag. bindView fills in
 * the title as HTML with images blanked, the summary, a relative date and the thumbnail.
 * Thumbnails come from a static cache of soft references keyed by the entry's content Uri, or else
 * from a ThumbnailLoadTask that stores its result there. onContentChanged uses the holders'
 * entryId to keep the first visible entry in place after a requery.
 */
package com.mivorio.dev86290.app251874;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class RSSEntryAdapter extends CursorAdapter {
	/**
	 * Fully transparent; EmptyImageGetter returns this one drawable for every image in titles.
	 */
	protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
	
	protected final LayoutInflater inflater;
	
	/**
	 * Column indexes are resolved once in a constructor and never looked up again here, so any
	 * cursor swapped in later must keep the same column positions.
	 */
	protected int titleColumn;
	protected int summaryColumn;
	protected int linkColumn;
	protected int contentColumn;
	protected int pubDateColumn;
	protected int thumbColumn;
	protected int mediaLinkColumn;
	protected int idColumn;
	
	protected int layoutResId;
	
	/**
	 * View ids inside the item layout that newView looks up. The constructors set them to the
	 * standard entry ids.
	 */
	protected int titleViewId;
	protected int descriptionViewId;
	protected int dateViewId;
	
	/**
	 * Used only by onContentChanged to read and restore the scroll position.
	 */
	protected ListView listView;
	protected int thumbViewId;
	/**
	 * When true, one header row is taken off the first visible position so that list positions
	 * line up with cursor rows. Both constructors set it to false.
	 */
	protected boolean hasHeader;
	/**
	 * When true, newView hides the date view and drops it from the holder, so bindView never
	 * writes a date.
	 */
	protected boolean hideDate;

	/**
	 * When true, loadThumbnail checks media_link first and falls back to thumb if media_link is
	 * null or empty.
	 */
	protected boolean useMediaLink = false;
	/**
	 * Only the five-argument constructor turns this on and sets thumbViewId. With the
	 * four-argument constructor, no thumbnail view is looked up.
	 */
	protected boolean showThumbnails = false;
	/**
	 * Zero keeps the layout's own thumbnail size. newView applies a custom size only when both
	 * width and height are non-zero.
	 */
	protected int thumbWidth = 0;
	protected int thumbHeight = 0;
	protected int thumbGravity = Gravity.CENTER;
	
	/**
	 * Shared by all adapters and written by ThumbnailLoadTask. Keys are entry content Uri strings.
	 * Soft references let the VM reclaim bitmaps when memory runs low, after which loadThumbnail
	 * removes the empty entry. The 15 is only the initial capacity, not a limit.
	 */
	protected final static ConcurrentHashMap imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(15);
	
	static Html.ImageGetter imageGetter = new EmptyImageGetter();

	protected Context context;

    /**
     * Same as the four-argument constructor, except that it also sets the thumbnail view id and
     * turns thumbnails on.
     */
    public RSSEntryAdapter(Context context, Cursor c, ListView listView, int layoutItem, byte unused) {
        super(context, c, true);

        this.context = context;

        this.inflater = LayoutInflater.from(context);

        this.layoutResId = layoutItem;

        // Throws IllegalArgumentException if the cursor lacks any of these eight columns, so the
        // query has to project all of them.
        this.idColumn = c.getColumnIndexOrThrow("_id");
        this.titleColumn = c.getColumnIndexOrThrow("title");
        this.summaryColumn = c.getColumnIndexOrThrow("summary");
        this.linkColumn = c.getColumnIndexOrThrow("link");
        this.contentColumn = c.getColumnIndexOrThrow("content");
        this.pubDateColumn = c.getColumnIndexOrThrow("pubdate");
        this.thumbColumn = c.getColumnIndexOrThrow("thumb");
        this.mediaLinkColumn = c.getColumnIndexOrThrow("media_link");

        this.titleViewId = R.id.entry_title;
        this.descriptionViewId = R.id.entry_description;
        this.dateViewId = R.id.entry_date;
        this.thumbViewId = R.id.thumbnail;

        this.showThumbnails = true;

        this.listView = listView;
        this.hasHeader = false;
        this.hideDate = false;
	}

    public RSSEntryAdapter(Context context, Cursor c, ListView listView, int layoutResourceId) {
        super(context, c, true);

        this.context = context;

        this.inflater = LayoutInflater.from(context);

        this.layoutResId = layoutResourceId;

        this.idColumn = c.getColumnIndexOrThrow("_id");
        this.titleColumn = c.getColumnIndexOrThrow("title");
        this.summaryColumn = c.getColumnIndexOrThrow("summary");
        this.linkColumn = c.getColumnIndexOrThrow("link");
        this.contentColumn = c.getColumnIndexOrThrow("content");
        this.pubDateColumn = c.getColumnIndexOrThrow("pubdate");
        this.thumbColumn = c.getColumnIndexOrThrow("thumb");
        this.mediaLinkColumn = c.getColumnIndexOrThrow("media_link");

        this.titleViewId = R.id.entry_title;
        this.descriptionViewId = R.id.entry_description;
        this.dateViewId = R.id.entry_date;

        this.listView = listView;
        this.hasHeader = false;
        this.hideDate = false;

	}
	
	/**
	 * Affects only item views created by newView after this call. Views that already exist keep
	 * their old layout params.
	 */
	public final void setThumbSize(int width, int height) {
		this.thumbWidth = width;
		this.thumbHeight = height;
	}
	
	/**
	 * Shows a cached bitmap if there is one. Otherwise it starts a background load when the entry
	 * has a remote image URL, or shows the default feed icon when it has none.
	 */
	protected void loadThumbnail(ImageView imageView, Cursor cursor) {
        if (imageView != null && cursor != null) {
            // Clearing the tag detaches any task still loading into this recycled view. That task
            // compares the tag in onPostExecute and leaves the view alone when it no longer
            // matches.
            imageView.setTag(null);
            try {
                int entryId = cursor.getInt(idColumn);
                // The bitmap is always read from the provider under this entry Uri. The remote URL
                // only decides whether a load is attempted.
                Uri thumbUri = ContentUris.withAppendedId(EntriesContract.CONTENT_URI, (long) entryId);
                if (thumbUri != null) {
                    Bitmap bitmap = null;

                    SoftReference<Bitmap> bitmapRef = (SoftReference<Bitmap>) RSSEntryAdapter.imageCache.get(thumbUri.toString());
                    if (bitmapRef != null) {
			            bitmap = bitmapRef.get();
			            // The garbage collector has cleared the soft reference, so the stale key
			            // is dropped and the bitmap is loaded again below.
			            if (bitmap == null) {
                            RSSEntryAdapter.imageCache.remove(thumbUri.toString());
			            }
			        }

                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setTag(null);
                    }
                    else {
                        String remoteUrl = null;
                        if (this.useMediaLink) {
                            remoteUrl = cursor.getString(mediaLinkColumn);
                            if (remoteUrl == null || remoteUrl.equals("")) {
                                remoteUrl = cursor.getString(thumbColumn);
                            }
                        }
                        else {
                            remoteUrl = cursor.getString(thumbColumn);
                        }

                        if (remoteUrl != null && !remoteUrl.equals("")) {
                            // Blanks the view during the load so a recycled row doesn't show
                            // another entry's image.
                            imageView.setImageBitmap(null);

                            ThumbnailLoadTask async = new ThumbnailLoadTask(this, imageView);
                            // The tag is set before execute so that onPostExecute can recognise
                            // this task as the view's current load.
                            imageView.setTag(async);
                            async.execute(new Uri[] { thumbUri });
                        }
                        else {
                            imageView.setImageResource(R.drawable.rss_feed_default);
                        }
                    }
                }
            }
            catch (Exception e) {
            }
	    }
	}

    /**
     * Does nothing for a view without an EntryViewHolder tag, meaning a view that newView did not
     * create.
     */
    @Override
	public void bindView(View view, Context context, Cursor cursor) {
        if (view != null && cursor != null) {
            EntryViewHolder viewHolder = (EntryViewHolder)view.getTag();
            if (viewHolder != null) {
                // onContentChanged later reads this id from the first visible child.
                viewHolder.entryId = cursor.getInt(idColumn);

                if (showThumbnails && viewHolder.thumbView != null) {
				    loadThumbnail(viewHolder.thumbView, cursor);
                }

                if (viewHolder.titleView != null) {
                    String title = cursor.getString(titleColumn);

                    if (title != null) {
                        // Titles are parsed as HTML. Images become the transparent placeholder
                        // through imageGetter, and because the tag handler is null, unknown tags
                        // are dropped.
                        viewHolder.titleView.setText(Html.fromHtml(title, imageGetter, null));
                    }
                    else {
                        viewHolder.titleView.setText("");
                    }
                }

                if (viewHolder.summaryView != null) {
                    String summary = cursor.getString(summaryColumn);

                    if (summary != null) {
                        String title = cursor.getString(titleColumn);

                        // The summary is hidden when it is empty or equal to the raw title. The
                        // comparison runs before leading whitespace is stripped, so a summary of "
                        // News" differs from a title of "News".
                        boolean hideSummary = summary.equals(title) || summary.equals("");
                        if (hideSummary) {
                            viewHolder.summaryView.setVisibility(View.GONE);
                        }
                        else {
                            // Strips leading whitespace, including newlines, so the summary text
                            // starts flush.
                            summary = summary.replaceAll("^\\s+", "");
                            viewHolder.summaryView.setText(summary);
                            int visibility = viewHolder.summaryView.getVisibility();
                            // Visibility is only set when it differs.
                            if (visibility != View.VISIBLE) {
                                viewHolder.summaryView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {
                        viewHolder.summaryView.setVisibility(View.GONE);
                    }
                }

                if (viewHolder.dateView != null) {
                    String pubDate = cursor.getString(pubDateColumn);
                    // A parsed date sets the text and forces the view visible. A null, empty or
                    // unparsable date only clears the text and leaves the visibility as it was.
                    if (pubDate != null && !pubDate.equals("")) {
                        Date date = DateFormatter.parseDate(pubDate);
                        Date curDate = new Date();
                        if (date != null) {
                            viewHolder.dateView.setText(DateFormatter.formatRelative(date, curDate));
                            viewHolder.dateView.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.dateView.setText("");
                        }
                    }
                    else {
                        viewHolder.dateView.setText("");
                    }
                }
            }
        }
	}

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the item itself.
        View itemView = inflater.inflate(layoutResId, parent, false);

        if (itemView != null) {
            EntryViewHolder viewHolder = new EntryViewHolder();

            viewHolder.titleView = (TextView) itemView.findViewById(titleViewId);
            viewHolder.summaryView = (TextView) itemView.findViewById(descriptionViewId);

            viewHolder.dateView = (TextView) itemView.findViewById(dateViewId);
            if (hideDate) {
                if (viewHolder.dateView != null) {
                    viewHolder.dateView.setVisibility(View.GONE);
                }
                viewHolder.dateView = null;
            }

            if (showThumbnails) {
                viewHolder.thumbView = (ImageView)itemView.findViewById(thumbViewId);
            }
            else {
                viewHolder.thumbView = null;
            }

            // Both sizes must be non-zero. The thumbnail and its optional selector overlay get
            // FrameLayout params of the same size, so their parent is expected to be a
            // FrameLayout.
            if (thumbWidth != 0 && thumbHeight != 0 && viewHolder.thumbView != null) {
			    FrameLayout.LayoutParams thumbViewLayoutParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER);
			    viewHolder.thumbView.setLayoutParams(thumbViewLayoutParams);

			    ImageView thumbSelectorView = (ImageView) itemView.findViewById(R.id.thumbnail_selector);
			    if (thumbSelectorView != null) {
                    FrameLayout.LayoutParams thumbSelectorViewLayoutParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER);
                    thumbSelectorView.setLayoutParams(thumbSelectorViewLayoutParams);
                }
            }

            itemView.setTag(viewHolder);
        }

        return itemView;
	}
	
	@Override
	protected void onContentChanged() {
        int firstItemId = -1;
        int firstVisibleItem = 0;

        if (listView != null) {
            firstVisibleItem = listView.getFirstVisiblePosition();
            // The header occupies list position 0, so subtracting 1 turns the list position into a
            // cursor row.
            if (hasHeader) {
                --firstVisibleItem;
            }

	        // A negative value means the header itself is first on screen, so no anchor is
	        // recorded.
	        if (firstVisibleItem >= 0) {
		    	View currentFirstChild = this.listView.getChildAt(0);
		    	if (currentFirstChild != null) {
		    		EntryViewHolder tag = (EntryViewHolder)currentFirstChild.getTag();
		    		if (tag != null) {
		    			firstItemId = tag.entryId;
                    }
                }
	    	}
	    }
		
	    // The cursor is requeried here, which is why the anchor had to be read before this call.
	    super.onContentChanged();

	    // Keep the previously first visible entry in place after the cursor changed
	    if (firstItemId != -1 && listView != null) {
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                int index = 0;
                do {
                    if (cursor.getInt(idColumn) == firstItemId) {
                        if (index != firstVisibleItem) {
                            // The adjustment converts a cursor row back into a list position that
                            // includes the header. For example, with a header, the first visible
                            // position is 11 and firstVisibleItem is 10. If three new entries move
                            // the anchor to row 13, then 13 - 10 + 11 = 14, and
                            // setSelectionFromTop(14, top) keeps it at its old offset.
                            index = index - firstVisibleItem + this.listView.getFirstVisiblePosition();
                            View currentFirstChild = this.listView.getChildAt(0);

                            int top = 0;
                            if (currentFirstChild != null) {
                                top = currentFirstChild.getTop();
                            }

                            this.listView.setSelectionFromTop(index, top);
                        }
                        // Stops at the first row with the id. If no row matches, the list keeps
                        // whatever position it has.
                        return;
                    }
                    ++index;
                } while (cursor.moveToNext());
            }
        }
	}
}
