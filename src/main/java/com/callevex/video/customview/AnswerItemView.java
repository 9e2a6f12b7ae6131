/*
 * A model object is bound with setAnswer, and its name fills a centred text view. The selection
 * and wrong-answer flags are stored on the model, not in the view, so a view that is re-bound to
 * the same model shows the same state again. showState turns those flags into a background colour,
 * a text colour and an alpha value; it runs after each change and once in the constructor, when
 * the option is still blank.
 */
package com.callevex.video.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callevex.video.home.play.entity.AnswerModule;

/**
 * One answer option button. Choosing it (getSelectAnswerId) marks it answered and colours it
 * green for the right answer, red for a wrong one; a masked wrong answer shows dimmed.
 */
public class AnswerItemView extends FrameLayout {
    private final TextView nameView;
    private final GradientDrawable background = new GradientDrawable();
    private AnswerModule answer;

    public AnswerItemView(Context context) {
        this(context, null);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextSize(17);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 24 dp, converted to pixels by screen density.
        background.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        setBackground(background);
        showState();
    }

    public void setAnswer(AnswerModule answer) {
        this.answer = answer;
        nameView.setText(answer == null ? "" : answer.getAnswer_name());
        // Keeps the view's own selected state in step with the model's flag.
        setSelected(answer != null && answer.isItem_select());
        showState();
    }

    public String getItemName() {
        return answer == null ? null : answer.getAnswer_name();
    }

    public boolean isAnswered() {
        return answer != null && answer.isItem_select();
    }

    /** Chooses this option and returns its answer id. */
    public String getSelectAnswerId() {
        if (answer == null) {
            // An unbound view returns an empty id and changes nothing.
            return "";
        }
        // The flag is written to the model itself, so the choice survives when the model is
        // re-bound. Calling this again returns the same id.
        answer.setItem_select(true);
        setSelected(true);
        showState();
        return answer.getAnswer_id();
    }

    private void showState() {
        boolean chosen = answer != null && answer.isItem_select();
        if (!chosen) {
            background.setColor(Color.WHITE);
            nameView.setTextColor(Color.parseColor("#222222"));
        } else {
            // A wrong_status of 0 means the right answer and shows green; any other value shows
            // red.
            background.setColor(Color.parseColor(answer.getWrong_status() == 0 ? "#3DBE5B" : "#F04A3E"));
            nameView.setTextColor(Color.WHITE);
        }
        // Dimming depends only on wrong_mask, so an option that has not been chosen can still show
        // at 0.4 alpha.
        setAlpha(answer != null && answer.getWrong_mask() == 1 ? 0.4f : 1f);
    }
}
