/*
 * Finds the channel row for the feed URL, inserting one on first open, and shows that channel's
 * entries through an adapter the subclass supplies. Refreshes go to RssService as a started
 * intent. The service's broadcasts set the refreshing flag and drive the menu spinner and the pull
 * header. When a refresh ends, the number of stored entries chooses onFeedReady or onFeedError.
 * Entry taps go through perform, which opens a browser, the in-app link view or the subclass's
 * content activity. The receiver lives from onCreate to onDestroy, so broadcasts still update this
 * screen while it is stopped.
 */
package com.mivorio.dev86290.app251874;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

/**
 * A feed screen: the entries of the channel whose link is getFeedUrl() (the row is made on first
 * open), through the subclass's adapter on a cursor that follows the provider. RssService refreshes
 * the channel on first open, when the last refresh is over an hour old, on the menu's refresh and on
 * a pull of the list in list mode; the refresh item spins from FEED_STARTING to FEED_PROCESSED.
 */
public abstract class RSSActivityBase extends SherlockActivity
{
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long STALE_MS = 60 * 60 * 1000L;
    private long channelId;
    /**
     * True from refresh() or a STARTING broadcast until a broadcast without it arrives; it keeps
     * onStart from starting a second refresh.
     */
    private boolean refreshing;
    /**
     * Null until the options menu exists, so showProgress does nothing before then;
     * onCreateOptionsMenu applies the current state.
     */
    private MenuItem refreshItem;
    private PullToRefreshListView pullView;

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra counts as false, so any broadcast without STARTING=true ends the
            // refresh.
            refreshing = intent.getBooleanExtra("STARTING", false);
            showProgress();
            if (refreshing)
                return;
            if (pullView != null)
                pullView.onRefreshComplete();
            // The outcome is decided by whether the channel has any stored rows, not by the
            // broadcast. A failed refresh with older entries still counts as ready.
            if (countEntries() > 0)
                onFeedReady();
            else
                onFeedError();
        }
    };

    protected abstract LinkAction getLinkAction();
    protected abstract RSSEntryAdapter createAdapter(Cursor cursor);
    protected abstract void addExtras(Intent intent);
    protected abstract void setAdapter(RSSEntryAdapter adapter);
    protected abstract boolean isSwipeEnabled();
    protected abstract boolean shouldShowContent();
    protected abstract void onFeedReady();
    protected abstract void onFeedError();
    protected abstract Class getContentActivityClass();
    protected abstract Intent createHomeIntent();
    protected abstract String getFeedUrl();
    protected abstract int getLayoutId();
    protected abstract ListView getListView();
    protected abstract RSSEntryAdapter getAdapter();
    protected abstract boolean useListMode();
    protected abstract String getScreenTitle();

    /** The subclass has set its content view. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getScreenTitle());
        AppSetup.run(this);
        // An array, so it serves both as the selection arguments and as the value to insert.
        final String[] url = { getFeedUrl() };
        final Cursor channel = getContentResolver().query(ChannelsContract.CONTENT_URI, new String[] { "_id" }, "link=?", url, null);
        // When several rows share the link, only the first one is used.
        if (channel.moveToFirst())
            channelId = channel.getLong(0);
        else
        {
            final ContentValues values = new ContentValues();
            values.put("link", url[0]);
            // parseId takes the new row's id from the end of the Uri that insert returns.
            channelId = ContentUris.parseId(getContentResolver().insert(ChannelsContract.CONTENT_URI, values));
        }
        channel.close();
        // The adapter holds this cursor until onDestroy, which replaces it with null.
        setAdapter(createAdapter(getContentResolver().query(EntriesContract.LIST_CONTENT_URI, null, "channel_id=?",
                new String[] { String.valueOf(channelId) }, null)));
        final ListView list = getListView();
        // The pull gesture is wired only in list mode and when the list's direct parent is a
        // PullToRefreshListView. Otherwise refreshes come only from the menu and the staleness
        // check.
        if (useListMode() && list != null && list.getParent() instanceof PullToRefreshListView)
        {
            pullView = (PullToRefreshListView) list.getParent();
            pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
            {
                public void onRefresh()
                {
                    refresh();
                }
            });
        }
        final IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app251874.intent.action.FEED_STARTING");
        filter.addAction("com.mivorio.dev86290.app251874.intent.action.FEED_PROCESSED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(feedReceiver, filter);
        LifecycleLogger.onCreate(this, (ViewGroup) findViewById(R.id.contentLayout));
    }

    private int countEntries()
    {
        final Cursor entries = getContentResolver().query(EntriesContract.CONTENT_URI, new String[] { "_id" }, "channel_id=?",
                new String[] { String.valueOf(channelId) }, null);
        final int count = entries.getCount();
        entries.close();
        return count;
    }

    /** Never refreshed, or last refreshed (as RssService records it) over STALE_MS ago. */
    private boolean isStale()
    {
        // The refresh date is stored under the channel id as a string. A missing key passes null
        // to parseDate, and a null result counts as stale. For example, a refresh 61 minutes ago
        // gives 3,660,000 > 3,600,000, so the channel is stale.
        final Date last = DateFormatter.parseDate(getSharedPreferences("com.mivorio.dev86290.app251874.RssRefreshDates",
                MODE_PRIVATE).getString(String.valueOf(channelId), null));
        return last == null || System.currentTimeMillis() - last.getTime() > STALE_MS;
    }

    private void refresh()
    {
        // The flag is set before the service answers, so the spinner shows at once.
        refreshing = true;
        showProgress();
        // FLICKR_ACTIVITY is true only when the content activity is RSSPhotoContentActivity.
        startService(new Intent(this, RssService.class).putExtra("CHANNEL_ID", channelId).putExtra("URL", getFeedUrl())
                .putExtra("MEDIA_SUPPORT", true)
                .putExtra("FLICKR_ACTIVITY", getContentActivityClass() == RSSPhotoContentActivity.class));
    }

    private void showProgress()
    {
        if (refreshItem == null)
            return;
        if (refreshing)
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        else
            refreshItem.setActionView(null);
    }

    /** The entry at the adapter's position, as getLinkAction() says. */
    protected void openItem(int position)
    {
        perform(getLinkAction(), position);
    }

    /** Offers every LinkAction for the entry at the adapter's position. */
    protected void showItemMenu(final int position)
    {
        new AlertDialog.Builder(this).setItems(R.array.rss_link_actions, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // which indexes LinkAction.values(), so the resource array must list the actions
                // in the enum's declaration order.
                perform(LinkAction.values()[which], position);
            }
        }).show();
    }

    private void perform(LinkAction action, int position)
    {
        // The cast expects getItem to return the adapter's cursor, moved to this position.
        final Cursor entry = (Cursor) getAdapter().getItem(position);
        final Uri uri = ContentUris.withAppendedId(EntriesContract.CONTENT_URI, getAdapter().getItemId(position));
        if (action == LinkAction.OPEN_LINK_IN_BROWSER)
            UrlLauncher.openUrl(this, entry.getString(entry.getColumnIndexOrThrow("link")));
        else if (action == LinkAction.OPEN_LINK_IN_APP)
            startActivity(new Intent(this, RSSClassicContentActivity.class).setData(uri).putExtra("OPEN_LINK", true));
        else
        {
            // Every action other than the two link actions opens the subclass's content activity,
            // with the subclass's extras.
            final Intent intent = new Intent(this, getContentActivityClass()).setData(uri);
            addExtras(intent);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The item is null when the menu has no refresh entry, and then no spinner is shown.
        refreshItem = menu.findItem(R.id.refresh);
        showProgress();
        AppUtils.addCommonMenuItems(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != R.id.refresh)
            return AppUtils.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
        refresh();
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleLogger.onStart(this);
        // Skipped while a refresh is running, for example when the screen returns mid-refresh.
        if (!refreshing && isStale())
            refresh();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LifecycleLogger.onResume(this);
    }

    @Override
    protected void onPause()
    {
        LifecycleLogger.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        LifecycleLogger.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LifecycleLogger.onDestroy(this);
        // Unregistered here rather than in onStop, to match the registration in onCreate.
        unregisterReceiver(feedReceiver);
        // Detaches the entry cursor from the adapter before the activity goes away.
        getAdapter().changeCursor(null);
        super.onDestroy();
    }
}
