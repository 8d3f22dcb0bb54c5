/*
 * Shows photo feed entries in a four-column GridView and fills in the hooks of RSSActivityBase,
 * returning null for the list view. onCreate sets the layout, wires the click handlers and a
 * global-layout listener, and only then calls the base onCreate. The adapter handed to setAdapter
 * is kept in a field and put on the grid only once layoutDone is true, so whichever comes second,
 * the adapter or a usable layout pass, attaches it. Entry images go through one static Volley
 * ImageLoader shared by all instances, and addExtras puts three photo flags on any intent it is
 * given.
 */
package com.mivorio.dev86290.app251874;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Flickr3218 extends RSSActivityBase implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Static, so every instance shares one policy; useListMode asks it with the key "list".
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
	/**
	 * Used both for setNumColumns and for the column width test in GridLayoutListener; for
	 * example, a 480 px grid gives 480 / 4 - 10 = 110.
	 */
	private final int columnCount = 4;
	private final boolean offerWallpaper = true;
	private final boolean offerDownload = true;
	private final boolean showPhotoText = true;
	private GridView gridView = null;
	/**
	 * Reset in onCreate and set by GridLayoutListener once a layout pass gives a positive column
	 * width; setAdapter attaches nothing until it is true.
	 */
	boolean layoutDone = false;

	@Override
	protected final LinkAction getLinkAction() {
		return LinkAction.SHOW_RSS_CONTENT;
	}

	/**
	 * Attaches the adapter once the grid has been laid out.
	 */
	@SuppressLint("NewApi")
	class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		Flickr3218 activity;

		public GridLayoutListener(Flickr3218 activity) {
			this.activity = activity;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// gridView is null when the layout has no R.id.gridview, and then the listener does
			// nothing.
			if (this.activity.gridView != null) {
				final int columnWidth = this.activity.gridView
						.getWidth() / this.activity.columnCount - 10;
				// The grid must be at least 44 px wide (44 / 4 - 10 = 1) for layoutDone to be set.
				// Only then does the listener remove itself, so a narrower pass waits for the next.
				if (columnWidth > 0) {
					this.activity.layoutDone = true;
					// Above JELLY_BEAN the newer removal method is used, and at or below it the
					// deprecated one, which is why the class suppresses NewApi and the method
					// suppresses deprecation.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
						this.activity.gridView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					} else {
						this.activity.gridView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				}
				// Covers the order in which setAdapter ran before the grid was laid out and so
				// could not attach the adapter itself.
				if (this.activity.layoutDone && this.activity.adapter != null) {
					this.activity.gridView.setAdapter(this.activity.adapter);
				}
			}
		}
	}

	private int lastPosition = 0;
	private int currentPage = 0;

	int selectedIndex = 0;
	int scrollState = 0;

	private static com.android.volley.toolbox.ImageLoader imageLoader = null;

	@Override
	protected final RSSEntryAdapter createAdapter(Cursor cursor) {
		// One request queue and image loader, shared by every Flickr3218 activity and created on
		// the first adapter. setImageLoader is called on the FeedCursorAdapter class rather than
		// on this adapter.
		if (imageLoader == null) {
		    com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(this);
	        imageLoader = new com.android.volley.toolbox.ImageLoader(queue, ImageCache.getInstance()) ;
		}
		// The entry layout comes from getLayoutId, which gives photo_feed_entry while
		// useTextLayout is false.
		FeedCursorAdapter adapter = new FeedCursorAdapter(this, cursor,
				getLayoutId());
		FeedCursorAdapter.setImageLoader(imageLoader);
		return adapter;
	}

	@Override
	protected final void addExtras(Intent intent) {
		if (intent != null) {
			// All three flags are constant true fields.
			intent.putExtra("PHOTO_WALLPAPER", offerWallpaper);
			intent.putExtra("PHOTO_DOWNLOAD", offerDownload);
			intent.putExtra("PHOTO_TEXT", showPhotoText);
		}
	}

	private boolean showContent = false;
	private boolean initialState = true;

	RSSEntryAdapter adapter = null;
	@Override
	protected final void setAdapter(RSSEntryAdapter adapter) {
		// Kept even when it is not attached yet, so GridLayoutListener can attach it after layout.
		this.adapter = adapter;
		
		if (gridView != null && layoutDone) {
			gridView.setAdapter(this.adapter);
		}
	}

	@Override
	protected final boolean isSwipeEnabled() {
		return true;
	}

	@Override
	protected final boolean shouldShowContent() {
		return showContent;
	}

	@Override
	protected final void onFeedReady() {
	}

	@Override
	protected final void onFeedError() {
	}

	@Override
	protected final Class getContentActivityClass() {
		return RSSPhotoContentActivity.class;
	}

	@Override
	protected final Intent createHomeIntent() {
		return AppUtils.createActivityIntent(this, Flickr3218.class);
	}

	private boolean useTextLayout = false;

	@Override
	protected final String getFeedUrl() {
		return this.getString(R.string.Flickr3218_rss_feed_url);
	}

	@Override
	protected final int getLayoutId() {
		// useTextLayout picks the text entry layout when true; it starts false, so
		// photo_feed_entry is used.
		return useTextLayout 
			? R.layout.photo_feed_entry_text
			:  R.layout.photo_feed_entry;
	}

	@Override
	protected final ListView getListView() {
		return null; // This activity does not use a ListView
	}

	@Override
	protected final RSSEntryAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected final boolean useListMode() {
		return homeAsUpPolicy.shouldUseHomeAsUp(this,
				"list");
	}

	@Override
	protected final String getScreenTitle() {
		return "RSS Photo Feed";
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Create the layout for the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The grid is found and its listener registered before super.onCreate, so gridView is
		// already set if setAdapter is reached during the base setup.
		this.setContentView(R.layout.photo_feed_grid);
		// A new content view means a new grid, so a layout pass of that grid must set this again.
		layoutDone = false;
		gridView = (GridView) findViewById(R.id.gridview);
		if (gridView != null) {
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setNumColumns(columnCount);

			gridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new GridLayoutListener(this));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		openItem(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		showItemMenu(position);
		// Returning true consumes the long press, so it is handled only by showItemMenu.
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

  }
