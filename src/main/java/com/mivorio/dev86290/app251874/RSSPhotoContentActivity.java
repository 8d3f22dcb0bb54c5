/*
 * Reads one entry row from the intent's Uri, picks its media_link or thumb as the photo address,
 * and hands that address to a shared loader. The loader fills the touch view either at once from
 * its cache or later through a callback. The menu items present depend on intent extras, and both
 * act on whatever bitmap the view holds at the moment one is chosen.
 */
package com.mivorio.dev86290.app251874;

import android.app.WallpaperManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the photo (media link, else thumbnail) of the entry whose content Uri is the intent's
 * data in a zoomable view. Extras: PHOTO_TEXT shows the entry's title over the photo,
 * PHOTO_WALLPAPER offers "set as wallpaper", PHOTO_DOWNLOAD offers "save photo".
 */
public class RSSPhotoContentActivity extends SherlockActivity
{
    /**
     * Menu item ids; onOptionsItemSelected uses them to tell these items from all others.
     */
    private static final int WALLPAPER = 1, SAVE = 2;
    /**
     * Static, so one loader and its cache serve every instance of this screen; it is created on
     * the first photo shown.
     */
    private static AsyncImageLoader imageLoader;
    private ImageViewTouch photoView;
    /**
     * Stays null when the row is missing; then no caption is shown and a saved image gets a null
     * title.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_content);
        photoView = (ImageViewTouch)findViewById(R.id.photo);
        String url = null;
        // A null projection returns every column, and getColumnIndexOrThrow below relies on that.
        final Cursor entry = getContentResolver().query(getIntent().getData(), null, null, null, null);
        if (entry != null)
        {
            if (entry.moveToFirst())
            {
                title = entry.getString(entry.getColumnIndexOrThrow("title"));
                url = entry.getString(entry.getColumnIndexOrThrow("media_link"));
                if (url == null || url.length() == 0)
                    url = entry.getString(entry.getColumnIndexOrThrow("thumb"));
            }
            entry.close();
        }
        if (title != null && getIntent().getBooleanExtra("PHOTO_TEXT", false))
        {
            final TextView text = (TextView)findViewById(R.id.photo_text);
            // Titles may hold HTML markup and entities, so they are rendered rather than shown
            // raw.
            text.setText(Html.fromHtml(title));
            text.setVisibility(View.VISIBLE);
        }
        if (url != null && url.length() > 0)
        {
            if (imageLoader == null)
                imageLoader = AsyncImageLoader.create();
            photoView.setTag(url);
            // A non-null result is a cached drawable and is shown at once; otherwise the callback
            // delivers the image later.
            final Drawable cached = imageLoader.display(url, new ImageViewCallback(photoView, url));
            if (cached != null)
                photoView.setImageDrawable(cached);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (getIntent().getBooleanExtra("PHOTO_WALLPAPER", false))
            menu.add(Menu.NONE, WALLPAPER, Menu.NONE, R.string.photo_set_wallpaper);
        if (getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false))
            menu.add(Menu.NONE, SAVE, Menu.NONE, R.string.photo_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        if (id != WALLPAPER && id != SAVE)
            return super.onOptionsItemSelected(item);
        final Drawable photo = photoView.getDrawable();
        // Before the image arrives, or when it is not a bitmap, the item does nothing and shows no
        // toast.
        if (!(photo instanceof BitmapDrawable))
            return true; // not loaded yet
        final Bitmap bitmap = ((BitmapDrawable)photo).getBitmap();
        boolean done;
        try
        {
            if (id == WALLPAPER)
            {
                WallpaperManager.getInstance(this).setBitmap(bitmap);
                done = true;
            }
            else
                done = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, null) != null;
        }
        catch (Exception e)
        {
            // Any exception, a missing permission included, ends in the failure toast instead of a
            // crash.
            done = false;
        }
        Toast.makeText(this, done ? R.string.photo_done : R.string.photo_failed, Toast.LENGTH_SHORT).show();
        return true;
    }
}
