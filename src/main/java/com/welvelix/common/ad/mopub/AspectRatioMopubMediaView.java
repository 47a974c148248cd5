/*
 * Sizes a MoPub MediaLayout to a fixed width-to-height ratio read from XML attributes. Each
 * constructor reads the two ratio integers through readAttributes. onMeasure then passes them,
 * with the incoming specs, to AspectRatioLayout.calcMeasureSpecs before the superclass measures.
 */
package com.welvelix.common.ad.mopub;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mopub.nativeads.MediaLayout;
import com.welvelix.common.ad.AdResourceIds;
import com.welvelix.common.ui.view.AspectRatioLayout;

public class AspectRatioMopubMediaView extends MediaLayout {

    public AspectRatioMopubMediaView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AspectRatioMopubMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectRatioMopubMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * The two ratio terms stay 0 when the view is built without an AttributeSet or the attributes
     * are absent, and those 0 values still reach calcMeasureSpecs.
     */
    private int aspectRatioWidth;
    private int aspectRatioHeight;

    /**
     * With no AttributeSet there is nothing to read, so the 0 defaults remain. The TypedArray is
     * recycled only after both integers have been read from it.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AdResourceIds.AdStyleable.AspectRatioMopubMediaView);
        if (typedArray != null) {
            aspectRatioWidth = typedArray.getInteger(AdResourceIds.AdStyleable.AspectRatioMopubMediaView_armmv_ratioWidth, 0);
            aspectRatioHeight = typedArray.getInteger(AdResourceIds.AdStyleable.AspectRatioMopubMediaView_armmv_ratioHeight, 0);

            typedArray.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AspectRatioLayout.calcMeasureSpecs adjusts the specs before the superclass measures with
        // them.
        int[] finalSize = AspectRatioLayout.calcMeasureSpecs(widthMeasureSpec, heightMeasureSpec, aspectRatioWidth, aspectRatioHeight);
        super.onMeasure(finalSize[0], finalSize[1]);
    }
}
