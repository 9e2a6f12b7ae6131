/*
 * Caches the views of a video page, and setData points the page's player at the video, looping.
 * The player is the first child of video_container and must be a VideoPlayer, since setData casts
 * it. setData returns early when there is no URL, or when the player already holds the same
 * proxied URL.
 */
package com.callevex.video.home.play.itemholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.customview.AnswerItemView;
import com.callevex.video.home.play.VideoPlayer;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.utils.JZIjkMediaPlayer;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

/**
 * One video page of item_view_pager: the player (first child of videoLayout) and, at the bottom,
 * the question with its two answers and their hand guides.
 */
public class VideoItemHolder extends RecyclerView.ViewHolder {
    public FrameLayout videoLayout;
    public RelativeLayout bottom_content_view;
    public TextView tvTitle;
    public AnswerItemView item1;
    public AnswerItemView item2;
    public ImageView img_guide_item_1;
    public ImageView img_guide_item_2;

    public VideoItemHolder(View itemView) {
        super(itemView);
        videoLayout = itemView.findViewById(R.id.video_container);
        bottom_content_view = itemView.findViewById(R.id.bottom_content_view);
        tvTitle = itemView.findViewById(R.id.tv_title);
        item1 = itemView.findViewById(R.id.item1);
        item2 = itemView.findViewById(R.id.item2);
        img_guide_item_1 = itemView.findViewById(R.id.img_guide_item_1);
        img_guide_item_2 = itemView.findViewById(R.id.img_guide_item_2);
    }

    /** Sets the page's video up in its player (looping); a page rebound to its own video keeps playing. */
    public void setData(VideoItemEntity entity, Context context) {
        // Nothing is set up without a play URL, so the player keeps whatever it held.
        if (entity == null || entity.videoEntity == null || entity.videoEntity.getPlay_url() == null) {
            return;
        }
        // The cast throws if the first child is not a VideoPlayer.
        VideoPlayer player = (VideoPlayer) videoLayout.getChildAt(0);
        // The URL goes through the application's proxy, and the proxied form is what setUp stores.
        String url = BaseApplication.getProxy().getProxyUrl(entity.videoEntity.getPlay_url());
        // The check compares against the proxied URL, so a rebound page with the same video skips
        // setUp.
        if (player.jzDataSource != null && url.equals(player.jzDataSource.getCurrentUrl())) {
            return;
        }
        // The second argument is the title, left empty here.
        JZDataSource source = new JZDataSource(url, "");
        source.looping = true;
        // SCREEN_NORMAL sets the player up in its normal, non-fullscreen state, with
        // JZIjkMediaPlayer as the engine class.
        player.setUp(source, Jzvd.SCREEN_NORMAL, JZIjkMediaPlayer.class);
    }
}
