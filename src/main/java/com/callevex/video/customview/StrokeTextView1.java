package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The outlined title of the luck reward dialog: a thinner, darker outline than StrokeTextView.
 */
public class StrokeTextView1 extends StrokeTextView {

    public StrokeTextView1(Context context) {
        super(context);
    }

    public StrokeTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float strokeWidth(Context context) {
        return 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected int strokeColor() {
        return Color.rgb(0x8A, 0x1C, 0x0B);
    }
}
