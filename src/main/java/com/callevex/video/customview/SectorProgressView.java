/*
 * setProgress clamps the value to 0–100 and asks for a redraw. onDraw fills the padded bounds with
 * the pale background and then draws a wedge for the progress.
 */
package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie that fills clockwise from the top with the progress, 0 to 100.
 */
public class SectorProgressView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#FFE3B0"));
        sectorPaint.setColor(Color.parseColor("#F8542F"));
    }

    public void setProgress(int progress) {
        // For example, 150 is stored as 100 and -5 as 0, so the sweep never goes past a full
        // circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval fills the padded area, so a view that is not square draws an ellipse.
        oval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawOval(oval, backPaint);
        // -90° is the top of the circle, and the sweep is 3.6° per percent; for example, 25 sweeps
        // 90° to the right-hand point. Passing true makes the arc a filled wedge from the centre.
        canvas.drawArc(oval, -90, 360f * progress / 100, true, sectorPaint);
    }
}
