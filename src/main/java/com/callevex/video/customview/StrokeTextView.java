/*
 * Draws outlined text by pairing this view with an inner TextView that copies its text, layout
 * params, measurement and layout. The inner view draws first with a stroked paint, so this view's
 * filled letters cover the inner half of the stroke. Subclasses change the outline through
 * strokeWidth and strokeColor, which the constructor reads once.
 */
package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A text with an outline: strokeText draws the same text with a stroked paint behind this view's
 * filled text. The outline colour is strokeText's text colour.
 */
public class StrokeTextView extends TextView {
    public TextView strokeText;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built from the same attrs and style, so it gets the same text size and typeface; only
        // its paint style, stroke width, colour and gravity are changed afterwards.
        strokeText = new TextView(context, attrs, defStyleAttr);
        Paint paint = strokeText.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth(context));
        strokeText.setTextColor(strokeColor());
        strokeText.setGravity(getGravity());
    }

    protected float strokeWidth(Context context) {
        // 4 dp in pixels; at density 3 this is 12 px.
        return 4 * context.getResources().getDisplayMetrics().density;
    }

    protected int strokeColor() {
        return Color.rgb(0xC2, 0x3B, 0x22);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The TextView constructor can call setText before strokeText is assigned, so the field
        // can still be null here.
        if (strokeText != null) {
            strokeText.setText(text, type);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (strokeText != null) {
            strokeText.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke first, fill second; the reverse order would paint the outline over the letters.
        strokeText.draw(canvas);
        super.onDraw(canvas);
    }
}
