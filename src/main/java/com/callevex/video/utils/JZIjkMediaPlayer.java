package com.callevex.video.utils;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The players' media engine. ijkplayer isn't to be had: this plays through Android's MediaPlayer
 * (jzvd's JZMediaSystem).
 */
public class JZIjkMediaPlayer extends JZMediaSystem {
    public JZIjkMediaPlayer(Jzvd jzvd) {
        super(jzvd);
    }
}
