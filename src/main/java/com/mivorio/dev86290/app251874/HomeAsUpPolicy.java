/*
 * Decides once whether home-as-up applies. It is true unless the parent is "none" and getUpIntent
 * returns null, and getUpIntent is only asked when the parent is "none". Later calls return the
 * cached answer and ignore their arguments.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;

public final class HomeAsUpPolicy
{
    private boolean checked;
    private boolean useHomeAsUp;

    public final boolean shouldUseHomeAsUp(Activity activity, String parentActivity)
    {
        if (!checked)
        {
            useHomeAsUp = !"none".equals(parentActivity) ||
                          ActionBarHelper.getUpIntent(activity) != null;

            checked = true;
        }
        return useHomeAsUp;
    }
}
