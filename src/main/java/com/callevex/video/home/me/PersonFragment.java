/*
 * Drives the personal page: it posts the user's id to a cash-denomination endpoint, parses the
 * reply into withdraw tiers and reward rows, and fills a three-column tier grid, a reward list, a
 * level progress bar and a tick progress bar with up to two milestone icons. The field selectedIdx
 * is shared state: it survives refreshes, grid taps set it, and withDraw and the display helpers
 * read the tier at that index. Account data comes from the TaskManager singleton, which calls back
 * through accountStateChange and updateAccountInfo, while EventBus events trigger refreshes or the
 * withdraw guide overlay. The TaskManager listener and EventBus registration made while the view
 * is created are undone in onDestroyView.
 */
package com.callevex.video.home.me;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.callevex.video.customview.TickProgress;
import com.callevex.video.home.joy.views.GridSpacingItemDecoration;
import com.callevex.video.home.me.cash.CashEntity;
import com.callevex.video.home.me.cash.CashingInfoAdapter;
import com.callevex.video.home.me.cash.RewardAdapter;
import com.callevex.video.home.me.entity.RewardInfoEntity;
import com.callevex.video.home.me.entity.WithdrawItemData;
import com.callevex.video.home.me.setting.PersonalSettingsActivity;
import com.callevex.video.home.me.withdraw.CashingRecordActivity;
import com.callevex.video.home.me.withdraw.WxWithdrawActivity;

import app.core.KeyFlagStore;
import app.core.LuckDrawManager;
import app.core.ClickGuard;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.core.GuideBuilder;
import app.core.GuideController;
import app.core.GuideStateListener;
import app.core.GuideViewBinder;
import app.core.HighlightBuilder;
import app.core.ImageLoader;
import app.core.Logger;
import app.core.NetworkUtils;
import app.core.ImmersionBarBuilder;
import app.core.TaskManager;
import app.core.EventTracker;
import app.core.AppConfig;
import app.core.DialogHelper;
import app.core.DensityUtil;
import app.core.CustomerServiceLauncher;
import app.core.TxWithdrawLauncher;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonFragment extends BaseFragment implements TaskManager.AccountChangeListener {
    private boolean loginRefreshing;
    /**
     * Index of the chosen tier, used for both withdrawItems and cashEntity's extract_cashs list;
     * both are read from the same extract_cashs array of one reply.
     */
    private int selectedIdx = 0;
    private TextView txt_my_money;
    private TextView txt_cashing_info;
    private ImageView iv_guide_withdraw;//提现指引
    private TextView txt_cashing_notice;
    private LinearLayout layout_net_empty;
    private NestedScrollView layout_content;//内容布局
    private TextView tv_connect_kefu;
    private TextView user_id;
    private RecyclerView reward_recyclerview;
    private ImageView user_img;//用户头像
    /**
     * Set when the withdraw guide is shown, because the guide's button handler removes the overlay
     * through this field.
     */
    private GuideController guideController;
    private GuideController withDrawCpntroller;
    private CashingInfoAdapter cashingInfoAdapter;
    /**
     * Passed to CashingInfoAdapter when the grid is first built; refreshData clears and refills
     * this same list, and refreshUI then notifies the adapter.
     */
    private ArrayList<WithdrawItemData> withdrawItems = new ArrayList<>();
    /**
     * Passed to RewardAdapter on first build; each successful reply clears it and adds the new
     * reward rows in place.
     */
    private ArrayList<RewardInfoEntity> mRewardTaskList = new ArrayList<>();
    private RecyclerView gridViewInScrollView;
    private TickProgress tickprogress;
    private TextView tickprogress_tv;
    private TextView tv_level;
    private RelativeLayout layLvProgress;
    private RelativeLayout tickprogress_view;//进度布局
    private RelativeLayout tick_img_view;//提成icon 组合布局
    private ImageView tick_img1;//提成icon 1
    private ImageView tick_img2;//提成icon 2
    private GridLayoutManager gridLayoutManager;
    private ProgressBar lvProgress;//档位进度条
    private TextView proSchedule;//档位距离描述
    private TextView lvInfo;//档位描述
    private TextView tv_title;
    private Dialog wxLoginDialog;
    private View rootView;
    /**
     * Reused for the first milestone icon; setTickProgress changes only its left margin on each
     * call.
     */
    private RelativeLayout.LayoutParams params1;
    private RelativeLayout.LayoutParams params2;
    private RewardAdapter rewardAdapter;
    private AnimatorSet handGuideAnim;//提现指引动画
    boolean isShowGuideHand = true;
    private boolean shownBeforeView;//onCreateView之前已显示
    /**
     * Taken from the is_answer flag of each successful reply.
     */
    private boolean is_answer = false;

    private static final String TAG = "PersonFragment";
    private static String mTAG = "PersonalFragment";
    /**
     * Gson view of the reply's data object; null until the first successful reply, and
     * setTickProgress reads the tier details from it.
     */
    private CashEntity cashEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because initView, addListener and the deferred visibility replay all look
        // views up through rootView.
        rootView = inflater.inflate(R.layout.fragment_game_personal, container, false);

        initView();

        addListener();

        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so the pairing must be kept.
        EventBus.getDefault().register(this);
        // Replays a show that arrived while rootView was null; since rootView is now set,
        // setUserVisibleHint takes the refresh path instead of deferring again.
        if (shownBeforeView) setUserVisibleHint(true);
        return rootView;
    }

    /**
     * Forwards to LuckDrawManager; setUserVisibleHint calls it each time the page becomes visible.
     */
    private void loadLuckDrawInfo() {
        LuckDrawManager.loadInfo();
    }

    /**
     * Looks up most views once per view creation; params1 and params2 are created here with
     * wrap-content sizes so setTickProgress only has to change their left margins. Ends with
     * initAccountView, which needs the header views already found.
     */
    private void initView() {
        tickprogress = rootView.findViewById(R.id.tickprogress);
        tick_img_view = rootView.findViewById(R.id.tick_img_view);
        tv_level = rootView.findViewById(R.id.tv_level);
        tickprogress_tv = rootView.findViewById(R.id.tickprogress_tv);
        tickprogress_view = rootView.findViewById(R.id.tickprogress_view);
        tick_img1 = rootView.findViewById(R.id.tick_img1);
        tick_img2 = rootView.findViewById(R.id.tick_img2);
        lvProgress = rootView.findViewById(R.id.lv_progress);
        proSchedule = rootView.findViewById(R.id.pro_schedule);
        lvInfo = rootView.findViewById(R.id.lv_info);
        layLvProgress = rootView.findViewById(R.id.lay_lv_progress);
        params1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_title = rootView.findViewById(R.id.tv_title);
        user_img = rootView.findViewById(R.id.user_img);
        user_id = rootView.findViewById(R.id.user_id);
        txt_my_money = rootView.findViewById(R.id.txt_my_money);
        tv_connect_kefu = rootView.findViewById(R.id.tv_connect_kefu);
        txt_cashing_info = rootView.findViewById(R.id.txt_cashing_info);
        iv_guide_withdraw = rootView.findViewById(R.id.iv_guide_withdraw);
        txt_cashing_notice = rootView.findViewById(R.id.txt_cashing_notice);
        gridViewInScrollView = rootView.findViewById(R.id.grid_cashing);
        layout_net_empty = rootView.findViewById(R.id.layout_net_empty);
        layout_content = rootView.findViewById(R.id.layout_content);
        // The back button posts a MessageEvent through clickBack; this class subscribes only to
        // PersonRefreshMessageEvent, so it does not handle that event itself.
        rootView.findViewById(R.id.btn_personal_back).setOnClickListener(view -> clickBack());
        initAccountView();
    }

    /**
     * Swaps the content scroll view for the empty-network layout or back. The retry listener is
     * attached again on each error; a tap asks TaskManager to refresh user info and requests the
     * denominations again, but refreshData returns early while the page is hidden or still
     * offline, leaving the error layout in place.
     */
    private void set404Visibility(boolean isShow) {
        if (isShow) {
            layout_content.setVisibility(View.GONE);
            layout_net_empty.setVisibility(View.VISIBLE);
            layout_net_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData("");
                    TaskManager.getInstance().refreshUserInfo();
                }
            });
        } else {
            layout_content.setVisibility(View.VISIBLE);
            layout_net_empty.setVisibility(View.GONE);
        }
    }

    /**
     * Pulses the icon 1.0 → 1.15 → 1.0 every 500ms and repeats indefinitely, in place of the pulse
     * of an earlier call. Passing false does nothing; hiding is done only by removeHandGuide.
     */
    private void addHandGuide(boolean show) {
        if (show) {
            iv_guide_withdraw.setVisibility(View.VISIBLE);
            // The previous set is cancelled first so two pulses never drive the same view at once.
            if (handGuideAnim != null) handGuideAnim.cancel();
            AnimatorSet animSet = new AnimatorSet();
            handGuideAnim = animSet;
            ObjectAnimator animA = ObjectAnimator.ofFloat(iv_guide_withdraw, "scaleX", 1.0f, 1.15f, 1.0f);
            ObjectAnimator animB = ObjectAnimator.ofFloat(iv_guide_withdraw, "scaleY", 1.0f, 1.15f, 1.0f);
            animA.setRepeatCount(ObjectAnimator.INFINITE);
            animB.setRepeatCount(ObjectAnimator.INFINITE);

            // A duration set on the AnimatorSet is applied to both child animators, which keeps
            // scaleX and scaleY in step.
            animSet.setDuration(500);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.play(animA).with(animB);
            // Raised above its siblings so the pulsing icon is drawn over neighbouring views in
            // its parent.
            iv_guide_withdraw.bringToFront();
            animSet.start();
        }
    }

    /**
     * Acts only while the icon is visible, so calls made when it is already gone do nothing.
     * clearAnimation stops only view Animations; the property AnimatorSet needs its own cancel.
     */
    private void removeHandGuide() {
        if (iv_guide_withdraw != null && iv_guide_withdraw.getVisibility() == View.VISIBLE) {
            iv_guide_withdraw.clearAnimation();
            if (handGuideAnim != null) handGuideAnim.cancel();
            iv_guide_withdraw.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the vertical reward list the first time and afterwards only notifies the adapter
     * holding mRewardTaskList. The list view is looked up on every call, so the field is set
     * before showWithdrawGuide and onDestroyView use it.
     */
    private void initRewardRecycler() {
        reward_recyclerview = rootView.findViewById(R.id.reward_recyclerview);
        if (rewardAdapter == null) {
            //构建适配器
            rewardAdapter = new RewardAdapter(this.mRewardTaskList, getActivity());
            //布局管理器
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            //设置布局方向  垂直方向
            manager.setOrientation(RecyclerView.VERTICAL);
            //给RecyclerView指定布局管理器
            reward_recyclerview.setLayoutManager(manager);
            //给RecyclerView指定适配器
            reward_recyclerview.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Fills balance, avatar, level and id from TaskManager; the null check returns when the views
     * have not been looked up yet.
     */
    private void initAccountView() {
        if (txt_my_money == null) return;
        txt_my_money.setText(TaskManager.getInstance().getCashAmount() + "元");
        ImageLoader.loadImage(user_img, TaskManager.getInstance().getAvatarUrl(), R.drawable.default_head);
        tv_level.setText("Lv." + TaskManager.getInstance().getLevel());
        user_id.setText("id：" + TaskManager.getInstance().getUserId());
    }

    /**
     * Returns null instead of throwing when selectedIdx is outside withdrawItems, for example
     * before the first successful reply while the list is empty; withDraw then does nothing.
     */
    private WithdrawItemData getSelectedItem() {
        try {
            return withdrawItems.get(selectedIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Registers this fragment with TaskManager before wiring the click handlers; onDestroyView
     * removes it, so each view creation adds one registration.
     */
    private void addListener() {
        TaskManager.getInstance().addAccountChangeListener(this);
        rootView.findViewById(R.id.btn_personal_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceLauncher.startChat(CustomerServiceLauncher.appKey);
                EventTracker.track("b_click_customer_service", null);
            }
        });

        rootView.findViewById(R.id.btn_personal_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard.isFastClick drops repeated quick taps so the settings screen or login
                // dialog is not opened twice.
                if (ClickGuard.isFastClick()) return;

                // Unlike withDraw, guests pass this check, because only isLoggedIn is tested here.
                if (!TaskManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), PersonalSettingsActivity.class));
                }

            }
        });

        rootView.findViewById(R.id.btn_cashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withDraw();
            }
        });

        rootView.findViewById(R.id.txt_cashing_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), CashingRecordActivity.class));
            }
        });
    }

    /**
     * Becoming visible reloads the data and may open the go-cash dialog. Becoming hidden removes
     * the hand guide. A pager can show the page before onCreateView: it is shown again once its
     * views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recomputed on every call, so a hide that arrives before onCreateView clears a pending
        // show.
        shownBeforeView = isVisibleToUser && rootView == null;
        if (shownBeforeView) return;
        if (isVisibleToUser) {
            refreshData("");
            // Reads the coin balance TaskManager already holds, so the dialog check does not wait
            // for the refreshData reply.
            showToExchangeDialog();
            loadLuckDrawInfo();
        } else {
            removeHandGuide();
        }
        // Runs for both show and hide; initImmersionBar itself applies the bar only while the hint
        // is true.
        initImmersionBar();
    }

    private void showToExchangeDialog() {
        // Coins are rounded down to whole thousands before conversion, so any remainder below 1000
        // never counts. Example with a rate of 10000: 12345 coins become 12000 and 1.2, which
        // opens the dialog; 9999 coins become 9000 and 0.9, which does not.
        long roundedCoins = ((TaskManager.getInstance().getCoinBalance() / 1000) * 1000);
        double cash = (double) roundedCoins / TaskManager.getInstance().exchangeRate;
        if (cash >= 1) {
            DialogHelper.showGoCashDialog(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initImmersionBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TaskManager.getInstance().removeAccountChangeListener(this);
        EventBus.getDefault().unregister(this);
        removeHandGuide();
        // Removing the adapter recycles the reward rows, which stops their countdowns.
        if (reward_recyclerview != null) reward_recyclerview.setAdapter(null);
    }

    /**
     * Delivered on the main thread because both branches touch views. Code 0 reloads the
     * denominations, code 1 shows the guide overlay with event.vaule turned into text for its
     * label, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 0://普通刷新
                refreshData("");//刷新提现数据
                break;
            case 1:
                showWithdrawGuide(event.vaule + "");
                break;
        }
    }

    /**
     * Runs a chain of checks against the selected tier, each ending in a toast or dialog, before
     * opening a withdraw screen. The tap and login-state events are tracked first, so they are
     * recorded even when the tap stops at a later check.
     */
    private void withDraw() {
        EventTracker.track("b_click_cashing_btn", null);
        if (TaskManager.getInstance().isLoggedIn() && !TaskManager.getInstance().isGuest()) {
            EventTracker.track("u_click_withdraw2_login", null);
        } else {
            EventTracker.track("u_click_withdraw2_no_login", null);
        }
        // Guests count as logged out here and are sent to the login dialog.
        if (!TaskManager.getInstance().isLoggedIn() || TaskManager.getInstance().isGuest()) {
            DialogHelper.showWxLoginDialog(getActivity());
            return;
        }

        // Nothing happens when there is no tier at selectedIdx.
        WithdrawItemData itemData = getSelectedItem();
        if (itemData == null) return;
        // With a balance below the tier amount, the server's reject_desc is shown when present and
        // a fixed text otherwise. Example: a balance of 0.2 on a 0.3 tier stops here.
        if (TaskManager.getInstance().getCashAmount() < itemData.getDenomination()) {
            Toast.makeText(BaseApplication.getContext(), !TextUtils.isEmpty(itemData.getReject_desc()) ? itemData.getReject_desc() : "余额不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // A tier without a status is treated as unavailable, with the same choice of message.
        if (TextUtils.isEmpty(itemData.getStatus())) {
            Toast.makeText(BaseApplication.getContext(), !TextUtils.isEmpty(itemData.getReject_desc()) ? itemData.getReject_desc() : "余额不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any reject_desc blocks the withdrawal, even when the balance covers the amount.
        if (!TextUtils.isEmpty(itemData.getReject_desc())) {
            Toast.makeText(BaseApplication.getContext(), itemData.getReject_desc(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The hand guide is removed once the availability checks pass, even if the tier then turns
        // out to be taken already.
        removeHandGuide();
        // Status -2 marks a tier as already withdrawn; the same value also suppresses the hand
        // guide in refreshUI.
        if ("-2".equals(itemData.getStatus())) {
            Toast.makeText(BaseApplication.getContext(), "已提现", Toast.LENGTH_SHORT).show();
            return;
        }
        // Tiers above 1 go to WxWithdrawActivity with the tier's fields and the source tag
        // personal; 1 and below, such as 0.3, go to TxWithdrawLauncher with tx_type, so a tier of
        // exactly 1 takes that second path.
        if (itemData.getDenomination() > 1) {
            WxWithdrawActivity.startWithDrawActivity(getActivity(), itemData.getDenomination(), "personal", itemData.getType(),
                    itemData.getWithdraw_tips(), itemData.getMutable_fields(), itemData.getNeed_fields(), itemData.getReject_desc());
        } else {
            TxWithdrawLauncher.launch(getActivity(), itemData.getDenomination(), itemData.getTx_type());
        }
    }

    /**
     * The guide waits for a post on the reward list so its first row is attached and laid out
     * before it is highlighted. The overlay ignores taps outside; its button removes it and sets
     * the key_answer_page flag, and onRemoved tracks and sets that flag as well.
     */
    private void showWithdrawGuide(String rebateNum) {
        if (reward_recyclerview == null) return;
        reward_recyclerview.post(new Runnable() {
            @Override
            public void run() {
                // Stored in the field because the button listener below removes the guide through
                // it.
                guideController = GuideBuilder.with(getActivity())
                        .setLabel("grid_view_guide")
                        .alwaysShow(true)
                        .addPage(
                                HighlightBuilder
                                        .newPage()
                                        .addHighlight(reward_recyclerview.getChildAt(0))
                                        .setCancelableOutside(false)
                                        .setLayoutRes(R.layout.view_guide_person_withdraw, new int[0])
                                        .setViewBinder(new GuideViewBinder() {
                                            @Override
                                            public void onBind(View view, GuideController controller) {
                                                TextView tvAnswerRightBtn = view.findViewById(R.id.tv_answer_right_btn);
                                                TextView tvGuideNextLevel = view.findViewById(R.id.tv_guide_next_level);
                                                // rebateNum is the format argument of
                                                // R.string.tips_withdraw.
                                                tvGuideNextLevel.setText(String.format(getResources().getString(R.string.tips_withdraw), "" + rebateNum));
                                                TextView totalMoney = view.findViewById(R.id.tv_total_money);
                                                // The coin balance is divided by 100000, rounded
                                                // half-up to two places and added to the cash
                                                // amount. Example: 123456 coins give 1.23456,
                                                // rounded to 1.23; with 0.5 cash the text shows
                                                // 1.73.
                                                totalMoney.setText(String.format("%.2f元", new BigDecimal(TaskManager.getInstance().getCoinBalance() / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + TaskManager.getInstance().getCashAmount()));
                                                tvAnswerRightBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        EventTracker.track("u_click_continue_guess", null);
                                                        guideController.remove();
                                                        KeyFlagStore.setFlag("key_answer_page");
                                                    }
                                                });
                                            }
                                        })
                        )
                        .setStateListener(new GuideStateListener() {
                            @Override
                            public void onShowed(GuideController controller) {
                            }

                            @Override
                            public void onRemoved(GuideController controller) {
                                EventTracker.track("u_click_continue_guess", null);
                                KeyFlagStore.setFlag("key_answer_page");
                            }
                        })
                        .show();

            }
        });
    }

    /**
     * Applies a dark-font status bar only while this page is the visible one, so a hidden page in
     * a pager does not change the style of the page being shown.
     */
    @Override
    public void initImmersionBar() {
        if (getUserVisibleHint()) {
            ImmersionBarBuilder.with(this)
                    .statusBarDarkFont(true)
                    .init();
        }
    }

    /**
     * TaskManager callback: an account change reloads the denominations, subject to refreshData's
     * visibility and network checks.
     */
    @Override
    public void accountStateChange() {
        refreshData("");
    }

    /**
     * TaskManager callback for changed profile fields; redraws the header from TaskManager without
     * a network call.
     */
    @Override
    public void updateAccountInfo() {
        initAccountView();
    }

    /**
     * Posts yid and the is_extract flag as one business_data field and redraws the page from the
     * reply. Every caller in this class passes an empty string for is_extract. A hidden page sends
     * nothing, and without network the error layout is shown and no request is made.
     */
    private void refreshData(String isPollAfterWithdraw/*提现后*/) {
        if (!getUserVisibleHint()) return;
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            set404Visibility(true);
            return;
        }

        String business_data = null;
        Map<String, String> params = new HashMap<>();
        params.put("yid", TaskManager.getInstance().getYid());
        params.put("is_extract", isPollAfterWithdraw);
        // Request body is AES-encrypted when the config flag is on
        if (AppConfig.encryptEnabled) {
            business_data = AesUtils.encrypt(new Gson().toJson(params));
        } else {
            business_data = new Gson().toJson(params);
        }
        RetrofitHttpManager.post("https://api.example/behaviors/extract_cash_denomination")
                .params("business_data", business_data)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(final Object result) {
                        // The callback result is cast to String, which handleSuccess parses as
                        // JSON.
                        handleSuccess((String) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Any transport or API error replaces the content with the retry layout.
                        set404Visibility(true);
                        Logger.log(TAG, "refreshData onError e=" + e.getMessage());
                    }

                    public void handleSuccess(final String result) {
                        Logger.log(TAG, "refreshData onSuccess result=" + result);
                        // Reward rows are cleared and the adapter notified before parsing, so a
                        // reply that fails to parse leaves an empty reward list rather than the
                        // previous rows.
                        mRewardTaskList.clear();
                        if (rewardAdapter != null) rewardAdapter.notifyDataSetChanged();
                        try {
                            // Content is shown before parsing; the catch below switches back to
                            // the error layout if parsing throws.
                            set404Visibility(false);
                            JSONObject jObj = new JSONObject(result);
                            int code = jObj.optInt("code");
                            // Code 1 is the only success value; any other code blanks the balance
                            // and id through logOutStatus and leaves the previous tiers in place.
                            if (code == 1) {
                                // Parsed twice: Gson fills cashEntity for setTickProgress, and the
                                // same data object is walked with org.json for the tier and reward
                                // lists.
                                cashEntity = GsonUtils.getGson().fromJson(jObj.optString("data"), CashEntity.class);
                                JSONObject data = jObj.getJSONObject("data");
                                // getJSONArray throws when extract_cashs is missing, which ends in
                                // the catch; reward_info is optional and may be null, which the
                                // loop below allows for.
                                JSONArray jArray = data.getJSONArray("extract_cashs");
                                JSONArray rewardDatas = data.optJSONArray("reward_info");
                                String connect_kefu_info = data.optString("check_code_desc");
                                String cashingNotice = data.optString("notice");
                                is_answer = data.optBoolean("is_answer");
                                txt_cashing_notice.setText(Html.fromHtml(cashingNotice));

                                int length = jArray.length();
                                withdrawItems.clear();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = jArray.getJSONObject(i);
                                    WithdrawItemData itemData = new WithdrawItemData().fromJson(jsonObject);
                                    // Tiers for which fromJson returns null are left out.
                                    if (itemData != null) withdrawItems.add(itemData);
                                }
                                //刷新UI
                                if (withdrawItems.size() > 0) {
                                    // A list shorter than the selection starts again from its first item.
                                    if (selectedIdx >= withdrawItems.size()) selectedIdx = 0;
                                    Logger.log(TAG, "refreshData data.get(selectedIdx).getDesc()" + withdrawItems.get(selectedIdx).getDesc());
                                    refreshUI(withdrawItems);
                                }

                                // The customer-service line is rebuilt on every successful reply
                                // and hidden when check_code_desc is empty.
                                connectKefu(connect_kefu_info);
                                //奖池列表
                                for (int i = 0; rewardDatas != null && i < rewardDatas.length(); i++) {
                                    JSONObject object = rewardDatas.optJSONObject(i);
                                    RewardInfoEntity rewardInfoEntity = new RewardInfoEntity().fromJson(object);
                                    mRewardTaskList.add(rewardInfoEntity);
                                }

                                // Creates the reward adapter on the first reply and otherwise
                                // refreshes it with the rows just added.
                                initRewardRecycler();
                            } else {
                                logOutStatus();
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, "Exception " + e.getMessage());
                            set404Visibility(true);
                        }
                    }
                });


    }

    /**
     * Used for non-success codes; returns when the views have not been found yet.
     */
    private void logOutStatus() {
        if (txt_my_money == null) return;
        txt_my_money.setText("----");
        user_id.setText("----");
    }

    /**
     * Builds the line from the server text plus three fixed pieces, of which only the middle one
     * is clickable and opens the customer-service chat. Example: server text M shows as M, the
     * first fixed suffix, the blue link text, then the closing text.
     */
    private void connectKefu(String connect_kefu_info) {
        if (!TextUtils.isEmpty(connect_kefu_info)) {
            tv_connect_kefu.setVisibility(View.VISIBLE);
            SpannableString as = new SpannableString(connect_kefu_info + "请您");
            SpannableString bs = new SpannableString("联系客服");
            SpannableString cs = new SpannableString("解决");

            bs.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Logger.log("bobge", "close openPop");

                    CustomerServiceLauncher.startChat(CustomerServiceLauncher.appKey);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // super applies the default link style first; these two calls then override
                    // its colour with a fixed blue and drop the underline.
                    ds.setColor(Color.parseColor("#2A6CFE"));
                    ds.setUnderlineText(false);
                }
            }, 0, bs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Cleared first because append adds to the existing text and this method runs on every
            // refresh.
            tv_connect_kefu.setText("");
            tv_connect_kefu.append(as);
            tv_connect_kefu.append(bs);
            tv_connect_kefu.append(cs);
            // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan.
            tv_connect_kefu.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tv_connect_kefu.setVisibility(View.GONE);
        }
    }


    /**
     * The first call builds a three-column grid and adds the spacing decoration; later calls only
     * notify the adapter, so the decoration is added once. The item listener is set again on every
     * call, replacing the earlier one, and the saved selection is then applied to the adapter and
     * the three info areas.
     */
    private void refreshUI(final ArrayList<WithdrawItemData> data) {
        if (cashingInfoAdapter == null) {
            cashingInfoAdapter = new CashingInfoAdapter(getActivity(), withdrawItems);
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            gridViewInScrollView.setLayoutManager(gridLayoutManager);
            gridViewInScrollView.setAdapter(cashingInfoAdapter);
            gridViewInScrollView.addItemDecoration(new GridSpacingItemDecoration(3, getContext().getResources().getDimensionPixelSize(R.dimen.lottery_guess_small_item), true));
        } else {
            cashingInfoAdapter.notifyDataSetChanged();
        }
        cashingInfoAdapter.setOnItemClickListener(new CashingInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Looks the tier up in withdrawItems at tap time, so a tap sees the latest
                // refilled list.
                final WithdrawItemData itemData = withdrawItems.get(position);

                setCashingInfoText(itemData.getDesc());
                // selectedIdx is written before setCashingProgress and setTickProgress, which both
                // read the tier at that index.
                PersonFragment.this.selectedIdx = position;
                cashingInfoAdapter.setSelectedIdx(selectedIdx);
                setCashingProgress(withdrawItems.get(position));
                setTickProgress();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("cash", itemData.getTitle());
                EventTracker.track("u_click_withdraw_item", hashMap);
                //选中新手引导
                if (position == 0 && itemData.getDenomination() == 0.3 && !"-2".equals(itemData.getStatus()) && TextUtils.isEmpty(itemData.getReject_desc())) {
                    addHandGuide(true);
                } else {
                    removeHandGuide();
                }
            }
        });

        // The size check keeps the selectedIdx lookups below in range, together with the reset
        // made in refreshData.
        if (withdrawItems != null && withdrawItems.size() != 0) {
            cashingInfoAdapter.setSelectedIdx(selectedIdx);
            setCashingInfoText(withdrawItems.get(selectedIdx).getDesc());
            setCashingProgress(withdrawItems.get(selectedIdx));
            setTickProgress();
        }
    }

    /**
     * Hidden for null or empty desc; otherwise desc is rendered as HTML.
     */
    private void setCashingInfoText(String desc) {
        if (TextUtils.isEmpty(desc)) {
            txt_cashing_info.setVisibility(View.GONE);
        } else {
            txt_cashing_info.setVisibility(View.VISIBLE);
            txt_cashing_info.setText(Html.fromHtml(desc));
        }
    }

    /**
     * Shows the level bar only when level_desc has text. The bar's maximum is 100 and
     * current_advance is truncated to int, so 42.9 shows as 42.
     */
    private void setCashingProgress(WithdrawItemData itemData) {
        if (itemData.getLevel_desc() == null || itemData.getLevel_desc().equals("")) {
            layLvProgress.setVisibility(View.GONE);
        } else {
            layLvProgress.setVisibility(View.VISIBLE);
            lvProgress.setMax(100);
            double progress = itemData.getCurrent_advance();
            lvProgress.setProgress((int) progress);
            proSchedule.setText(itemData.getAdvance_desc());
            lvInfo.setText(Html.fromHtml(itemData.getLevel_desc()));
        }
    }

    /**
     * Reads the tier at selectedIdx from cashEntity. Hides the tick area when extract_advance is 0
     * or there are no limits; otherwise it shows the percentage with two decimals and places up to
     * two icons along 228 dp, each only once the advance, truncated to int, has reached that
     * icon's limit.
     */
    private void setTickProgress() {
        if (cashEntity.getExtract_cashs() != null &&
                cashEntity.getExtract_cashs().get(selectedIdx) != null) {
            tv_title.setText(cashEntity.getExtract_cashs().get(selectedIdx).getTitle_desc());
            if (cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance() == 0) {
                tick_img_view.setVisibility(View.GONE);
                tickprogress.setVisibility(View.GONE);
                tickprogress_view.setVisibility(View.GONE);
            } else if (cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance_limit() == null
                    || cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance_limit().size() == 0) {
                tick_img_view.setVisibility(View.GONE);
                tickprogress.setVisibility(View.GONE);
                tickprogress_view.setVisibility(View.GONE);
            } else {
                tick_img_view.setVisibility(View.VISIBLE);
                tickprogress.setVisibility(View.VISIBLE);
                tickprogress_view.setVisibility(View.VISIBLE);
                DecimalFormat df = new DecimalFormat("#0.00");
                // Example: extract_advance 37.5 displays as 37.50%.
                tickprogress_tv.setText(df.format(cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance()) + "%");
                // With a first limit of 50 the icon's left margin would be 228 dp times 0.5, so
                // 114 dp in pixels; an advance of 37.5 truncates to 37, which is below 50, so the
                // icon stays hidden.
                if ((int) cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance() >= cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance_limit().get(0)) {
                    params1.leftMargin = (int) (DensityUtil.dp2px(getContext(), 228) * (cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance_limit().get(0) * 0.01));
                    tick_img1.setLayoutParams(params1);
                    tick_img1.setVisibility(View.VISIBLE);
                } else {
                    tick_img1.setVisibility(View.GONE);
                }
                // The second icon is checked only when a second limit exists, and its margin is
                // computed the same way from that limit.
                if (cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance_limit().size() > 1
                        && (int) cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance() >= cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance_limit().get(1)) {
                    params2.leftMargin = (int) (DensityUtil.dp2px(getContext(), 228) * (cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance_limit().get(1) * 0.01));
                    tick_img2.setLayoutParams(params2);
                    tick_img2.setVisibility(View.VISIBLE);
                } else {
                    tick_img2.setVisibility(View.GONE);
                }
                // TickProgress receives the advance as a fraction, so 37.5 becomes 0.375, together
                // with the limit list.
                tickprogress.setProgress(cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance() / 100, cashEntity.getExtract_cashs().get(selectedIdx).getExtract_advance_limit());
            }
        }
    }

    /**
     * Closes nothing itself; it only posts MessageEvent code 2 with key_answer_page for whichever
     * subscriber handles it.
     */
    private void clickBack() {
        EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
    }

    @Override
    public String getPageId() {
        return "p_user";
    }
}
