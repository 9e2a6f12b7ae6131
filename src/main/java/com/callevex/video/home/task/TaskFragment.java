/*
 * Shows the task screen: it fetches a task list from the server and shows it in one RecyclerView,
 * swapping between a pass-task adapter and a daily-task adapter when either tab layout is tapped.
 * loadData is started by resume, by the page becoming visible, by a TaskRefreshMessageEvent, by
 * account info updates and by taps on the empty view, and it does nothing unless the page is
 * user-visible. A good reply refills, in place, the two lists the adapters were built with, then
 * notifies them. The account listener and EventBus subscription are added in onCreateView and
 * removed in onDestroyView, so each view lifecycle registers once.
 */
package com.callevex.video.home.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.TaskRefreshMessageEvent;
import com.callevex.video.customview.TitleView;
import com.callevex.video.home.task.entity.TaskEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.core.Logger;
import app.core.NetworkUtils;
import app.core.ImmersionBarBuilder;
import app.core.TaskManager;
import app.core.DialogHelper;
import app.core.RateLimiter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskFragment extends BaseFragment {
    private static final String TAG = "TaskFragment";
    private View rootView;
    /**
     * The same list instance is handed to passTaskAdapter in initView and later cleared and
     * refilled, so it must not be reassigned or the adapter would keep showing the old list.
     */
    private List<TaskEntity.CgTaskListBean> pass_tasks_list;
    private RecyclerView recycler_task;
    /**
     * Set to 0 by the pass tab and 1 by the daily tab.
     */
    private int mSelected;
    private FrameLayout layout_cg;
    private FrameLayout layout_daily;
    private PassTaskAdapter passTaskAdapter;
    /**
     * Created at declaration and shared with dailyTaskAdapter, which sees every clear and refill
     * made by handleTaskList.
     */
    private List<TaskEntity.DailyTaskListBean> daily_tasks_list = new ArrayList<>();
    private DailyTaskAdapter dailyTaskAdapter;
    private TextView cg_red_point_red;
    private TextView daily_red_point_red;
    private LinearLayout layout_net_empty;
    private TitleView mTitleView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the status bar, list and coin only when the page turns visible and
        // isFirstEnter is false.
        if (isVisibleToUser && !isFirstEnter) {
            initImmersionBar();
            loadData();
            updateCoin();
        }
    }

    private void updateCoin() {
        // mTitleView stays null until initView finds it, so calls before the view exists are
        // ignored.
        if (mTitleView != null) {
            mTitleView.refreshCoin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_no_day_task, container, false);
        initView();
        addListeners();
        return rootView;
    }

    private void initView() {
        layout_net_empty = rootView.findViewById(R.id.layout_net_empty);
        layout_cg = rootView.findViewById(R.id.layout_cg);
        layout_daily = rootView.findViewById(R.id.layout_daily);
        cg_red_point_red = rootView.findViewById(R.id.cg_red_point_red);
        daily_red_point_red = rootView.findViewById(R.id.daily_red_point_red);
        // Sets both badges from the TaskManager counts as soon as the views are found;
        // updateAccountInfo calls this again later.
        refreshRedPoint();
        recycler_task = rootView.findViewById(R.id.recycler_task);
        pass_tasks_list = new ArrayList<>();
        passTaskAdapter = new PassTaskAdapter(getActivity(), pass_tasks_list);
        dailyTaskAdapter = new DailyTaskAdapter(getActivity(), daily_tasks_list);
        passTaskAdapter.setOnItemClickListener(new PassTaskAdapter.AnswerClickListener() {
            @Override
            public void onAnswerClick(View view, TaskEntity.CgTaskListBean cgTaskListBean) {
                // A tap for which RateLimiter.isDuplicate returns true is dropped before any
                // dialog opens.
                if(RateLimiter.isDuplicate()){
                    return;
                }

                // Users who are not logged in, or are guests, get the login dialog instead of the
                // questionnaire.
                if(!TaskManager.getInstance().isLoggedIn()||TaskManager.getInstance().isGuest()){
                    DialogHelper.showWxLoginDialog(getActivity());
                }else{
                    List<TaskEntity.AnswerListBean> answer_list = cgTaskListBean.getAnswer_list();
                    // A null or empty answer list opens nothing.
                    if (answer_list != null && answer_list.size() > 0) {
                        DialogHelper.showTaskQuestionDialog(getActivity(), answer_list);
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recycler_task.setLayoutManager(layoutManager);
        // The pass tab is the default, matching layout_cg being marked selected in addListeners.
        recycler_task.setAdapter(passTaskAdapter);
        mTitleView = rootView.findViewById(R.id.title_view);
    }

    private void refreshRedPoint() {
        // Before initView has run the badge views are null, so this returns without touching them.
        if (cg_red_point_red == null) {
            return;
        }
        // For example, a count of 3 shows the badge with text "3"; 0 or less hides it with GONE.
        if (TaskManager.getInstance().cgRedPointCount > 0) {
            cg_red_point_red.setText(TaskManager.getInstance().cgRedPointCount + "");
            cg_red_point_red.setVisibility(View.VISIBLE);
        } else {
            cg_red_point_red.setVisibility(View.GONE);
        }
        if (TaskManager.getInstance().dailyRedPointCount > 0) {
            daily_red_point_red.setText(TaskManager.getInstance().dailyRedPointCount + "");
            daily_red_point_red.setVisibility(View.VISIBLE);
        } else {
            daily_red_point_red.setVisibility(View.GONE);
        }
    }

    // The daily tab shows the sign-in header and the daily tasks in the same RecyclerView.
    private void updateDailyAdapter() {
        recycler_task.setAdapter(dailyTaskAdapter);
    }

    private void updatePassAdapter() {
        recycler_task.setAdapter(passTaskAdapter);
    }

    /**
     * True hides the list and shows the empty layout, whose tap reloads the list and refreshes
     * user info; the click listener is set again on each call, replacing the previous one.
     */
    private void set404Visibility(boolean isVisibility) {
        if (isVisibility) {
            recycler_task.setVisibility(View.GONE);
            layout_net_empty.setVisibility(View.VISIBLE);
            layout_net_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                    TaskManager.getInstance().refreshUserInfo();
                }
            });
        } else {
            recycler_task.setVisibility(View.VISIBLE);
            layout_net_empty.setVisibility(View.GONE);
        }
    }

    private void addListeners() {
        layout_cg.setSelected(true);
        layout_cg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs only swaps adapters; both adapters keep their data, so no reload
                // happens.
                mSelected = 0;
                layout_cg.setSelected(true);
                layout_daily.setSelected(false);
                updatePassAdapter();
            }
        });
        layout_daily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = 1;
                layout_cg.setSelected(false);
                layout_daily.setSelected(true);
                updateDailyAdapter();
            }
        });
        // Paired with the removal in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so registering without that pairing would fail when the view is
        // created again.
        TaskManager.getInstance().addAccountChangeListener(listener);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TaskManager.getInstance().removeAccountChangeListener(listener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * accountStateChange refreshes user info only while the page is visible; updateAccountInfo
     * reloads the list and badges.
     */
    private TaskManager.AccountChangeListener listener = new TaskManager.AccountChangeListener() {
        @Override
        public void accountStateChange() {
            if (getUserVisibleHint()) {
                TaskManager.getInstance().refreshUserInfo();
            }
        }

        @Override
        public void updateAccountInfo() {
            loadData();
            refreshRedPoint();
        }
    };

    /**
     * MAIN thread mode lets loadData and the view updates it triggers run on the UI thread;
     * TaskQuestionActivity posts this event after a successful submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskRefreshMessageEvent event) {
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, for example after returning from the questionnaire.
        loadData();
        initImmersionBar();
    }

    private void loadData() {
        // Hidden pages make no request.
        if(!getUserVisibleHint()){
            return;
        }
        // When offline, no request is sent and the empty view is shown at once.
        if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
            set404Visibility(true);
            return;
        }
        RetrofitHttpManager.post("http://api.example/tasks/task_list")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object responeString) {
                        handleTaskList((String) responeString);
                    }

                    @Override
                    public void onError(ApiException e) {
                        set404Visibility(true);
                    }

                    public void handleTaskList(String responeString) {
                        Logger.log("task", "task list=" + responeString);
                        try {
                            JSONObject jsonObject = new JSONObject(responeString);
                            // The list is shown again once the body parses as JSON, even when code
                            // is not 1.
                            set404Visibility(false);
                            // Only code 1 replaces the lists; any other code leaves the previous
                            // content on screen.
                            if (jsonObject.optInt("code") == 1) {
                                TaskEntity taskEntity = GsonUtils.getGson().fromJson(jsonObject.optString("data"), TaskEntity.class);
                                pass_tasks_list.clear();
                                pass_tasks_list.addAll(taskEntity.getCg_task_list());
                                // The next level is turned into a string by concatenation, for
                                // example 5 becomes "5".
                                passTaskAdapter.setCgGfTaskList(taskEntity.getNext_level()+"",taskEntity.getCg_gf_task_list());
                                passTaskAdapter.notifyDataSetChanged();
                                daily_tasks_list.clear();
                                if (taskEntity.getDaily_task_list() != null) daily_tasks_list.addAll(taskEntity.getDaily_task_list());
                                dailyTaskAdapter.setSignInRewardBeanList(taskEntity.getSign_in_title(), taskEntity.getSign_in_btn(), taskEntity.getSign_in_list());
                                dailyTaskAdapter.notifyDataSetChanged();
                                // A reply without a daily list leaves the daily tab empty.
                                Logger.log(TAG, "taskEntity.getDaily_task_list=" + daily_tasks_list.size());
                                Logger.log(TAG, "taskEntity.getTasks_list=" + taskEntity.getCg_task_list().size());
                            }
                        } catch (Exception e) {
                            // Any exception thrown while parsing or filling the lists shows the
                            // empty view with its retry tap.
                            set404Visibility(true);
                        }
                    }
                });
    }


    @Override
    public void initImmersionBar() {
        // Only a visible page sets the dark status bar font.
        if (getUserVisibleHint()) {
            ImmersionBarBuilder.with(this)
                    .statusBarDarkFont(true).init();
        }
    }

    @Override
    public String getPageId() {
        return "p_task";
    }
}
