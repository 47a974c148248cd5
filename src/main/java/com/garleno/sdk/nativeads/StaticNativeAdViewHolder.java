/*
 * Binds a static native ad to the child views mapped from a layout. create fills the holder's view
 * fields through populate and keeps the root as a NativeAdView. bind then fills in text and
 * images. It wires clicks on the title, icon, media and button to the ad's call-to-action, and
 * clicks on the privacy view to the opt-out action. Each view is optional while binding, but
 * validateViews runs last and throws when a required one is missing.
 */
package com.garleno.sdk.nativeads;

import android.view.View;
import android.widget.ImageView;

import com.garleno.sdk.nativeads.converters.NativeAdInfo;

class StaticNativeAdViewHolder extends NativeAdViewHolder<StaticNativeAd>
{
    NativeAdView nativeAdView;

    /**
     * Private so that every holder comes from create, which runs populate before the holder is
     * used.
     */
    private StaticNativeAdViewHolder()
    {
        //use create method
    }

    static StaticNativeAdViewHolder create(View view, ViewMapper viewMapper)
    {
        StaticNativeAdViewHolder nativeAdViewHolder = new StaticNativeAdViewHolder();
        nativeAdViewHolder.populate(viewMapper, view);
        // The root view must be a NativeAdView; any other view type throws ClassCastException
        // here.
        nativeAdViewHolder.nativeAdView = (NativeAdView)view;
        return nativeAdViewHolder;
    }

    /**
     * Requires at least one of media or icon, plus the call-to-action button, title and privacy
     * view. Description and rating views may be absent.
     */
    private void validateViews()
    {
        if (mediaView == null && iconView == null)
        {
            throw new IllegalStateException("Missing both banner and icon views");
        }

        if (actionButtonView == null)
        {
            throw new IllegalStateException("Missing call to action button");
        }

        if (titleView == null)
        {
            throw new IllegalStateException("Missing titleView");
        }

        if (privacyView == null)
        {
            throw new IllegalStateException("Missing privacyView");
        }
    }


    /**
     * Does nothing, so no listeners are removed from the views here.
     */
    @Override
    protected void detach()
    {

    }

    protected void bindStaticAd(final StaticNativeAd staticNativeAd)
    {
        super.bind(staticNativeAd);

        final NativeAdInfo info = staticNativeAd.getNativeAdInfo();

        // One listener serves title, icon, media and button. It reads the nativeAd field at click
        // time, which super.bind has set, not the parameter.
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((StaticNativeAd) nativeAd).onCtaClick(v.getContext());
            }
        };

        if (titleView != null)
        {
            titleView.setText(info.getTitle());
            titleView.setOnClickListener(clickListener);
        }

        if(iconView != null)
        {
            iconView.setImageBitmap(staticNativeAd.getIcon());
            iconView.setOnClickListener(clickListener);
        }

        // The media view is cast to ImageView, so a mapped media view of another type throws
        // ClassCastException.
        if(mediaView != null)
        {
            ((ImageView)mediaView).setImageBitmap(staticNativeAd.getMedia());
            mediaView.setOnClickListener(clickListener);
        }

        if(actionButtonView != null)
        {
            actionButtonView.setOnClickListener(clickListener);
            actionButtonView.setText(info.getCallToAction());
        }

        if(descriptionView != null)
        {
            descriptionView.setText(info.getDescription());
        }

        if (ratingTextView != null)
        {
            // A null rating hides both the text and the optional icon, instead of showing an empty
            // value.
            if (info.getRating() != null)
            {
                ratingTextView.setText(String.valueOf(info.getRating()));
                ratingTextView.setVisibility(View.VISIBLE);
                if (ratingIconImageView != null)
                {
                    ratingIconImageView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                ratingTextView.setVisibility(View.GONE);
                if (ratingIconImageView != null)
                {
                    ratingIconImageView.setVisibility(View.GONE);
                }
            }
        }

        if (privacyView != null)
        {
            privacyView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses the info captured when the ad was bound.
                    OptOutUtils.optOutAction(info, privacyView.getContext());
                }
            });
            privacyView.setImageResource(R.drawable.garleno_ads_optout);
        }

        // Runs after binding, so when it throws, the views that do exist are already filled and
        // have their listeners.
        validateViews();
    }

    @Override
    protected void bind(StaticNativeAd nativeAd)
    {
        bindStaticAd((StaticNativeAd) nativeAd);
    }
}
