/*
 * Shows a questionnaire as a list in which each row is one question, drawn either as a radio group
 * for single choice or as a column of check boxes, with or without pictures, for multiple choice.
 * getItemViewType picks the row kind from the question's is_many and answer_type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the row to one of
 * three handlers. The handlers rebuild the answer views on each bind and write the user's ticks
 * straight into the answer list of the selectList entry at the same position. After each tick they
 * call the registered OnQuestionItemClickListener, and callers read the results through isSelect
 * and getQuestionList.
 */
package com.callevex.video.home.task;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.callevex.video.home.play.entity.QuestionnaireEntity;
import com.callevex.video.home.task.entity.TaskEntity;

import app.core.ImageLoader;
import app.core.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionTaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * Questions to show, read by adapter position; the constructor replaces this empty default
     * with the caller's list, which may be null.
     */
    private List<TaskEntity.AnswerListBean> questionListBeanList = new ArrayList<>();

    /**
     * Recorded answers, one QuestionnaireEntity per question at the same index as
     * questionListBeanList; each entry needs a non-null answer list, because every handler reads
     * and changes it in place.
     */
    private List<QuestionnaireEntity> selectList  = new ArrayList<>();


    /**
     * Must be called before the user can tick any answer, because every handler calls the listener
     * without checking it.
     */
    public void setOnQuestionItemClickListner(OnQuestionItemClickListener onQuestionItemClickListner) {
        this.onQuestionItemClickListner = onQuestionItemClickListner;
    }

    private OnQuestionItemClickListener onQuestionItemClickListner;

    private static final String TAG = "QuestionListAdapter";

    /**
     * True only when every question has at least one recorded answer; for an empty selectList the
     * loop never runs, so it returns true.
     */
    public boolean isSelect() {
        for (int i = 0; i < selectList.size(); i++) {
            if(selectList.get(i).getAnswer_list().size() == 0){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the same list the handlers change, so it reflects every tick made so far.
     */
    public List<QuestionnaireEntity> getQuestionList() {
        return selectList;
    }

    /**
     * Both lists are kept by reference, so the caller's own selectList sees each answer as it is
     * recorded.
     */
    public QuestionTaskListAdapter(Context mContext, List<TaskEntity.AnswerListBean> questionListBeanList, List<QuestionnaireEntity> selectList) {
        this.mContext = mContext;
        this.questionListBeanList = questionListBeanList;
        this.selectList = selectList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.log(TAG,"QuestionListAdapter onCreateViewHolder " );

        // Types 1 and 3 (single choice) share the radio layout; every other type, in practice 2
        // and 4, gets the check-box layout.
        if(viewType ==1 || viewType ==3 ){
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_questio_item_radio, parent, false);
            return new RadioQuestionHolder(view);
        }else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_questio_item_check, parent, false);
            return new CheckQuestionHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Logger.log(TAG,"QuestionListAdapter onBindViewHolder " );

        // A null question list also gives a count of 0, so this only stops a bind that should not
        // happen.
        if(questionListBeanList == null){
            return;
        }
        int viewType = getItemViewType(position);
        if(viewType ==1){
            handleSingleChoice(holder,questionListBeanList.get(position),position);
        }else if(viewType ==2){
            handleMultiChoice(holder,questionListBeanList.get(position),position);
        }else if(viewType ==3){
            handleSingleChoice(holder,questionListBeanList.get(position),position);

        }else if(viewType ==4){
            handleImageMultiChoice(holder,questionListBeanList.get(position),position);
        }
    }

    private void handleSingleChoice(RecyclerView.ViewHolder holder,TaskEntity.AnswerListBean answerListBean, int position) {
        RadioQuestionHolder questionHolder = (RadioQuestionHolder) holder;
        // A recycled holder still holds the buttons, the checked id and the listener of the question
        // it showed before: they go before this question's buttons are added.
        questionHolder.check_group.setOnCheckedChangeListener(null);
        questionHolder.check_group.clearCheck();
        questionHolder.check_group.removeAllViews();
        // Adds one radio button per answer, checked when it is this question's recorded answer. Its id is the answer index, so ids run 0..n-1 within
        // the group.
        for (int i = 0; i < answerListBean.getAnswer_list().size(); i++) {
            final RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.questio_item_radiobutton, null);
            radioButton.setId(i);
            radioButton.setText(answerListBean.getAnswer_list().get(i));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 0, 0);
            radioButton.setLayoutParams(layoutParams);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButton.setTextColor(Color.WHITE);
                        radioButton.setBackgroundResource(R.drawable.question_selector);
                    } else {
                        radioButton.setTextColor(Color.BLACK);
                        radioButton.setBackgroundResource(R.drawable.question_no_selector);
                    }
                }
            });
            // The button's own listener is already set, so restoring the check also applies its
            // colours; the group listener is attached only afterwards, so restoring never writes
            // to selectList or calls the outer listener.
            radioButton.setChecked(selectList.get(position).getAnswer_list().contains(answerListBean.getAnswer_list().get(i)));
            questionHolder.check_group.addView(radioButton);
        }
        questionHolder.tv_question_title.setText(answerListBean.getId() + "." + answerListBean.getQuestion());
        // The handler scans the buttons rather than trusting checkedId; the checked button's text
        // replaces whatever was recorded, so a single-choice answer list holds at most one entry
        // after a tick.
        questionHolder.check_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int count = questionHolder.check_group.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton thisButton = (RadioButton) questionHolder.check_group.getChildAt(i);
                    if (thisButton.isChecked()) {
                        selectList.get(position).getAnswer_list().clear();
                        selectList.get(position).getAnswer_list().add(thisButton.getText().toString());
                    }
                }
                // Called even when no button turned out checked, so the listener cannot assume the
                // answer changed.
                onQuestionItemClickListner.onItemClick(position);
            }
        });
    }

    /**
     * Multiple choice: checking a box appends its text, and unchecking removes it. The list keeps
     * the order in which boxes were checked. A recycled holder's boxes of another question go
     * first, and the boxes of answers already recorded are shown checked.
     */
    private void handleMultiChoice(RecyclerView.ViewHolder holder,TaskEntity.AnswerListBean answerListBean, int position) {
        CheckQuestionHolder questionHolder = (CheckQuestionHolder) holder;
        // The check-box column is a plain LinearLayout, so removing the old boxes is enough; no
        // group state carries over.
        questionHolder.check_box.removeAllViews();
        for (int i = 0; i < answerListBean.getAnswer_list().size(); i++) {
            CheckBox  checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.questio_item_checkbox, null);
            checkBox.setId(i);
            checkBox.setText(answerListBean.getAnswer_list().get(i));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 0, 0);
            checkBox.setLayoutParams(layoutParams);
            questionHolder.check_box.addView(checkBox);
            // The recorded state is restored before the listener below is set, so recorded answers
            // are not added a second time on each bind.
            if (selectList.get(position).getAnswer_list().contains(checkBox.getText().toString())) {
                checkBox.setChecked(true);
                checkBox.setTextColor(Color.WHITE);
                checkBox.setBackgroundResource(R.drawable.question_selector);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBox.setTextColor(Color.WHITE);
                        checkBox.setBackgroundResource(R.drawable.question_selector);
                        selectList.get(position).getAnswer_list().add(checkBox.getText().toString());

                    } else {
                        checkBox.setTextColor(Color.BLACK);
                        checkBox.setBackgroundResource(R.drawable.question_no_selector);
                        // Removes every entry equal to the box's text, so an answer recorded twice
                        // is fully cleared by one untick.
                        Iterator<String> iterator = selectList.get(position).getAnswer_list().iterator();
                        while (iterator.hasNext()){
                            if(iterator.next().equals(checkBox.getText().toString())){
                                iterator.remove();
                            }
                        }
                    }
                    onQuestionItemClickListner.onItemClick(position);
                }
            });

        }


        questionHolder.tv_question_title.setText(answerListBean.getId() + "." + answerListBean.getQuestion());

    }

    /**
     * Each answer string is "label,image". The label is shown and recorded, and the part after the
     * first comma is loaded as the picture. As in handleMultiChoice, a recycled holder's rows go first
     * and recorded answers show checked.
     */
    private void handleImageMultiChoice(RecyclerView.ViewHolder holder,TaskEntity.AnswerListBean answerListBean, int position) {
        CheckQuestionHolder questionHolder = (CheckQuestionHolder) holder;
        questionHolder.check_box.removeAllViews();

        for (int i = 0; i < answerListBean.getAnswer_list().size(); i++) {
            RelativeLayout relativeLayout  = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.question_item_checkbox_image, null);
            TextView tvText  = relativeLayout.findViewById(R.id.tv_text) ;
            ImageView imageView  = relativeLayout.findViewById(R.id.img) ;

            // For example "Cat, cat.png" gives the label "Cat" and the picture "cat.png" after
            // trimming; a string with no comma shows only the label and loads no picture.
            String[] contents = answerListBean.getAnswer_list().get(i).split(",");
            CheckBox checkBox = relativeLayout.findViewById(R.id.radio_button) ;
            if(contents.length > 0) tvText.setText(contents[0].trim());
            if(contents.length > 1) {
                ImageLoader.loadImage(imageView,contents[1].trim());
            }

            questionHolder.check_box.addView(relativeLayout);
            // Recorded answers hold the label alone, so the check compares against the shown text
            // and not the raw answer string.
            if (selectList.get(position).getAnswer_list().contains(tvText.getText().toString())) {
                checkBox.setChecked(true);
                checkBox.setBackgroundResource(R.drawable.task_question_img_check);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBox.setBackgroundResource(R.drawable.task_question_img_check);
                        selectList.get(position).getAnswer_list().add(tvText.getText().toString());
                    } else {
                        checkBox.setBackgroundResource(R.drawable.task_question_img_no_check);
                        Iterator<String> iterator = selectList.get(position).getAnswer_list().iterator();
                        while (iterator.hasNext()){
                            if(iterator.next().equals(tvText.getText().toString())){
                                iterator.remove();
                            }
                        }
                    }
                    onQuestionItemClickListner.onItemClick(position);
                }
            });
        }
        questionHolder.tv_question_title.setText(answerListBean.getId() + "." + answerListBean.getQuestion());
    }

    /**
     * An is_many of 0 means single choice and any other value means multiple choice; answer_type
     * "image" picks the picture variant. For example, is_many 1 with "image" gives 4, and is_many
     * 0 with a null answer_type gives 1.
     */
    @Override
    public int getItemViewType(int position) {
      String answer_type = questionListBeanList.get(position).getAnswer_type();
        //代表单选
      if(questionListBeanList.get(position).getIs_many() == 0){
          if(answer_type!= null && answer_type.equals("image")){
              return 3;
          }else {
              return 1;
          }
      }else {
          if(answer_type!= null &&  answer_type.equals("image")){
              return 4;
          }else {
              return 2;
          }
      }
    }

    @Override
    public int getItemCount() {
        return questionListBeanList == null ? 0 : questionListBeanList.size();
    }

    /**
     * Holder for types 1 and 3; its RadioGroup is emptied and refilled by handleSingleChoice on
     * every bind.
     */
    public final class RadioQuestionHolder extends RecyclerView.ViewHolder {
        public RadioGroup check_group;
        private final TextView tv_question_title;

        public RadioQuestionHolder(@NonNull View itemView) {
            super(itemView);
            check_group = itemView.findViewById(R.id.check_group);
            tv_question_title = itemView.findViewById(R.id.tv_question_title);
        }
    }

    /**
     * Holder for types 2 and 4; check_box is the container into which the answer rows are added.
     */
    public final class CheckQuestionHolder extends RecyclerView.ViewHolder {
        public LinearLayout check_box;
        private final TextView tv_question_title;

        public CheckQuestionHolder(View itemView) {
            super(itemView);
            check_box = itemView.findViewById(R.id.check_box);

            tv_question_title = itemView.findViewById(R.id.tv_question_title);

        }
    }


    /**
     * Called with the question's position after each change of a tick, from all three handlers.
     */
    public interface OnQuestionItemClickListener {

        public void onItemClick(int position);


    }

}
