/*
 * Opens a link with an ACTION_VIEW intent.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a link to the app that views it (normally the browser).
 */
public final class UrlLauncher
{
    /** Throws ActivityNotFoundException when no app takes the link. */
    public static void openUrl(Context context, String url)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an activity has no task to start into, so the platform requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
