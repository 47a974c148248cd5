/*
 * Works out how many percent of a view's area are on screen. The result is 0 when the view has no
 * parent or is not visible within its parent. Otherwise it is the area of the global visible
 * rectangle over the view's full width times height, rounded.
 */
package com.garleno.sdk.nativeads;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

class ViewabilityUtils
{
    static int getVisiblePercentage(View view)
    {

        if(isVisibleInParent(view) && view != null)
        {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            double visibleSize = rect.width() * rect.height();
            double overallSize = view.getWidth() * view.getHeight();
            // Example: a 200x100 view with a visible rectangle of 200x50 gives 10000 * 100 / 20000
            // = 50.
            return (int) Math.round((visibleSize * 100) / overallSize);
        }
        else
        {
            return 0;
        }

    }

    /**
     * Any exception, such as a parent that is not a ViewGroup, is treated as not visible.
     */
    private static boolean isVisibleInParent(View view)
    {
        try
        {
            boolean visibleRect = false;

            if (view.getParent() == null)
            {
                return false;
            }

            Rect rect = new Rect();
            ((ViewGroup) view.getParent()).getHitRect(rect);
            visibleRect = view.getLocalVisibleRect(rect);

            return visibleRect;
        }
        catch (Throwable throwable)
        {
            return false;
        }
    }

}
