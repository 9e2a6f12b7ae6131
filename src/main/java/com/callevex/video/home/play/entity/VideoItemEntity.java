package com.callevex.video.home.play.entity;

import com.liquid.union.sdk.UnionDrawVideoAd;

/**
 * One row of the video pagers: a video, or a feed (draw) ad.
 */
public class VideoItemEntity {
    public static final int SHORT_VIDEO_TYPE = 1;
    public static final int SHORT_VIDEO_AD_TYPE = 2;

    public VideoEntity videoEntity;
    public int type;
    public UnionDrawVideoAd ads;
    public boolean isRewarded;

    public VideoItemEntity(VideoEntity videoEntity, int type) {
        this(videoEntity, type, null);
    }

    public VideoItemEntity(VideoEntity videoEntity, int type, UnionDrawVideoAd ads) {
        this.videoEntity = videoEntity;
        this.type = type;
        this.ads = ads;
    }
}
