/*
 * Lets code reach the superclass setEmptyView past an override.
 */
package com.mivorio.dev86290.app251874;

import android.view.View;

/**
 * Reaches a list's own setEmptyView when its public one is routed elsewhere.
 */
interface EmptyViewSetter
{
    void setEmptyViewInternal(View emptyView);
}
