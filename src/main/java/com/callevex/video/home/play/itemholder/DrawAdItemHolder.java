/*
 * Holds a FrameLayout for a feed ad page and, on each bind, moves the ad's rendered view into it
 * at full size. A missing entity, ad or view leaves the container empty.
 */
package com.callevex.video.home.play.itemholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.VideoItemEntity;
import com.liquid.box.R;

/**
 * A feed (draw) ad page of the video lists: shows the rendered ad's view full size.
 */
public class DrawAdItemHolder extends RecyclerView.ViewHolder {
    public FrameLayout adContainer;

    public DrawAdItemHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.ad_container);
    }

    public void setData(VideoItemEntity entity, Context context) {
        // Clearing first keeps a recycled page from showing the previous ad, even when the new
        // entry has no view.
        adContainer.removeAllViews();
        View adView = entity == null || entity.ads == null ? null : entity.ads.getAdView();
        if (adView == null) {
            return;
        }
        // A view can have only one parent, and addView throws if it is still attached elsewhere,
        // such as in another recycled page.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
