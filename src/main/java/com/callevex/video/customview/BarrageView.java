/*
 * A self-posting Runnable drives the display: startBarrage posts it once, and each run adds one
 * line and posts the next run. stopBarrage removes the pending run. Each line is a new TextView,
 * laid out in the next of three lanes, that slides from the right edge until it is off the left
 * edge, and then removes itself. Lines already moving when the barrage stops finish their run.
 */
package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callevex.video.home.play.entity.QuestionEntity;
import com.liquid.box.message.BarrageMessageEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lines that float right to left over the answer page, one every 1.5 s on three lanes: the
 * question's scroll messages in turn, with lines that arrive as events shown first.
 */
public class BarrageView extends FrameLayout {
    /**
     * A new line every 1.5 s, with each one moving for 6 s, means about four lines are on screen
     * at a time, spread over the three lanes.
     */
    private static final long INTERVAL = 1500;
    private static final long DURATION = 6000;
    private static final int LANES = 3;

    private final List<String> messages = new ArrayList<>();
    /**
     * Lines that arrive as events go into a queue; each one is shown once and then dropped.
     */
    private final LinkedList<String> extra = new LinkedList<>();
    private int next;
    private int lane;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showNext();
            // Reposting after the line is shown keeps the gap at INTERVAL, until stopBarrage
            // removes the callback.
            postDelayed(this, INTERVAL);
        }
    };

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessages(List<QuestionEntity.DataBean.ScrollMsgListBean> list) {
        messages.clear();
        // A new list starts again from its first message. The list itself must not be null.
        next = 0;
        for (QuestionEntity.DataBean.ScrollMsgListBean bean : list) {
            if (bean != null && bean.getMsg() != null) {
                messages.add(bean.getMsg());
            }
        }
    }

    public void addMessage(BarrageMessageEvent event) {
        if (event.content != null) {
            extra.add(event.content);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void startBarrage() {
        // Without this guard, a second start would post a second tick chain, and lines would
        // appear twice as often.
        if (running) {
            return;
        }
        running = true;
        post(tick);
    }

    public void stopBarrage() {
        running = false;
        removeCallbacks(tick);
    }

    private void showNext() {
        // A queued event line is always taken first. Otherwise the messages cycle: with three
        // messages, next goes 0, 1, 2, 3, giving indices 0, 1, 2, 0. With neither, the tick shows
        // nothing and just reposts.
        String text = !extra.isEmpty() ? extra.poll() : messages.isEmpty() ? null : messages.get(next++ % messages.size());
        if (text == null) {
            return;
        }
        final TextView line = new TextView(getContext());
        line.setText(Html.fromHtml(text));
        line.setTextColor(Color.WHITE);
        line.setTextSize(13);
        line.setSingleLine();
        line.setBackgroundColor(Color.parseColor("#66000000"));
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad / 2, pad, pad / 2);
        // The line is measured before it is added so its height can set the lane offset and its
        // width can set the end of the slide.
        line.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Lanes 0, 1 and 2 sit at 0, h+pad and 2(h+pad) from the top, where h is the line's
        // measured height.
        lp.topMargin = lane * (line.getMeasuredHeight() + pad);
        lane = (lane + 1) % LANES;
        addView(line, lp);
        // The line starts just past the right edge. If the view has not been laid out yet, its
        // width is 0 and the line starts at the left edge.
        line.setTranslationX(getWidth());
        // Ending at minus the line's own width puts it fully off the left edge before it is
        // removed.
        line.animate().translationX(-line.getMeasuredWidth()).setDuration(DURATION)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(line);
                    }
                });
    }

}
