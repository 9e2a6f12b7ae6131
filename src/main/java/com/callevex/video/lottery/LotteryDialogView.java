/*
 * Draws a square 3x3 lottery board from bitmaps. The centre cell is the draw button, and each of
 * the eight outer cells shows text from the matching LotteryInfoEntity. The first draw pass
 * records each cell's rectangle in hitRects, and touch handling uses those rectangles to detect a
 * tap on the centre, which it reports through LuckyClickListener. startLottery sets a target step
 * count; from then on each onDraw calls scheduleNextFrame, which moves a highlight clockwise
 * around the ring with growing delays. When the count reaches the target, a delayed task runs a
 * one-second timer, marks the run finished, clears the click guard and calls FinishCallback. reset
 * and onDetachedFromWindow clear the animation flags.
 */
package com.callevex.video.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.liquid.box.R;

import app.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class LotteryDialogView extends View {

    /**
     * Static, so once a 480 or 320 dpi screen sets it to 0.9 in the constructor, every later
     * instance in the process also uses 0.9.
     */
    private static float sizeRatio = 0.8f;
    private Paint paint;
    private Paint bgPaint;
    private int gridSize = 0; // 方格/网格的的大小
    private int cellSize = 0; // 方块/卡片的大小
    private int innerTextColor;
    private int bottomTextColor;
    private int thxTextColor;
    private int outerCircleColor;
    private int outerCircleWidth;
    private int blankSpace;
    private float innerTextSize;
    private float bottomTextSize;
    private int screenWidth;
    private int screenHeight;

    private int luckNum;
    public FinishCallback finishCallback;

    private int[] resIds;
    private Context context;
    private int invalidateCount;
    private int lotteryTimes;
    /**
     * One entry per cell in index order, as ((left, right), (top, bottom)) in view pixels; entries
     * are added only during the first draw pass.
     */
    private ArrayList<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>> hitRects;
    private boolean positionsRecorded = false;
    private Rect textBounds = new Rect();
    private boolean started = false;
    private boolean animating = false;
    private boolean animationEnded = false;
    private boolean finished;
    private int roundCount = 3;
    private boolean clicked;
    private boolean drawable;
    private List<LotteryInfoEntity> lotteryInfos = new ArrayList<>();

    public LotteryDialogView(Context context) {
        this(context, null);
    }

    public LotteryDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        Logger.log("dev", ">>>densityDpi " + densityDpi);
        // Runs before init because init reads sizeRatio to size the board.
        if (densityDpi == 480 || densityDpi == 320) {
            sizeRatio = 0.9f;
        }
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The board side is the shorter screen side times sizeRatio, e.g. 1080 x 1920 at 0.8 gives
        // a gridSize of 864 px.
        int length = screenWidth < screenHeight ? screenWidth : screenHeight;
        gridSize = (int) (length * sizeRatio);
        innerTextSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_size_2);
        bottomTextSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_bottom_size);
        outerCircleWidth = (int) context.getResources().getDimension(R.dimen.lotteryview_outer_circle_width_2);
        blankSpace = (int) context.getResources().getDimension(R.dimen.lotteryview_inner_card_blank_2);
        cellSize = (gridSize - getPaddingLeft() - getPaddingRight() - outerCircleWidth * 2 - blankSpace * 2 * 2) / 3;
        innerTextColor = context.getResources().getColor(R.color.inner_card_text_color);
        bottomTextColor = context.getResources().getColor(R.color.bottom_view_item_on);
        thxTextColor = context.getResources().getColor(R.color.inner_card_text1_color);
        outerCircleColor = context.getResources().getColor(R.color.outer_circle_bg_color);

        bgPaint = new Paint();
        bgPaint.setColor(outerCircleColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(outerCircleWidth);
        bgPaint.setStyle(Paint.Style.FILL);


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        hitRects = new ArrayList<>();
    }


    /**
     * Rebuilt on every onDraw, so a setDraw change shows on the next frame; only the centre cell
     * (index 4) differs between lucky_no_draw and lucky_draw.
     */
    private void initResIds(){
        Log.d("LotteryView", "initResId: "+isDrawable());
            if(isDrawable()){
                resIds = new int[] {
                        R.drawable.luck_bg, R.drawable.luck_bg, R.drawable.luck_bg,
                        R.drawable.luck_bg, R.drawable.lucky_no_draw, R.drawable.luck_bg,
                        R.drawable.luck_bg,  R.drawable.luck_bg, R.drawable.luck_bg};
            }else{
                resIds = new int[] {
                        R.drawable.luck_bg, R.drawable.luck_bg, R.drawable.luck_bg,
                        R.drawable.luck_bg, R.drawable.lucky_draw, R.drawable.luck_bg,
                        R.drawable.luck_bg,  R.drawable.luck_bg, R.drawable.luck_bg};
            }
    }

    /**
     * A null or empty list is ignored and leaves the previous entries in place; a non-empty list
     * replaces them all.
     */
    public void setLuckConfs(List<LotteryInfoEntity> lotteryInfoEntities) {
        if (lotteryInfoEntities != null && lotteryInfoEntities.size() > 0) {
            lotteryInfos.clear();
            lotteryInfos.addAll(lotteryInfoEntities);
        }
    }
    private LuckyClickListener luckyClickListener;

    public void setOnLuckyClickListener(LuckyClickListener listener) {
        this.luckyClickListener = listener;
    }

    public interface LuckyClickListener {
        void onLuckyClick(boolean valid);
    }


    /**
     * Ignores the parent's measure specs and always takes a gridSize square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置测量尺寸
        setMeasuredDimension(gridSize, gridSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each frame calls scheduleNextFrame until finished is set, and scheduleNextFrame posts
        // the next delayed invalidate, so onDraw drives the animation loop itself.
        initResIds();
        drawCards(canvas);
        if(!finished){
            scheduleNextFrame();
        }
    }

    private void drawCards(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            drawCard(canvas, 0, 0, 0, 0, i);
        }
        // After this pass drawCard stops appending to hitRects, so the list keeps exactly the nine
        // rectangles from the first draw.
        positionsRecorded = true;
    }

    private void drawCard(Canvas canvas, final int cellWidth, final int cellHeight, final int horizontalPadding, final int verticalPadding,
                          int index) {
        boolean highlighted = isHighlighted(index);
        // Row and column are 1-based, e.g. index 5 gives col 3 and row 2.
        final int col = (index % 3) + 1;
        final int row = (index / 3) + 1;
        int left = 0, top = 0, bmpHeight = 0;
        Bitmap bmp = null;
        if (resIds != null && resIds[index] != 0) {
            Bitmap selectBmp = null;
            // The highlighted cell uses the lucky_select bitmap, and its layout is based on that
            // bitmap's unscaled width; the scaled copy is only drawn.
            if (animating && highlighted) {
                 bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.lucky_select);
                 selectBmp = scaleBitmap(bmp, bmp.getWidth() + 50.0d, bmp.getWidth() + 50.0d);
            } else {
                bmp = BitmapFactory.decodeResource(context.getResources(), resIds[index]);
                // The centre button is shrunk by 10 px; the offsets below then shift it inside its
                // cell.
                if(index == 4){
                    bmp = scaleBitmap(bmp, bmp.getWidth() - 10.0d, bmp.getWidth() - 10.0d);
                }
            }
            bmpHeight = bmp.getHeight();
            // Cells are laid out by the decoded bitmap width, not cellSize. For example,
            // outerCircleWidth 10, width 200, blankSpace 8, col 2 and no padding give left = 10 +
            // 200 + 16 = 226.
            left = (outerCircleWidth + bmp.getWidth() * (col - 1)) + blankSpace * col + this.getPaddingLeft();
            top = (outerCircleWidth + bmp.getWidth() * (row - 1)) + blankSpace * row + this.getPaddingTop();
            final int right = left + bmp.getWidth();
            // The bottom edge also uses the width, which treats each cell as square.
            final int bottom = top + bmp.getWidth();
            int bmpLeft = left;
            int bmpTop = top;
            if(index == 4 && (!animating || !highlighted)){
                bmpLeft += 30;
                bmpTop +=30-2;
            }
            if (!positionsRecorded) {
                hitRects.add(new Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>(new Pair<Integer, Integer>(left, right),
                        new Pair<Integer, Integer>(top, bottom)));
            }
            if (animating && highlighted) {
                // The select bitmap is 50 px larger than the cell, so moving it back by 25 centres
                // it over the cell.
                bmpLeft -= 25;
                bmpTop -= 25;
                canvas.drawBitmap(selectBmp, bmpLeft, bmpTop, paint);
            } else {
                canvas.drawBitmap(bmp, bmpLeft, bmpTop, paint);
            }
        }

        // When any infos are set, get(index) assumes at least nine entries, one per cell, with
        // index 4 belonging to the centre.
        if (lotteryInfos.size() > 0) {
            // Outer cells get an upper text line. For "thx" entries it is the first two characters
            // of msg2, so msg2 needs at least two characters.
            if(index!=4){
                if (lotteryInfos.get(index).getType().equals("thx")) {
                    String thxStr = lotteryInfos.get(index).getMsg2().substring(0, 2);
                    paint.setColor(thxTextColor);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(innerTextSize);
                    // base_w centres the text horizontally, e.g. a 200 px bitmap and 80 px of text
                    // give an inset of 60.
                    int base_w = (bmp.getWidth() - measureTextWidth(thxStr, paint)) / 2;
                    canvas.drawText(thxStr, left + base_w ,
                            top + bmpHeight / 3 + 28, paint);
                } else {
                    paint.setColor(innerTextColor);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(innerTextSize);
                    int base_w = (bmp.getWidth() - measureTextWidth(lotteryInfos.get(index).getMsg2(), paint)) / 2;
                    canvas.drawText(lotteryInfos.get(index).getMsg2(), base_w + left ,
                            top + bmpHeight / 3 + 18, paint);
                }
            }
            // Every cell, the centre included, gets a lower line. For "thx" entries it is the last
            // two characters of msg2; otherwise it is msg1 in the bottom colour and size.
            if (lotteryInfos.get(index).getType().equals("thx")) {
                String thxStr = lotteryInfos.get(index).getMsg2();
                thxStr = thxStr.substring(thxStr.length() - 2, thxStr.length());
                paint.setColor(thxTextColor);
                paint.setFakeBoldText(true);
                paint.setTextSize(innerTextSize);
                int base_w = (bmp.getWidth() - measureTextWidth(thxStr, paint)) / 2;
                canvas.drawText(thxStr, left + base_w,
                        top + (bmpHeight) / 2 + 40, paint);
            } else {
                paint.setColor(bottomTextColor);
                paint.setFakeBoldText(true);
                paint.setTextSize(bottomTextSize);
                int base_w = (bmp.getWidth() - measureTextWidth(lotteryInfos.get(index).getMsg1(), paint)) / 2;
                canvas.drawText(lotteryInfos.get(index).getMsg1(), left + base_w,
                        top + (bmpHeight) / 2 + 50, paint);
            }
        }
    }

    /**
     * width and height are the target size in pixels; e.g. a 200 px bitmap with width 250 gets a
     * factor of 1.25.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // The x and y factors are independent, so unequal targets change the aspect ratio;
        // filtering is on for the resample.
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight, matrix, true);
    }


    /**
     * Maps invalidateCount mod 9 to a cell in clockwise ring order: 0→0, 1→1, 2→2, 3→5, 4→8, 5→7,
     * 6→6, 7→3. Residue 8 maps to no cell, which is why scheduleNextFrame skips it.
     */
    private boolean isHighlighted(int index) {
        // 外圈动画循环判断
        if ((invalidateCount % 9 == 0  && index == 0) || (invalidateCount % 9 == 1 && index == 1)
                || (invalidateCount % 9 == 2 && index == 2) || (invalidateCount % 9 == 6 && index == 6)) {
            return true;
        } else if ((invalidateCount % 9 == 3 && index == 5) || (invalidateCount % 9 == 4 && index == 8)
                || (invalidateCount % 9 == 5 && index == 7) || (invalidateCount % 9 == 7 && index == 3)) {
            return true;
        }

        return false;
    }

    private void scheduleNextFrame() {
        if (animating && !animationEnded) {
            // The highlight stops on the cell for lotteryTimes mod 9. It stays lit because
            // animating remains true, and the finish task runs 300 ms after the final redraw.
            if (invalidateCount == lotteryTimes) {
                animationEnded = true;
                postInvalidate();
                postDelayed(new FinishDelayTask(lotteryTimes), 300);
                return;
            }
            Log.d("LotteryView", "loopInnerRoundCardAnimation: mInvalidateInnerCardCount" + invalidateCount);
            Log.d("LotteryView", "loopInnerRoundCardAnimation: mLotteryInvalidateTimes" + lotteryTimes);
            invalidateCount++;
            // Skips the residue that isHighlighted leaves unmapped, so no frame shows an empty
            // ring.
            if (invalidateCount % 9 == 8) {
               invalidateCount++;
            }
            // 动画加速、减速
            int delayMillis = 50;
            // The first 18 steps (two laps) run at 50 ms each.
            if (invalidateCount > 0 && invalidateCount <= 18) {
                delayMillis = 50;
            } else {
                // After that the delay grows by 30 ms per step; once three or fewer steps remain,
                // each step takes 800 ms. For example, with lotteryTimes 29, step 20 leaves 9
                // remaining and waits 50 + 2*30 = 110 ms, while step 27 waits 800 ms.
                int remaining = lotteryTimes - invalidateCount;
                if(remaining>3) {
                    delayMillis = 50 + (invalidateCount - 18) * 30;
                }else{
                    delayMillis = 800;
                }
            }
            postInvalidateDelayed(delayMillis);
        }

    }
    public boolean isDrawable(){
        return  drawable;
    }
    public void setDraw(boolean p){
        drawable = p;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int action = event.getAction();
        Log.d("LotteryView", "onTouchEvent: action"+action);
        // Only a press on the centre cell counts. hitTestIndex returns 0 when nothing matches, and
        // 0 is a corner, so misses are ignored.
        if (action == MotionEvent.ACTION_DOWN) {
            int index = hitTestIndex(x, y);
            if (index == 4) {
                // clicked blocks repeated taps until the finish timer clears it. A press while
                // drawable is set, or while clicked is still true, does nothing.
                if (!clicked&&!isDrawable()) {
                    clicked = true;
                    // The listener is told only once a run has started or before any run has set
                    // lotteryTimes.
                    if (started || lotteryTimes == 0) {
                        if (luckyClickListener != null) {
                            luckyClickListener.onLuckyClick(true);
                        }
                    }
                }
                Log.d("LotteryView", "onTouchEvent: "+lotteryTimes);
                Log.d("LotteryView", "onTouchEvent:getLuckNum "+getLuckNum());
            }
        }
        // Consumes every event so the view keeps receiving the whole gesture.
        return true;
    }

    public void startLottery() {
        // Three full laps plus luckNum steps, e.g. luckNum 2 gives 29 steps, and 29 mod 9 = 2
        // lands on cell 2. Set luckNum before calling this.
        lotteryTimes = roundCount * 9 + getLuckNum();
        started = true;
        animating = true;
        // The resulting onDraw starts the scheduleNextFrame loop, since animating is now true.
        invalidate();
    }

    public void reset() {
        // Clearing animating removes the highlight and stops scheduleNextFrame from posting
        // frames. Clearing finished lets onDraw call it again for the next run.
        animating = false;
        invalidateCount = 0;
        started = false;
        finished = false;
        invalidate();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With animating false, any frame that still arrives no longer schedules another.
        animating = false;
        invalidateCount = 0;
        started = false;
    }

    private int hitTestIndex(int x, int y) {
        if (hitRects != null) {
            int index = 0;
            for (Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> pair : hitRects) {
                // Strict comparisons leave a touch exactly on a cell edge unmatched.
                if ((x > pair.first.first && x < pair.first.second) && (y > pair.second.first && y < pair.second.second)) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    private int measureTextWidth(String text, Paint paint) {
        // Writes into the shared textBounds and returns the tight pixel width of the glyphs for
        // the current text size.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Posted through View.postDelayed, so run executes on the UI thread, where the CountDownTimer
     * can be created.
     */
    class FinishDelayTask implements Runnable {
        public FinishDelayTask(int num) {
            index = num;
        }


        int index;

        @Override
        public void run() {
            // The won cell stays lit until the timer ends; then the counter is reset for the next run.
            new CountDownTimer(1000,1000) {
                @Override
                public void onTick(long p) {

                }

                @Override
                public void onFinish() {
                    // Setting finished stops onDraw from scheduling frames, and clearing clicked
                    // lets the centre accept the next tap.
                    if (!finished) {
                        finished = true;
                        clicked = false;
                    }
                    // Resetting the counter before the callback means a new startLottery begins
                    // from cell 0 with animationEnded cleared.
                    invalidateCount = 0;
                    animationEnded = false;
                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }
                }
            }.start();
        }
    }

    public int getLuckNum() {
        return luckNum;
    }

    public void setLuckNum(int luckNum) {
        this.luckNum = luckNum;
    }


    public interface FinishCallback {
        void onFinish();
    }

    public void setOnLotteryFinishCallBack(FinishCallback finishCallback){
        this.finishCallback = finishCallback;
    }
}
