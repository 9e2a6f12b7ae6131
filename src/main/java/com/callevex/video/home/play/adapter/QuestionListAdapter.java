/*
 * Renders one questionnaire question per row and records the user's picks in a second list matched
 * to it by index. questionList supplies each row's title and offered options, while the entry at
 * the same index in selectList holds the picks, which the row's listeners edit in place. Every
 * pick reports the row's position to the registered listener. The caller then reads completeness
 * through isSelect and the picks through getQuestionList. Both lists need the same order, and
 * every selectList entry needs a non-null, modifiable answer_list, because binding reads it and
 * the listeners clear and add to it.
 */
package com.callevex.video.home.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.video.home.play.entity.QuestionnaireEntity;
import com.liquid.box.R;

import java.util.List;

/**
 * The questionnaire shown after an answer: one row a question, radio buttons for a single choice
 * (is_many 0), check boxes otherwise. The picked answers go into the answer_list of the entry at
 * the same index in selectList.
 */
public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionHolder> {
    private final Context mContext;
    private final List<QuestionnaireEntity> questionList;
    /**
     * Holds the picks, one entry per question, in the same order as questionList; this adapter
     * changes their answer_list contents but never replaces the entries.
     */
    private final List<QuestionnaireEntity> selectList;
    private OnQuestionItemClickListener onQuestionItemClickListener;

    public interface OnQuestionItemClickListener {
        void onItemClick(int pos);
    }

    public QuestionListAdapter(Context context, List<QuestionnaireEntity> questionList, List<QuestionnaireEntity> selectList) {
        this.mContext = context;
        this.questionList = questionList;
        this.selectList = selectList;
    }

    public void setOnQuestionItemClickListner(OnQuestionItemClickListener listener) {
        this.onQuestionItemClickListener = listener;
    }

    /** True when every question has at least one answer picked. */
    public boolean isSelect() {
        // An empty selectList passes, since the loop never runs, and a null answer_list counts the
        // same as an empty one.
        for (QuestionnaireEntity entity : selectList) {
            if (entity.getAnswer_list() == null || entity.getAnswer_list().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns selectList, the same list the listeners edit, not the offered questions.
     */
    public List<QuestionnaireEntity> getQuestionList() {
        return selectList;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuestionHolder(LayoutInflater.from(mContext).inflate(R.layout.dialog_question_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, int position) {
        final QuestionnaireEntity question = questionList.get(position);
        final List<String> picked = selectList.get(position).getAnswer_list();
        // The title is the id, a dot, then the text; id 3 with "Age?" shows "3.Age?".
        holder.title.setText(question.getId() + "." + question.getQuestion());
        // Rows are recycled, so the previous question's buttons are removed first; without this
        // the options of several questions would stack up in one row.
        holder.answers.removeAllViews();
        List<String> options = question.getAnswer_list();
        // With no options the row shows only its title.
        if (options == null) {
            return;
        }
        // Only is_many 0 gets a single-choice radio group; any other value, not just 1, gets check
        // boxes.
        if (question.getIs_many() == 0) {
            RadioGroup group = new RadioGroup(mContext);
            for (int i = 0; i < options.size(); i++) {
                RadioButton button = new RadioButton(mContext);
                // A distinct id lets the RadioGroup report the checked button by id and uncheck
                // the others.
                button.setId(View.generateViewId());
                button.setText(options.get(i));
                // The checked state is restored before any listener is attached, so rebinding a
                // row does not call notifyClick or touch the picks.
                button.setChecked(picked.contains(options.get(i)));
                group.addView(button);
            }
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup g, int checkedId) {
                    RadioButton checked = g.findViewById(checkedId);
                    // checkedId is -1 when the group is cleared, so the lookup returns null and
                    // nothing changes.
                    if (checked == null || !checked.isChecked()) {
                        return;
                    }
                    // A single choice replaces the whole pick list; with ["A"] picked, tapping "B"
                    // leaves ["B"].
                    picked.clear();
                    picked.add(checked.getText().toString());
                    // Reports the position this row was bound with, which the listener keeps.
                    notifyClick(position);
                }
            });
            holder.answers.addView(group);
        } else {
            for (int i = 0; i < options.size(); i++) {
                final CheckBox box = new CheckBox(mContext);
                box.setText(options.get(i));
                box.setChecked(picked.contains(options.get(i)));
                // The listener is set after setChecked, so restoring a pick does not trigger it.
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String answer = buttonView.getText().toString();
                        if (isChecked) {
                            // The contains check keeps duplicates out, so an answer appears at
                            // most once among the picks.
                            if (!picked.contains(answer)) picked.add(answer);
                        } else {
                            // remove(Object) drops the first match of the text, which is the only
                            // one, given the check above.
                            picked.remove(answer);
                        }
                        notifyClick(position);
                    }
                });
                holder.answers.addView(box);
            }
        }
    }

    /**
     * Does nothing until a listener is registered.
     */
    private void notifyClick(int position) {
        if (onQuestionItemClickListener != null) {
            onQuestionItemClickListener.onItemClick(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null question list shows no rows instead of throwing.
        return questionList == null ? 0 : questionList.size();
    }

    /**
     * Caches the title view and the container that the per-question buttons are added to.
     */
    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout answers;

        QuestionHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_question_title);
            answers = itemView.findViewById(R.id.layout_answers);
        }
    }
}
