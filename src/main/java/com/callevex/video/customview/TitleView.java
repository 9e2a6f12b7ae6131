package com.callevex.video.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.core.TaskManager;

/**
 * The account bar on top of the pages and the answer dialogs: the user's coins and cash balance.
 * While attached it follows the account; updates are held back while setCanUpdateCoin(false) (an
 * answer is being settled), and a change of the coins counts up to the new value.
 */
public class TitleView extends LinearLayout implements TaskManager.AccountChangeListener {
    static final long COUNT_UP_MILLIS = 800;

    private final TextView coinView;
    private final TextView cashView;
    private long shownCoins;
    private boolean canUpdateCoin = true;
    private ValueAnimator coinAnimator;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        coinView = addText(context);
        cashView = addText(context);
        shownCoins = TaskManager.getInstance().getCoinBalance();
        showCoins(shownCoins);
        showCash();
    }

    private TextView addText(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /** Shows the balances that TaskManager holds now, counting the coins up (or down) to them. */
    public void refreshCoin() {
        showCash();
        long target = TaskManager.getInstance().getCoinBalance();
        pauseCoinAnimation();
        if (target == shownCoins) {
            showCoins(target);
            return;
        }
        final long from = shownCoins;
        shownCoins = target;
        coinAnimator = ValueAnimator.ofFloat(0f, 1f);
        coinAnimator.setDuration(COUNT_UP_MILLIS);
        coinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showCoins(from + Math.round((target - from) * animation.getAnimatedFraction()));
            }
        });
        coinAnimator.start();
    }

    /** Stops a count-up and shows its end value at once. */
    public void pauseCoinAnimation() {
        if (coinAnimator != null) {
            coinAnimator.cancel();
            coinAnimator = null;
            showCoins(shownCoins);
        }
    }

    public void setCanUpdateCoin(boolean canUpdateCoin) {
        this.canUpdateCoin = canUpdateCoin;
    }

    private void showCoins(long coins) {
        coinView.setText(String.valueOf(coins));
    }

    private void showCash() {
        cashView.setText(String.format(Locale.US, "%.2f", TaskManager.getInstance().getCashAmount()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TaskManager.getInstance().addAccountChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        TaskManager.getInstance().removeAccountChangeListener(this);
        pauseCoinAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void accountStateChange() {
    }

    @Override
    public void updateAccountInfo() {
        if (canUpdateCoin) {
            refreshCoin();
        }
    }
}
