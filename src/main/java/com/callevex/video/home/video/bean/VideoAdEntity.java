package com.callevex.video.home.video.bean;

import com.callevex.video.home.play.entity.VideoItemEntity;

/**
 * Row types of the video lists: a short video, or a feed (draw) ad placed between videos.
 */
public class VideoAdEntity {
    public static final int SHORT_VIDEO_TYPE = VideoItemEntity.SHORT_VIDEO_TYPE;
    public static final int SHORT_VIDEO_AD_TYPE = VideoItemEntity.SHORT_VIDEO_AD_TYPE;
}
