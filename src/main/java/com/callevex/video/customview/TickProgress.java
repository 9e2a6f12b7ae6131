/*
 * Paints a pill-shaped track, a fill over its left part in proportion to progress, and a dot for
 * each limit. setProgress stores both values and invalidates, and onDraw reads them on the next
 * frame.
 */
package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar filled to a fraction (0..1), with a tick at each limit (in percent of the bar).
 * Ticks that the fill has reached are drawn in the fill colour.
 */
public class TickProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private double progress;
    private List<Integer> limits = new ArrayList<>();

    public TickProgress(Context context) {
        super(context);
    }

    public TickProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(double progress, List<Integer> limits) {
        // Clamped to 0..1, so 1.4 draws as full and -0.2 as empty.
        this.progress = Math.max(0, Math.min(1, progress));
        // Null becomes an empty list, so onDraw draws no dots; a given list is held as it is.
        this.limits = limits == null ? new ArrayList<>() : limits;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both ends fully round.
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(Color.parseColor("#FFE3C8"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.parseColor("#FA6400"));
        rect.set(0, 0, (float) (w * progress), h);
        canvas.drawRoundRect(rect, r, r, paint);
        for (Integer limit : limits) {
            float x = w * limit / 100f;
            // Reached dots are white and the others orange; limit 50 with progress 0.5 counts as
            // reached.
            paint.setColor(limit <= progress * 100 ? Color.parseColor("#FFFFFF") : Color.parseColor("#FA6400"));
            // Keeps each dot inside the track: with h 20 (r 10), limit 0 gives x 0, and the dot is
            // drawn at 10.
            canvas.drawCircle(Math.min(Math.max(x, r), w - r), r, r * 0.6f, paint);
        }
    }
}
