/*
 * Subclasses build each page's fragment. The cursor passed to createFragment is the single shared
 * one, and every getItem moves it, so createFragment should copy what it needs rather than keep
 * the cursor. The context argument is not stored.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row; createFragment gets the cursor moved to the page's row.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter
{
    private final Cursor cursor;

    public CursorPagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor)
    {
        super(fragmentManager);
        this.cursor = cursor;
    }

    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public final Fragment getItem(int position)
    {
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public final int getCount()
    {
        return cursor.getCount();
    }
}
