/*
 * Binds a RecyclerView of tasks in which each element's type string picks one of four row layouts,
 * and one extra footer row after the last task shows text built from next_level_desc and
 * nextLevel. getItemViewType maps the string to an int constant, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches to one handler per type. Most task rows show a
 * button styled by status and a progress bar driven by now_level and need_level. Tapping that
 * button either shows a toast with the number of questions still missing or forwards the bean to
 * KeyFlagStore. Answer rows instead report taps to the registered AnswerClickListener.
 */
package com.callevex.video.home.task;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.callevex.video.home.task.entity.TaskEntity;

import app.core.KeyFlagStore;
import app.core.Logger;
import app.core.DensityUtil;
import app.core.ToastUtils;
import app.core.SpanTextBuilder;
import app.core.SpanTextBuilder.HighlightSpan;

import java.util.ArrayList;
import java.util.List;

public class PassTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PassTaskAdapter";
    private Context mContext;
    /**
     * View type constants returned by getItemViewType; each one selects a layout and holder in
     * onCreateViewHolder and a handler in onBindViewHolder.
     */
    public static final int go_extract = 0;
    public static final int guafen = 1;
    public static final int win = 2;
    public static final int next_level = 3;
    public static final int answer = 4;
    private AnswerClickListener listener;
    private String nextLevel;

    private List<TaskEntity.CgTaskListBean> tasksListBeans;
    private List<TaskEntity.CgGfTaskListBean> cg_gf_task_list;

    /**
     * Stores the footer's level value and the list without refreshing anything, so the footer
     * shows the new nextLevel the next time it is bound.
     */
    public void setCgGfTaskList(String nextLevel, List<TaskEntity.CgGfTaskListBean> cg_gf_task_list) {
        this.cg_gf_task_list = cg_gf_task_list;
        this.nextLevel = nextLevel;
    }


    /**
     * Registers the receiver of answer-row taps; those taps are passed straight to it, so it has
     * to be set before such a row can be tapped.
     */
    public void setOnItemClickListener(AnswerClickListener listener) {
        this.listener = listener;
    }


    /**
     * The context may be null; onCreateViewHolder then fills it from the parent view.
     */
    public PassTaskAdapter(Context context, List<TaskEntity.CgTaskListBean> tasksListBeans) {
        mContext = context;
        this.tasksListBeans = tasksListBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.task_item_type_1, parent, false);
        // Each branch pairs one constant with its own layout and holder; win rows use the same
        // layout as the final return.
        if (viewType == go_extract) {
            View extractView = LayoutInflater.from(mContext).inflate(R.layout.task_item_type_extract, parent, false);
            return new ExtractHolder(extractView);
        } else if (viewType == guafen) {
            View guafenView = LayoutInflater.from(mContext).inflate(R.layout.task_item_type_guanfen, parent, false);
            return new GuanfenViewHolder(guafenView);
        } else if (viewType == win) {
            View winView = LayoutInflater.from(mContext).inflate(R.layout.task_item_type_1, parent, false);
            return new ViewHolder(winView);
        } else if (viewType == next_level) {
            View nextLevelView = LayoutInflater.from(mContext).inflate(R.layout.next_level_layout, parent, false);
            return new NextLevelHolder(nextLevelView);
        } else if (viewType == answer) {
            View answerView = LayoutInflater.from(mContext).inflate(R.layout.task_item_type_answer, parent, false);
            return new AnswerHolder(answerView);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // With a null task list the count is 1 and that row reports go_extract, but this return
        // leaves it unbound, so it stays as inflated.
        if (tasksListBeans == null) return;
        // The type is derived again from the position for each branch; win rows, and any type not
        // matched here, fall through to handlePassTask.
        if (getItemViewType(position) == go_extract) {
            handleExtract(holder, position);
        } else if (getItemViewType(position) == guafen) {
            handleGuanfen(holder, position);
        } else if (getItemViewType(position) == next_level) {
            handleNextLevel(holder);
        } else if (getItemViewType(position) == answer) {
            handleAnswer(holder, position);
        } else {
            handlePassTask(holder, position);
        }
    }

    /**
     * 处理瓜分
     */
    private void handleGuanfen(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because getItemViewType returned guafen for this position and
        // onCreateViewHolder built a GuanfenViewHolder for that type.
        GuanfenViewHolder viewHolder = ((GuanfenViewHolder) holder);
        TaskEntity.CgTaskListBean taskBean = tasksListBeans.get(position);

        viewHolder.tv_task_title.setText(SpanTextBuilder.colorize(taskBean.getTitle(), "#FC4721"));
        viewHolder.tv_reward_num.setText("x" + taskBean.getReward());
        //0未完成, 1已完成, -1已领取，-2未解锁
        if (taskBean.getStatus() == -1) {
            viewHolder.ib_task_btn.setBackgroundResource(R.drawable.btn_round_grey);
            viewHolder.ib_task_btn.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.ib_task_btn.setText("已领取");
        } else if (taskBean.getStatus() == 0) {
            viewHolder.ib_task_btn.setBackgroundResource(R.drawable.btn_round_red);
            viewHolder.ib_task_btn.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.ib_task_btn.setText("未完成");
        } else if (taskBean.getStatus() == 1) {
            viewHolder.ib_task_btn.setBackgroundResource(R.drawable.btn_round_gree);
            viewHolder.ib_task_btn.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.ib_task_btn.setText("领取奖励");
        } else if (taskBean.getStatus() == -2) {
            viewHolder.ib_task_btn.setBackgroundResource(R.drawable.btn_round_grey);
            viewHolder.ib_task_btn.setTextColor(Color.parseColor("#A6A5A5"));
            viewHolder.ib_task_btn.setText("未解锁");
        }

        viewHolder.tv_progress.setText("" + taskBean.getNow_level());
        viewHolder.tv_progress_all.setText("/" + taskBean.getNeed_level());

        viewHolder.task_progress.setMax(taskBean.getNeed_level());
        // Clamps the bar at need_level: with need 10 and now 12 the bar is full while the text
        // still reads "12" and "/10".
        viewHolder.task_progress.setProgress(taskBean.getNow_level() > taskBean.getNeed_level() ? taskBean.getNeed_level() : taskBean.getNow_level());
        viewHolder.tv_guanfen_sdesc.setText(taskBean.getDesc());
        viewHolder.ib_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is gated on the level count alone, not on status: need 10 and now 7
                // gives a toast naming the 3 missing, while now 10 or more forwards the bean to
                // KeyFlagStore.
                if (taskBean.getNow_level() < taskBean.getNeed_level()) {
                    String msg = "还差" + (taskBean.getNeed_level() - taskBean.getNow_level()) + "道题即可瓜分";
                    ToastUtils.showToast(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    KeyFlagStore.onPassTaskClick(mContext, taskBean);
                }
            }
        });
    }

    private void handleExtract(RecyclerView.ViewHolder holder, int position) {
        ExtractHolder extractHolder = ((ExtractHolder) holder);

        TaskEntity.CgTaskListBean taskBean = tasksListBeans.get(position);
        // This layout has no count text or reward number; only the colored title, the description
        // and the bar are set.
        extractHolder.extractDesc.setText(SpanTextBuilder.colorize(taskBean.getTitle(), "#FC4721"));
        extractHolder.tv_extract_tips.setText(taskBean.getDesc());

        if (taskBean.getStatus() == -1) {
            extractHolder.mWithdrawBtn.setBackgroundResource(R.drawable.btn_round_grey);
            extractHolder.mWithdrawBtn.setTextColor(Color.parseColor("#FFFFFF"));
            extractHolder.mWithdrawBtn.setText("已领取");
        } else if (taskBean.getStatus() == 0) {
            extractHolder.mWithdrawBtn.setBackgroundResource(R.drawable.btn_round_red);
            extractHolder.mWithdrawBtn.setTextColor(Color.parseColor("#FFFFFF"));
            extractHolder.mWithdrawBtn.setText("未完成");
        } else if (taskBean.getStatus() == 1) {
            // Status 1 keeps the red background, unlike the green used for the same status in the
            // other task rows, and gets its own label.
            extractHolder.mWithdrawBtn.setBackgroundResource(R.drawable.btn_round_red);
            extractHolder.mWithdrawBtn.setTextColor(Color.parseColor("#FFFFFF"));
            extractHolder.mWithdrawBtn.setText("抽奖");
        } else if (taskBean.getStatus() == -2) {
            extractHolder.mWithdrawBtn.setBackgroundResource(R.drawable.btn_round_grey);
            extractHolder.mWithdrawBtn.setTextColor(Color.parseColor("#A6A5A5"));
            extractHolder.mWithdrawBtn.setText("未解锁");
        }

        extractHolder.progressBar.setMax(taskBean.getNeed_level());
        extractHolder.progressBar.setProgress(taskBean.getNow_level() > taskBean.getNeed_level() ? taskBean.getNeed_level() : taskBean.getNow_level());
        extractHolder.mWithdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same level gate as the guafen row, with its own toast wording; status is not
                // consulted.
                if (taskBean.getNow_level() < taskBean.getNeed_level()) {
                    String msg = "还差" + (taskBean.getNeed_level() - taskBean.getNow_level()) + "道题即可提现";
                    ToastUtils.showToast(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    KeyFlagStore.onPassTaskClick(mContext, taskBean);
                }
            }
        });
    }

    private void handleNextLevel(RecyclerView.ViewHolder holder) {
        NextLevelHolder viewHolder = ((NextLevelHolder) holder);
        Logger.log(TAG, "nextLevel=" + nextLevel);
        // Fills the next_level_desc resource with nextLevel as its argument; a null nextLevel
        // becomes the text "null" through string concatenation.
        String specificString = String.format(mContext.getResources().getString(R.string.next_level_desc), "" + nextLevel);

        // Highlights the nextLevel text inside the formatted string at 16dp in the accent color;
        // if building the span throws, the plain formatted text is shown instead.
        try {
            List<HighlightSpan> sizeSpan = new ArrayList<>();
            sizeSpan.add(new HighlightSpan("" + nextLevel, DensityUtil.dp2px(mContext, 16.0F),
                    Color.parseColor("#FC4721"), true));
            CharSequence spannable = SpanTextBuilder.build(mContext, specificString, sizeSpan);

            viewHolder.nextLevelTips.setText(spannable);
        } catch (Exception e) {
            viewHolder.nextLevelTips.setText(specificString);
        }
    }

    /**
     * 处理通关任务
     */
    private void handlePassTask(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = ((ViewHolder) holder);
        // Status styling and progress mirror handleGuanfen, but the title is plain text and there
        // is no description field.
        TaskEntity.CgTaskListBean taskBean = tasksListBeans.get(position);
        viewHolder.tv_task_title.setText(taskBean.getTitle());
        viewHolder.tv_reward_num.setText("x" + taskBean.getReward());
        //0未完成, 1已完成, -1已领取，-2未解锁
        if (taskBean.getStatus() == -1) {
            viewHolder.ib_task_btn.setBackgroundResource(R.drawable.btn_round_grey);
            viewHolder.ib_task_btn.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.ib_task_btn.setText("已领取");
        } else if (taskBean.getStatus() == 0) {
            viewHolder.ib_task_btn.setBackgroundResource(R.drawable.btn_round_red);
            viewHolder.ib_task_btn.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.ib_task_btn.setText("未完成");
        } else if (taskBean.getStatus() == 1) {
            viewHolder.ib_task_btn.setBackgroundResource(R.drawable.btn_round_gree);
            viewHolder.ib_task_btn.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.ib_task_btn.setText("领取奖励");
        } else if (taskBean.getStatus() == -2) {
            viewHolder.ib_task_btn.setBackgroundResource(R.drawable.btn_round_grey);
            viewHolder.ib_task_btn.setTextColor(Color.parseColor("#A6A5A5"));
            viewHolder.ib_task_btn.setText("未解锁");
        }
        viewHolder.tv_progress.setText("" + taskBean.getNow_level());
        viewHolder.tv_progress_all.setText("/" + taskBean.getNeed_level());
        viewHolder.task_progress.setMax(taskBean.getNeed_level());
        // Uses >= where the other rows use >, which yields the same clamped value at the boundary.
        viewHolder.task_progress.setProgress(taskBean.getNow_level() >= taskBean.getNeed_level() ? taskBean.getNeed_level() : taskBean.getNow_level());
        viewHolder.ib_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same gate on the level count as the other task rows; the toast states the
                // remaining number of questions.
                if (taskBean.getNow_level() < taskBean.getNeed_level()) {
                    String msg = "还差" + (taskBean.getNeed_level() - taskBean.getNow_level()) + "道题即可领取奖励";
                    ToastUtils.showToast(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    KeyFlagStore.onPassTaskClick(mContext, taskBean);
                }
            }
        });
        // Visibility is set on both paths because holders are reused; without the GONE branch a
        // recycled row could keep the icon from an earlier task.
        if (taskBean.getExtract() == 1) {
            viewHolder.iv_tixian_change.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_tixian_change.setVisibility(View.GONE);
        }
        viewHolder.iv_coin_icon.setBackgroundResource(R.drawable.task_red_icon);
    }

    private void handleAnswer(RecyclerView.ViewHolder holder, int position) {

        AnswerHolder answerHolder = (AnswerHolder) holder;
        TaskEntity.CgTaskListBean taskBean = tasksListBeans.get(position);

        answerHolder.tv_answer_title.setText(taskBean.getTitle());
        // The reward gets both the "x" prefix and the 元 suffix, so a reward of 5 reads "x5元".
        answerHolder.tv_answer_num.setText("x" + taskBean.getReward() + "元");
        answerHolder.iv_answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows there is no level gate; every tap goes straight to the
                // listener with the view and the bound bean.
                listener.onAnswerClick(v, taskBean);
            }
        });
        answerHolder.iv_answer_icon.setBackgroundResource(R.drawable.task_red_icon);

    }

    @Override
    public int getItemCount() {
        // One slot beyond the tasks is the footer: five tasks give six rows, and position 5 is the
        // footer.
        if (tasksListBeans != null) {
            return tasksListBeans.size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list the single counted row reports go_extract, matching the early return in
        // onBindViewHolder.
        if (tasksListBeans == null) return go_extract;

        // Checked before any get(position) because the footer's position equals the list size and
        // has no element behind it.
        if (position == tasksListBeans.size()) {
            return next_level;
        }

        if ("go_extract".equals(tasksListBeans.get(position).getType())) {
            return go_extract;
        }
        if ("guafen".equals(tasksListBeans.get(position).getType())) {
            return guafen;
        }
        if ("win".equals(tasksListBeans.get(position).getType())) {
            return win;
        }
        if ("answer".equals(tasksListBeans.get(position).getType())) {
            return answer;
        }

        // Unrecognized or null type strings fall back to the extract layout and handler.
        return go_extract;
    }

    /**
     * Holder for win rows; here ib_task_btn is a TextView whose background, text color and label
     * are set per status.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        public TextView ib_task_btn;
        public TextView tv_progress;
        public TextView tv_progress_all;
        public TextView tv_task_title;
        public ImageView iv_tixian_change;
        public TextView tv_reward_num;
        public ImageView iv_coin_icon;
        public ProgressBar task_progress;

        public ViewHolder(View itemView) {
            super(itemView);
            ib_task_btn = itemView.findViewById(R.id.ib_task_btn);
            tv_progress = itemView.findViewById(R.id.tv_progress);
            tv_progress_all = itemView.findViewById(R.id.tv_progress_all);
            tv_task_title = itemView.findViewById(R.id.tv_task_title);
            iv_tixian_change = itemView.findViewById(R.id.iv_tixian_change);
            tv_reward_num = itemView.findViewById(R.id.tv_reward_num);
            iv_coin_icon = itemView.findViewById(R.id.iv_coin_icon);
            task_progress = itemView.findViewById(R.id.task_progress);
        }
    }


    /**
     * Reads the shared ids tv_task_title, ib_task_btn and task_progress into fields with different
     * names.
     */
    public final class ExtractHolder extends RecyclerView.ViewHolder {
        public TextView extractDesc;
        public TextView mWithdrawBtn;
        public ProgressBar progressBar;
        public TextView tv_extract_tips;

        public ExtractHolder(View view) {
            super(view);
            extractDesc = view.findViewById(R.id.tv_task_title);
            mWithdrawBtn = view.findViewById(R.id.ib_task_btn);
            tv_extract_tips = view.findViewById(R.id.tv_extract_tips);
            progressBar = view.findViewById(R.id.task_progress);
        }
    }

    public final class GuanfenViewHolder extends RecyclerView.ViewHolder {
        public TextView ib_task_btn;
        public TextView tv_progress;
        public TextView tv_progress_all;
        public TextView tv_task_title;
        public TextView tv_reward_num;
        public ImageView iv_coin_icon;
        public ProgressBar task_progress;
        public TextView tv_guanfen_sdesc;

        public GuanfenViewHolder(View itemView) {
            super(itemView);
            ib_task_btn = itemView.findViewById(R.id.ib_task_btn);
            tv_progress = itemView.findViewById(R.id.tv_progress);
            tv_progress_all = itemView.findViewById(R.id.tv_progress_all);
            tv_task_title = itemView.findViewById(R.id.tv_task_title);
            tv_reward_num = itemView.findViewById(R.id.tv_reward_num);
            iv_coin_icon = itemView.findViewById(R.id.iv_coin_icon);
            task_progress = itemView.findViewById(R.id.task_progress);
            tv_guanfen_sdesc = itemView.findViewById(R.id.tv_guanfen_sdesc);
        }
    }

    /**
     * The footer row has a single text view, filled by handleNextLevel.
     */
    public final class NextLevelHolder extends RecyclerView.ViewHolder {
        public TextView nextLevelTips;

        public NextLevelHolder(View itemView) {
            super(itemView);
            nextLevelTips = itemView.findViewById(R.id.tv_next_level_desc);
        }
    }

    public final class AnswerHolder extends RecyclerView.ViewHolder {
        public ImageView iv_answer_btn;
        public TextView tv_answer_title;
        public TextView tv_answer_num;
        public ImageView iv_answer_icon;

        public AnswerHolder(View itemView) {
            super(itemView);
            iv_answer_btn = itemView.findViewById(R.id.iv_answer_btn);
            tv_answer_title = itemView.findViewById(R.id.tv_answer_title);
            tv_answer_num = itemView.findViewById(R.id.tv_answer_num);
            iv_answer_icon = itemView.findViewById(R.id.iv_answer_icon);
        }
    }

    /**
     * Callback for answer rows, receiving the tapped view and the task bound to that row.
     */
    public interface AnswerClickListener {
        public void onAnswerClick(View view, TaskEntity.CgTaskListBean cgTaskListBean);
    }
}
