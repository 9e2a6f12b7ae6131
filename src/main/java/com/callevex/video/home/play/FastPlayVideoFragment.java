/*
 * Runs a vertically paged feed that plays short videos, interleaves draw-feed ads, and shows a
 * quiz question for the selected video, with answer submission and reward animations or dialogs.
 * The view is built in onCreateView. The video list request then fills tempVideoAdList, and
 * handleDataList appends that batch to mVideoList, the list the adapter shares. Each page
 * selection either plays the video in the first attached child or renders an ad, and then asks for
 * that video's question through loadData. An answer click goes to submitAnswer, whose reply opens
 * dialogs; those dialogs report back through WeakAnswerListener. Shared flags (isLoading,
 * isLoadingMore, submitting, isSubmit) and the playTime/pausePlayTime pairs tie the steps
 * together, and EventBus events deliver playback completion and refresh requests.
 */
package com.callevex.video.home.play;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.base.baseloader.VSwipeRefreshLayout;
import com.liquid.box.customview.NoNetFrameLayout;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.callevex.video.customview.BarrageView;
import com.callevex.video.customview.SectorProgressView;
import com.callevex.video.customview.TitleView;
import com.callevex.video.home.play.adapter.AnswerVideoAdapter;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.play.entity.QuestionEntity;
import com.callevex.video.home.play.entity.RankingEntity;
import com.callevex.video.home.play.entity.VideoEntity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.VideoItemHolder;
import com.callevex.video.home.play.viewpager.ViewPagerLayoutManager;
import com.callevex.video.home.video.bean.VideoAdEntity;
import com.callevex.video.service.VideoWallpaperService;

import app.core.DrawAdLoader;
import app.core.ViewPagerListener;
import app.core.KeyFlagStore;
import app.core.MediaPlayerManager;
import app.core.AdRewardApi;
import app.core.AnswerSubmitter;
import app.core.ClickGuard;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.core.ImageLoader;
import app.core.Logger;
import app.core.NetworkUtils;
import core.SharedPrefs;
import app.core.StringChecker;
import app.core.ImmersionBarBuilder;
import app.core.TaskManager;
import core.ResponseCallback;
import app.core.EventTracker;
import app.core.AppConfig;
import app.core.DialogHelper;
import app.core.DensityUtil;
import app.core.AnalyticsManager;
import app.core.VideoPreloader;
import app.core.RateLimiter;
import app.core.ToastUtils;
import app.core.DeviceInfo;
import app.core.SpanTextBuilder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as an account-change listener in onCreateView and removed in onDestroyView, so
 * accountStateChange and updateAccountInfo only reach a fragment whose view exists.
 */
public class FastPlayVideoFragment extends BaseFragment implements TaskManager.AccountChangeListener {
    private static final String TAG = "FastPlayVideoFragment";

    /**
     * Set just before the submit request goes out and cleared in both of its callbacks;
     * submitAnswer returns at once while it is set, so only one submission is ever in flight.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);// 控制点击事件
    private RecyclerView videoRecyclerview;// 视频和回答列表

    private RelativeLayout rlRanking;// 排行榜
    private RelativeLayout rlWallpaper;// 动态壁纸

    private View rootView;
    private RelativeLayout layout_container;
    /**
     * Holder of the page that gets the hand guide; reassigned from the first attached child after
     * a question load (when the new-user guide is pending) and on each play-completion event.
     */
    private VideoItemHolder videoItemHolder;// 当前页的itemHolder
    /**
     * Last player started by playVideo, or found on the first attached child by the completion
     * handler; its getDuration is compared against elapsed play time.
     */
    private VideoPlayer videoView;// 视频播放器
    private ViewPagerLayoutManager mLayoutManager;// 滑动控制
    private ViewPagerListener onViewPagerListener;
    /**
     * Same list instance the adapter was built with, so every add, clear or ad insertion here must
     * be followed by an adapter notify call.
     */
    private List<VideoItemEntity> mVideoList;// 数据列表
    /**
     * Holds only the items from the most recent video-list response and is cleared on each
     * successful one; several retries use its first item's vid as the question key, which is not
     * necessarily the current page's vid.
     */
    private List<VideoItemEntity> tempVideoAdList;// 临时数据列表
    private AnswerVideoAdapter mVideoAdapter;// 数据适配器
    private String mOldUrl;
    private String mCurrentUrl;
    private String mVideoOldUrl;
    private String mVideoCurrentUrl;
    private int selectPosition = 0;// 选中的位置
    private boolean isShowBgMusic = false;// 是否展示背景音乐

    /**
     * True until the first onResume finishes; meanwhile paused-time counters are forced to zero
     * and onResume does not restart playback.
     */
    private boolean isFirstStart = true;// 是否首次进入
    /**
     * Cleared only when a list response arrives while the user is logged in, so a logged-out user
     * gets a question reload on every list response, load-more included.
     */
    private boolean isFirstLoadDate = true;// 是否首次加载数据

    private int invite_rule = 0;
    private int videoMoreHeightCount = 0;

    /**
     * -1 until the first page is selected; onPageSelected compares the new position with it to
     * drop repeat selections and to tell forward from backward swipes.
     */
    private int mCurrentSelectedPosition = -1;// 记录当前的位置
    /**
     * A page differing from this one resets isSubmit and startPlayTime; reselecting the same page
     * keeps them.
     */
    private int mLastPosition = 0;// 记录上一次播放的位置
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used only for the delayed bottom-view slide-in; each playVideo clears its queue first, so
     * only the latest page's slide-in can run.
     */
    private Handler handlerSelect = new Handler(Looper.getMainLooper());
    int insertPosition = 0;
    /**
     * Index in mVideoList where the latest batch begins; ad insert offsets are added to it.
     * Example: load-more onto 12 existing items gives 12, a first-page load gives 0.
     */
    private int startInsertPos = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * While true, touches on the list are consumed and new list requests are refused; it is
     * cleared only through handleStatus.
     */
    private boolean isLoading;// 是否正在请求数据
    private boolean isLoadingMore = false;//是否在加载数据中

    private TitleView mTitleView;
    private NoNetFrameLayout mNetwrokErrorLayout;// 网络不佳布局
    private LinearLayout layout_net_empty;
    private TextView tv_end_text;
    private VSwipeRefreshLayout mSwipeRefresh;// 下拉刷新控件

    private RelativeLayout scroll_guide_view;// 滑动引导布局
    private RelativeLayout cash_view;// 按钮动画布局
    private LottieAnimationView lottie_coin;// 金币动画
    private TextView cash_tv;// 红包显示文字
    private ImageView cash_img;
    private ImageView liandui_img;// 连对图标
    private RelativeLayout liandui_view;// 连对布局
    private LinearLayout liandui_num;// 连对显示数字

    /**
     * Index equals the digit value, so setNums can look up an image with num % 10 and similar
     * arithmetic.
     */
    private int[] numImgs = {R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four,
            R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine};//0-9的数字图标

    private RelativeLayout reward_view;// 红包动画布局
    private BarrageView barrageView;// 弹幕控件
    private RelativeLayout layBox;// 宝箱布局
    private TextView tvBoxTitle;// 宝箱标题
    private ImageView checkboxIcon;// 弹幕开关

    private RelativeLayout red_view;
    private RelativeLayout progress_left;// 进度打开布局
    private RelativeLayout layout_guide_red;// 进度引导布局
    private LottieAnimationView red_cg_anim;
    private ImageView red_cg_icon;
    private TextView tv_progress;
    private ProgressBar progress_bar_cg;
    private TextView game_level;// 答题的等级
    private TextView tv_progress_all;
    private LottieAnimationView img_boom;
    private RelativeLayout lay_barrage;
    private ImageView img_icon;// 弹幕图标
    private TextView tv_info;
    private TextView bottomTips;
    private RelativeLayout progress_red;
    private LinearLayout progress_bottom;

    private SectorProgressView circleProgress;

    /**
     * Counts net forward swipes since the last successful submission: +1 forward, +1 then -2 (net
     * -1) backward, reset to 0 on a correct submit response; boxVideo fires its dialog when it
     * reaches exactly 4.
     */
    private int scrollCount = 1;// 滑动的次数
    /**
     * Set to 1 by onRetryRequested and back to 0 by onRewardSettled when the dialog passes 0;
     * passed through to each box reward dialog.
     */
    private int onBoxClose = 0;// 宝箱状态值

    /**
     * Ads from the latest successful load, replaced wholesale on each load; resumed in onResume,
     * destroyed and set to null in onDestroyView, after which the ad listener ignores new loads.
     */
    private List<UnionDrawVideoAd> mAds = new ArrayList<>();// 首页信息流数据源

    /**
     * Request code for the live wallpaper chooser started by WeakAnswerListener; onActivityResult
     * matches on it.
     */
    private int REQUEST_CODE_SET_WALLPAPER = 1;// 设置壁纸
    /**
     * pausePlayTime holds visible time from earlier intervals and playTime marks the start of the
     * current one, so elapsed = now - playTime + pausePlayTime. Example: 10 s visible, hidden,
     * then 5 s visible gives 10000 + 5000 = 15000 ms. The "New" pair works the same way but is
     * reset when loadData sees a new music id, not on page selection.
     */
    private long pausePlayTime = 0;
    private long pausePlayTimeNew = 0;
    private String bdMusicId = "";// 上报事件的音乐id
    private long playTime;// 视频播放的时间
    private long playTimeNew;// 视频播放的时间
    /**
     * Question id of the last successful submission; clicking an answer while the current question
     * still has this id triggers a question re-fetch before submitting.
     */
    private String oldQuestionId = "";// 上次提交答案的题目id
    /**
     * Set by onPause because the player is released there; the next visible hint then starts
     * playback again instead of resuming.
     */
    private boolean isOnPuase = false;

    private TextView tvPairdCount;
    private TextView tv_guess_tips;
    private TextView income_tv;
    private TextView tvTips;
    private TextView tv_lottery;
    private LottieAnimationView day_reward_img_anim;

    private View day_reward_view;
    private View img_guide_item;
    private ObjectAnimator userTranslationX;
    private boolean isShowGuideDialog = false;

    /**
     * Latest question response, replaced by each successful question load and by the re-fetch in
     * the answer click path; most UI and reporting reads go through it.
     */
    private QuestionEntity questionEntity;// 题目实体类
    private int gameCount = 0;
    /**
     * Weak callback handed to every dialog; recreated in onCreateView and set to null in
     * onDestroyView, so dialogs opened after that get a null callback.
     */
    private WeakAnswerListener onAnswerListener = new WeakAnswerListener(this);
    /**
     * Set as soon as an answer is clicked on the current page and reset only when a different page
     * is selected; the completion handler uses it to pick hand guide versus scroll guide or
     * auto-scroll.
     */
    private boolean isSubmit = false;
    /**
     * Time the current page was first selected; the completion handler requires the elapsed time
     * since then to reach the video duration.
     */
    private long startPlayTime = 0L;
    /**
     * Completion events seen on the current page, reset on each selection; both the completion
     * handler and the answer click require at least one.
     */
    private int completionNum = 0;

    /**
     * Visibility drives autoplay, the time counters and playback. On each switch to visible after
     * the first entry, the status bar and coin count are refreshed. A switch to hidden closes the
     * current visible interval into the pause accumulators.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log(TAG, "setUserVisibleHint isVisible " + isVisibleToUser);
        VideoPlayer.autoPlayEnabled = isVisibleToUser;
        if (isVisibleToUser && !isFirstEnter) {
            initImmersionBar();
            updateCoin();
        }
        if (isVisibleToUser) {
            playTime = System.currentTimeMillis();
            playTimeNew = System.currentTimeMillis();
        } else {
            pausePlayTime = pausePlayTime + (System.currentTimeMillis() - playTime);
            pausePlayTimeNew = pausePlayTimeNew + (System.currentTimeMillis() - playTimeNew);
        }
        // Before the first onResume, startup visibility changes must not count toward reported
        // play time.
        if (isFirstStart) {
            pausePlayTime = 0;
            pausePlayTimeNew = 0;
        }
        // After onPause released the player there is nothing to resume, so a fresh playVideo on
        // child index 0 (a child index, not an adapter position) is needed; otherwise the global
        // player is resumed or paused to match visibility.
        if (isVisibleToUser && isOnPuase) {
            isOnPuase = false;
            playVideo(0);
        } else {
            playPauseVideo(0, isVisibleToUser);
        }
    }

    /**
     * Only true installs a retry listener on the empty layout; false changes nothing, so an
     * earlier listener stays attached. The retry reloads the question for the first item of the
     * latest batch and refreshes user info.
     */
    private void set404Visibility(boolean visibility) {
        if (visibility) {
            layout_net_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData("0", tempVideoAdList.get(0).videoEntity.getVid());
                    TaskManager.getInstance().refreshUserInfo();
                }
            });
        }
    }

    /**
     * 更新金币信息
     */
    private void updateCoin() {
        if (mTitleView != null) {
            mTitleView.refreshCoin();
        }
    }

    /**
     * Order matters: initView and initVideoView must bind views and create the adapter and layout
     * manager before addListener attaches to them and before loadVideoData touches the adapter and
     * refresh spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fast_play_video, container, false);
        // A fresh listener is needed because onDestroyView sets the field to null; without this,
        // dialogs opened after view recreation would get no callback.
        onAnswerListener = new WeakAnswerListener(this);
        initView();
        initVideoView();
        addListener();
        loadVideoData(false, 0);
        requestBehaviorsConfig();
        TaskManager.getInstance().addAccountChangeListener(this);
        showNewUserGuideDialog();
        EventBus.getDefault().register(this);
        updateAccountInfo();
        Logger.log("setUserVisibleHint", ">>onCreateView ");
        DrawAdLoader.init(getContext());
        // Opens the first visible interval for the play-time counters.
        playTime = System.currentTimeMillis();
        playTimeNew = System.currentTimeMillis();
        return rootView;
    }

    /**
     * Waits 5 s after a list load and only loads if the activity still exists; the listener holds
     * the fragment weakly so a late ad response cannot keep it alive.
     */
    private void fetchDrawFeedAd() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    DrawAdLoader.load(new DrawAdLoadListener(FastPlayVideoFragment.this), getContext());
                }
            }
        }, 5 * 1000);
    }

    /**
     * Inserts each ad into the feed once the SDK reports it rendered. Each ad goes to
     * startInsertPos + insertOffset, and the offset then grows by getInsertOffset(adStep) + 1,
     * where the +1 covers the ad just added. Example, if getInsertOffset returned 3 with
     * startInsertPos 10: the first ad lands at 13 and the next at 17, keeping three videos between
     * ads.
     */
    static class DrawAdLoadListener implements UnionDrawVideoAd.UnionDrawVideoAdListener {

        int adStep = DrawAdLoader.getInitialStep();
        int insertOffset = DrawAdLoader.getInsertOffset(adStep);
        WeakReference<FastPlayVideoFragment> fragmentRef;

        public DrawAdLoadListener(FastPlayVideoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onError(int code, String msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Log.e("AdLiquid", code + " : " + msg);
            Logger.log("fetchDrawFeedAd", "视频信息流广告加载失败,code :"+ code + ", msg :" + msg);
        }

        /**
         * Index size is allowed and appends; anything past the end is skipped. startInsertPos is
         * read at render time, so a batch loaded since the ad request shifts where the ad lands.
         */
        private void insertAdItem(int offset, UnionDrawVideoAd ad) {
            if (fragmentRef.get().mVideoList == null) {
                return;
            }
            if (fragmentRef.get().startInsertPos + offset <= fragmentRef.get().mVideoList.size()) {
                Logger.log("fetchDrawFeedAd", "insertPosition:" + (fragmentRef.get().startInsertPos + offset));
                VideoItemEntity adItem = new VideoItemEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, ad);
                fragmentRef.get().mVideoList.add(fragmentRef.get().startInsertPos + offset, adItem);
            }
        }

        /**
         * Replaces the stored ads, clears the loading flags, and attaches video, click and render
         * listeners to each ad; no ad enters the list until onRenderSuccess.
         */
        @Override
        public void onLoad(List<UnionDrawVideoAd> list) {
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().mAds == null) {
                return;
            }
            fragmentRef.get().mAds.clear();
            fragmentRef.get().mAds.addAll(list);
            FastPlayVideoFragment fragment = fragmentRef.get();
            fragment.handleStatus(false);
            Logger.log("AdLiquid", " list.size=" + list.size());
            if (list == null || list.isEmpty()) {
                Logger.log("AdLiquid", " ad is null!");
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                final UnionDrawVideoAd ad = list.get(i);
                ad.setVideoListener(new UnionDrawVideoAd.VideoListener() {
                    @Override
                    public void onVideoLoad() {
                    }

                    /**
                     * 视频播放完成回调
                     */
                    @Override
                    public void onVideoAdComplete() {
                        // Outside the three listed strategies, an ad that plays to the end earns
                        // one reward per list item. The isRewarded flag on the item selected at
                        // completion time blocks repeats, and the bounds check guards against a
                        // list that shrank.
                        if (!AppConfig.adStrategy.equals("s4") &&
                                !AppConfig.adStrategy.equals("s5") &&
                                !AppConfig.adStrategy.equals("s6")
                        ) {
                            if (fragmentRef.get().mCurrentSelectedPosition < fragmentRef.get().mVideoList.size() &&
                                    fragmentRef.get().mCurrentSelectedPosition >= 0 &&
                                    !fragmentRef.get().mVideoList.get(fragmentRef.get().mCurrentSelectedPosition).isRewarded) {
                                AdRewardApi.postDrawAdReward("feed_ad", ad.getCpm(), fragmentRef.get().onAnswerListener);
                                fragmentRef.get().mVideoList.get(fragmentRef.get().mCurrentSelectedPosition).isRewarded = true;
                            }
                        }
                    }

                    @Override
                    public void onVideoError(int what, int extra) {

                    }

                    /**
                     * 视频开始播放回调
                     */
                    @Override
                    public void onVideoAdStartPlay() {
                    }

                    /**
                     * 视频暂停播放回调
                     */
                    @Override
                    public void onVideoAdPaused() {
                    }

                    /**
                     * 视频继续播放回调
                     */
                    @Override
                    public void onVideoAdContinuePlay() {
                    }


                    @Override
                    public void onProgressUpdate(long current, long duration) {

                    }
                });

                ad.setCustomItemClickListener(new UnionDrawVideoAd.CustomItemClickListener() {
                    @Override
                    public void onTitleClick(int position) {
                        Logger.log("FastPlayVideoFragment", "gdtAdViewHolder.layoutTitle onTitleClick:" + position);
                    }

                    @Override
                    public void onDownload() {
                        ToastUtils.showToast(fragmentRef.get().getContext(), "正在下载，请稍等", Toast.LENGTH_SHORT);
                        Logger.log("FastPlayVideoFragment", "gdtAdViewHolder.layoutTitle onDownload:");
                    }

                    @Override
                    public void onCancel() {
                        Logger.log("FastPlayVideoFragment", "gdtAdViewHolder.layoutTitle onCancel:");
                    }
                });
                ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The fragment may be collected between the load and the render callback.
                        if (fragmentRef.get() == null) {
                            return;
                        }
                        Logger.log("fetchDrawFeedAd", "onRenderSuccess  ");
                        // Inserts first and then advances the offset so the next ad lands after
                        // this one; the full notify is needed because the insertion index is not
                        // tracked for a targeted notify.
                        insertAdItem(insertOffset, ad);
                        insertOffset += DrawAdLoader.getInsertOffset(adStep) + 1;
                        fragmentRef.get().mVideoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onAdClick(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }
                });
            }
        }
    }


    /**
     * 添加事件监听
     */
    private void addListener() {
        // Retry from the offline layout reloads the first page, not more items.
        mNetwrokErrorLayout.setRefreshListener(new NoNetFrameLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadVideoData(false, 0);
            }
        });
        // Returning true consumes the touch so the user cannot page while a list request runs.
        videoRecyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isLoading) {
                    // 加载数据中，屏蔽滑动操作
                    return true;
                }
                return false;
            }
        });
        // Bridges the paging layout manager's callbacks to playback, preloading, question loading
        // and load-more.
        onViewPagerListener = new ViewPagerListener() {
            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e(TAG, " 释放位置:" + position + " 下一页:" + isNext + " mCurrentSelectedPosition " + mCurrentSelectedPosition);

                if (mVideoList == null || mVideoList.size() == 0) {
                    return;
                }
                if (position >= mVideoList.size()) {
                    return;
                }
            }

            /**
             * @param position 当前页面的位置
             * @param isBottom 是否滑动到底部
             */
            @Override
            public void onPageSelected(final int position, boolean isBottom) {
                Logger.log(TAG, " 选中位置:" + position + "  是否是滑动到底部:" + isBottom + " isSubmit " + isSubmit);
                Logger.log(TAG, " 是否选择当前位置:" + (mCurrentSelectedPosition == position));
                HashMap<String, String> map = new HashMap<>();
                map.put("position", "" + position);
                map.put("isBottom", "" + isBottom);
                map.put("mCurrentSelectedPosition", "" + mCurrentSelectedPosition);
                EventTracker.track("b_page_select", map);
                if (mCurrentSelectedPosition == position) {
                    return;
                }
                if (mVideoList == null || mVideoList.size() == 0) {
                    return;
                }
                // Only forward moves warm the cache, for the item two ahead through the proxy URL.
                // Example: selecting 5 preloads 7 when the list has at least 8 items; ad items
                // have no videoEntity and are skipped.
                if (position > mCurrentSelectedPosition) {
                    if (mVideoList != null && (position + 2) < mVideoList.size()) {
                        if (mVideoList.get(position + 2).videoEntity != null) {
                            VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(mVideoList.get(position + 2).videoEntity.getPlay_url()));
                            Log.e("缓存：", "" + mVideoList.get(position + 2).videoEntity.getPlay_url());
                        }
                    }
                }
                completionNum = 0;
                scrollCount = scrollCount + 1;
                // Combined with the +1 above, a backward swipe nets -1, so swiping back and forth
                // does not advance toward the box threshold.
                if (position < mCurrentSelectedPosition) {
                    scrollCount = scrollCount - 2;
                    Logger.log(TAG, "scrollCount = " + scrollCount);
                }
                //隐藏连对动画
                hideAccountView();

                // Only a change of page clears the answered state and restarts the play timer used
                // for completion checks.
                if (mLastPosition == -1 || mLastPosition != position) {
                    isSubmit = false;
                    mLastPosition = position;
                    startPlayTime = System.currentTimeMillis();
                }

                // Reports time on the question of the page being left, then clears the
                // accumulator; playTime itself is restarted when the next question loads.
                HashMap<String, String> mapTime = new HashMap<>();
                if (questionEntity != null && questionEntity.getData() != null) {
                    mapTime.put("musicId", questionEntity.getData().getMusic_id());
                    mapTime.put("game_level", "" + questionEntity.getData().getGame_level());
                    mapTime.put("total_game_count", "" + questionEntity.getData().getTotal_game_count());
                }
                mapTime.put("playtime", "" + (System.currentTimeMillis() - playTime + pausePlayTime));
                EventTracker.track("b_question_time_old", mapTime);
                pausePlayTime = 0;

                // 刷新上次的界面
                mVideoAdapter.notifyItemChanged(mCurrentSelectedPosition);
                // Video items start playback in the first attached child; ad items release every
                // player so no video sound continues under the ad, then ask the ad to render.
                if (mVideoList.get(position).type == VideoAdEntity.SHORT_VIDEO_TYPE) {
                    //播放视频
                    playVideo(0);
                    changeBottomTopLayoutVisibility(true);
                } else if (mVideoList.get(position).type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                    // 广告处理
                    Jzvd.releaseAllVideos();
                    if (mVideoList.get(position).ads != null) {
                        mVideoList.get(position).ads.render();
                    }
                    changeBottomTopLayoutVisibility(false);
                }

                // Starts a load-more when within three items of the end; the isBottom check below
                // covers reaching the last page when that one did not fire.
                prestrainLoad();

                if (isBottom && !isLoadingMore) {
                    loadVideoData(true, 0);
                }

                mCurrentSelectedPosition = position;
                FastPlayVideoFragment.this.selectPosition = position;
                // Ad items carry no videoEntity, so they set no wallpaper URL and trigger no
                // question request; video items record the proxied URL the wallpaper button uses.
                if (mVideoList.get(position).videoEntity != null) {
                    AppConfig.playingUrl = BaseApplication.getProxy().getProxyUrl(mVideoList.get(position).videoEntity.getPlay_url());

                    loadData("0", mVideoList.get(position).videoEntity.getVid());
                }
            }

            @Override
            public void onPageIdle() {
            }
        };
        mLayoutManager.setOnViewPagerListener(onViewPagerListener);

        // isRefresh is consumed once by handleDataList to tell the adapter this load came from a
        // pull-to-refresh.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadVideoData(false, 0);
            }
        });
    }

    /**
     * Triggers load-more when the last visible index is within three of the end. Example: 20 items
     * and last visible 17 gives 17 >= 17, so it loads; isLoadMore, using a margin of 5, is only
     * logged.
     */
    private void prestrainLoad() {
        //距离列表末尾3条以内时开始预加载
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int itemCount = mLayoutManager.getItemCount();

        boolean isLoadMore = lastVisibleItemPosition >= itemCount - 5;
        Logger.log("bobge", "isLoadMore: " + isLoadMore + "isLoadingMore:" + isLoadingMore);
        // isLoadingMore is set before the call so repeated selections do not queue another load;
        // if loadVideoData refuses because offline, handleStatus(false) clears it again.
        if (lastVisibleItemPosition >= (itemCount - 3) && !isLoadingMore) {
            isLoadingMore = true;
            Logger.log("bobge", "addOnScrollListener onLoadMore ");
            loadVideoData(true, 0);
        }
    }

    /**
     * The adapter is built on mVideoList itself, which is why list changes elsewhere are followed
     * by notify calls.
     */
    private void initVideoView() {
        mSwipeRefresh = (VSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        videoRecyclerview = (RecyclerView) rootView.findViewById(R.id.video_answer_recyclerview);
        mNetwrokErrorLayout = (NoNetFrameLayout) rootView.findViewById(R.id.network_error_layout);
        mLayoutManager = new ViewPagerLayoutManager(getActivity(), LinearLayoutManager.VERTICAL);
        videoRecyclerview.setLayoutManager(mLayoutManager);
        mVideoList = new ArrayList<>();
        tempVideoAdList = new ArrayList<>();
        mVideoAdapter = new AnswerVideoAdapter(getActivity(), mVideoList);
        mVideoAdapter.setInitPosition(0);
        videoRecyclerview.setAdapter(mVideoAdapter);
        mLayoutManager.scrollToPositionWithOffset(0, 0);

    }

    /**
     * 加载视频数据
     */
    private void loadVideoData(final boolean loadMore, final int from) {

        // 刷新时，判断网络是否有效
        if (!isNetworkAvailable() || isLoading) {
            if (!isLoading) {
                handleStatus(false);
            }
            return;
        }
        // Cleared only through handleStatus(false), which every outcome path calls: transport
        // error, exception, empty list, non-success code and success.
        isLoading = true;
        if (!loadMore) {
            mVideoAdapter.setInitPosition(0);
            mSwipeRefresh.setRefreshing(true);
        }
        // A first-page load restarts ad insertion from index 0; for load-more, doSuccess sets the
        // start once the current size is known.
        insertPosition = 0;
        if (!loadMore) {
            startInsertPos = 0;
        }
        try {

            // The same request with no parameters serves both first page and load-more; the
            // response decides the items.
            RetrofitHttpManager.post("http://api.quizvideo.example/game/get_video_source")
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onError(ApiException e) {
                            handleStatus(false);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String msg) {
                            doSuccess(loadMore, msg, from);
                        }
                    });

        } catch (Exception e) {
            handleStatus(false);
            Logger.log("bobge", "getSmallVideoList error:" + e.getMessage());
        }
    }

    /**
     * Parses the list response into tempVideoAdList, preloads the batch's second and third videos,
     * optionally loads the first video's question, then appends the batch and may schedule an ad
     * fetch. A missing data object throws and lands in the catch, which still clears the loading
     * state.
     */
    private void doSuccess(final boolean loadMore, final String msg, final int from) {
        try {
            Logger.log("bobge", " doSuccess isLoadMore:" + loadMore);
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.optInt("code") == 1) {
                // 数据
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray video_list = data.optJSONArray("video_list");

                // An empty batch leaves the current list untouched and only stops the spinner.
                if (video_list == null || video_list.length() == 0) {
                    handleStatus(false);
                    return;
                }
                if (!loadMore) {
                    mVideoList.clear();
                }
                // 添加视频数据
                tempVideoAdList.clear();

                Type videoType = new TypeToken<ArrayList<VideoEntity>>() {
                }.getType();
                List<VideoEntity> videoList = GsonUtils.getGson().fromJson(video_list.toString(), videoType);

                for (int i = 0; i < videoList.size(); i++) {
                    final VideoEntity videoEntity = videoList.get(i);
                    VideoItemEntity addEntity = new VideoItemEntity(videoEntity, VideoItemEntity.SHORT_VIDEO_TYPE);
                    tempVideoAdList.add(addEntity);
                }
                // Must be taken before handleDataList appends, so it marks where this batch
                // begins. Example: 12 items already shown on load-more gives 12.
                startInsertPos = loadMore ? mVideoList.size() : 0;
                if (tempVideoAdList.size() >= 3) {
                    VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(tempVideoAdList.get(1).videoEntity.getPlay_url()));
                    VideoPreloader.getInstance().preload(BaseApplication.getProxy().getProxyUrl(tempVideoAdList.get(2).videoEntity.getPlay_url()));
                }
                // The question is for the batch's first video, which on load-more is not the page
                // on screen.
                if (isFirstLoadDate || from == 1) {
                    if (TaskManager.getInstance().isLoggedIn()) {
                        isFirstLoadDate = false;
                    }
                    //获取答题数据
                    loadData("0", tempVideoAdList.get(0).videoEntity.getVid());
                }
                // Flags are cleared before the list grows, so the next bottom or preload check can
                // start another load.
                handleStatus(false);
                handleDataList(loadMore);
                // The ad fetch runs after the batch is in the list because insertion offsets are
                // counted from startInsertPos.
                if (!AppConfig.adStrategy.equals("d") || AppConfig.adMode.equals("s1") || AppConfig.featureEnabled) {
                    fetchDrawFeedAd();
                }
            } else {
                handleStatus(false);
            }

        } catch (Exception e) {
            handleStatus(false);
            Logger.log("bobge", "doSuccess error:" + e.getMessage());
        }
    }

    /**
     * 数据处理
     */
    private void handleDataList(boolean isLoadMore) {
        try {
            if (!isLoadMore) {
                mVideoList.clear();
            }
            if (isRefresh) {
                mVideoAdapter.setIsRefresh(isRefresh);
                isRefresh = false;
            }
            mVideoList.addAll(tempVideoAdList);
            videoRecyclerview.getAdapter().notifyDataSetChanged();
            Logger.log("bobge", "mVideoList.size:" + mVideoList.size());
        } catch (Exception e) {
            Logger.log("bobge", "handleDataList error:" + e.getMessage());
        }
    }

    /**
     * Set by pull-to-refresh, read and cleared by handleDataList.
     */
    private boolean isRefresh;

    /**
     * 状态处理
     */
    public void handleStatus(boolean isShow) {
        isLoading = isShow;
        isLoadingMore = isShow;
        mSwipeRefresh.setRefreshing(isShow);
    }

    /**
     * 网络状态
     */
    private boolean isNetworkAvailable() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            mNetwrokErrorLayout.set404Visiable(true);
            return false;
        } else {
            mNetwrokErrorLayout.set404Visiable(false);
            return true;
        }
    }

    /**
     * position is a child index of the RecyclerView, and every caller passes 0. Every player is
     * released first so only one plays. The bottom panel then slides up from one own-height below
     * after 2 s, except when adMode is "d" or the adapter's current position is 0.
     */
    private void playVideo(final int position) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        final View itemView = videoRecyclerview.getChildAt(position);
        if (itemView == null) {
            return;
        }

        Jzvd.releaseAllVideos();

        FrameLayout frameLayout = itemView.findViewById(R.id.video_layout);
        if (frameLayout == null || !(frameLayout instanceof VideoPlayer)) {
            return;
        }
        videoView = (VideoPlayer) frameLayout;
        Logger.log(TAG, "playVideo:" + position);

        videoView.startVideo();
        if (AppConfig.adMode.equals("d")) {
            return;
        }
        if (mVideoAdapter.getCurrentPosition() == 0) {
            return;
        }

        final RelativeLayout bottomView = (RelativeLayout) itemView.findViewById(R.id.bottom_content_view);
        bottomView.setVisibility(View.GONE);

        // Drops a slide-in still pending from an earlier page so a fast swipe cannot reveal a
        // stale bottom view.
        handlerSelect.removeCallbacksAndMessages(null);
        handlerSelect.postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(400);
                bottomView.setVisibility(View.VISIBLE);
                bottomView.startAnimation(animation);
            }
        }, 2000);
    }

    /**
     * When the child holds a player, all players are released, not only that child's; any
     * exception is swallowed.
     */
    private void releaseVideo(int index) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            View itemView = videoRecyclerview.getChildAt(index);
            if (itemView == null) {
                return;
            }

            FrameLayout frameLayout = itemView.findViewById(R.id.video_layout);
            if (frameLayout == null) {
                return;
            }
            if (frameLayout instanceof VideoPlayer) {
                Jzvd.releaseAllVideos();
            }

        } catch (Exception e) {
        }
    }

    /**
     * @param isPlay 播放或是暂停
     */
    private void playPauseVideo(final int pos, boolean isPlay) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            View itemView = videoRecyclerview.getChildAt(pos);
            if (itemView == null) {
                return;
            }
            FrameLayout frameLayout = itemView.findViewById(R.id.video_layout);

            if (frameLayout == null) {
                return;
            }

            if (frameLayout instanceof VideoPlayer) {
                if (isPlay) {
                    Jzvd.goOnPlayOnResume();
                } else {
                    Jzvd.goOnPlayOnPause();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 新人引导
     */
    private void showNewUserGuideDialog() {
        boolean isFirst = SharedPrefs.getBoolean("file_user_data", "is_first_enter_home", true);
        if (isFirst && AppConfig.channelType != 1) {
            SharedPrefs.putBoolean("file_user_data", "is_first_enter_home", false);
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    isShowGuideDialog = true;
                    DialogHelper.showNewUserGuideDialog(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            });
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        scroll_guide_view = (RelativeLayout) rootView.findViewById(R.id.scroll_guide_view);
        lottie_coin = (LottieAnimationView) rootView.findViewById(R.id.lottie_coin);
        // When the coin burst ends, it hides itself, shakes the cash button and refreshes the coin
        // count, so the count updates after the animation.
        lottie_coin.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottie_coin.setVisibility(View.GONE);
                Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                cash_view.startAnimation(shakeAnimation);
                //金币数刷新
                updateCoin();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        layout_net_empty = (LinearLayout) rootView.findViewById(R.id.layout_net_empty);
        tv_end_text = (TextView) rootView.findViewById(R.id.tv_end_text);
        cash_view = (RelativeLayout) rootView.findViewById(R.id.cash_view);
        layout_container = (RelativeLayout) rootView.findViewById(R.id.layout_container);
        mTitleView = rootView.findViewById(R.id.title_view_top);
        tvPairdCount = (TextView) rootView.findViewById(R.id.tv_paird_count);
        barrageView = (BarrageView) rootView.findViewById(R.id.barrage_view);
        tv_guess_tips = (TextView) rootView.findViewById(R.id.tv_guess_tips);
        liandui_img = (ImageView) rootView.findViewById(R.id.liandui_img);
        liandui_view = (RelativeLayout) rootView.findViewById(R.id.liandui_view);
        liandui_num = (LinearLayout) rootView.findViewById(R.id.liandui_num);
        income_tv = (TextView) rootView.findViewById(R.id.income_tv);
        reward_view = (RelativeLayout) rootView.findViewById(R.id.reward_view);
        cash_tv = (TextView) rootView.findViewById(R.id.cash_tv);
        tvTips = (TextView) rootView.findViewById(R.id.tv_tips);
        layBox = rootView.findViewById(R.id.lay_box);
        tvBoxTitle = rootView.findViewById(R.id.tv_box_title);
        // Taps repeated on the same view id within the rate limiter's window are dropped.
        layBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RateLimiter.isDuplicate(v.getId())) {
                    return;
                }
                EventTracker.track("u_click_box_icon", null);
                Toast toast = Toast.makeText(getContext(), "答题立即获得宝藏奖励哦～", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        hideMarket();
        img_guide_item = rootView.findViewById(R.id.img_guide_item);
        day_reward_view = rootView.findViewById(R.id.day_reward_view);

        tv_lottery = rootView.findViewById(R.id.tv_lottery);
        day_reward_img_anim = rootView.findViewById(R.id.day_reward_img_anim);
        checkboxIcon = (ImageView) rootView.findViewById(R.id.checkbox_icon);

        red_view = (RelativeLayout) rootView.findViewById(R.id.red_view);        // 进度条相关初始化

        progress_left = (RelativeLayout) rootView.findViewById(R.id.progress_left);
        layout_guide_red = (RelativeLayout) rootView.findViewById(R.id.layout_guide_red);
        red_cg_anim = (LottieAnimationView) rootView.findViewById(R.id.red_cg_anim);
        progress_bar_cg = (ProgressBar) rootView.findViewById(R.id.progress_bar_cg);
        tv_progress = (TextView) rootView.findViewById(R.id.tv_progress);
        tv_progress_all = (TextView) rootView.findViewById(R.id.tv_progress_all);

        game_level = (TextView) rootView.findViewById(R.id.game_level);
        red_cg_icon = (ImageView) rootView.findViewById(R.id.red_cg_icon);

        img_boom = (LottieAnimationView) rootView.findViewById(R.id.img_boom);
        lay_barrage = (RelativeLayout) rootView.findViewById(R.id.lay_barrage);
        img_icon = (ImageView) rootView.findViewById(R.id.img_icon);
        tv_info = (TextView) rootView.findViewById(R.id.tv_info);
        progress_red = (RelativeLayout) rootView.findViewById(R.id.progress_red);
        progress_bottom = (LinearLayout) rootView.findViewById(R.id.progress_bottom);
        bottomTips = (TextView) rootView.findViewById(R.id.bottom_tips);
        circleProgress = (SectorProgressView) rootView.findViewById(R.id.circleProgress);

        rlWallpaper = rootView.findViewById(R.id.rl_wallpaper);
        if (AppConfig.wallpaperSwitch.equals("d")) {
            rlWallpaper.setVisibility(View.GONE);
        } else {
            rlWallpaper.setVisibility(View.VISIBLE);
        }
        rlWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getContext(), "当前无网络，请检查网络连接是否正常", Toast.LENGTH_SHORT);
                    return;
                }
                // When playingUrl equals "0", the current question's subject URL, proxied, is used
                // for the wallpaper; this reads questionEntity without a null check.
                if (AppConfig.playingUrl.equals("0")) {
                    AppConfig.playingUrl = BaseApplication.getProxy().getProxyUrl(questionEntity.getData().getSubject_info().getPlay_url());
                }
                EventTracker.track("u_click_set_wallpaper_icon", null);
                if (onAnswerListener != null) {
                    DialogHelper.showWallpaperDialog(getContext(), onAnswerListener);
                }
            }
        });

        rlRanking = rootView.findViewById(R.id.rl_ranking);
        if (AppConfig.rankingSwitch.equals("d")) {
            rlRanking.setVisibility(View.GONE);
        } else {
            rlRanking.setVisibility(View.VISIBLE);
        }
        // Debounced and network-checked before asking for ranking data; the dialog opens only from
        // that request's reply.
        rlRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RateLimiter.isDuplicate(v.getId())) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getContext(), "当前无网络，请检查网络连接是否正常", Toast.LENGTH_SHORT);
                    return;
                }
                EventTracker.track("u_click_rank_icon", null);
                getRankingData();
            }
        });
        // Ignored on channel type 1; logged-out users get the login dialog instead; the pulsing
        // guide is hidden once the user taps through.
        day_reward_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RateLimiter.isDuplicate(v.getId())) return;
                if (AppConfig.channelType == 1) {
                    return;
                }
                if (!TaskManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                    return;
                }
                if (img_guide_item != null && img_guide_item.getVisibility() == View.VISIBLE) {
                    img_guide_item.setVisibility(View.GONE);
                }
                EventTracker.track("u_click_reward_icon", null);

                getLuckData();
            }
        });
        // Collapses the progress panel 5 s after view creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
            }
        }, 5000);
        // When a draw is available, sets the flag and collapses the panel 500 ms later; otherwise
        // it collapses at once.
        progress_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionEntity != null && questionEntity.getData().getCan_luck() == 1) {

                    EventTracker.track("u_click_home_chou_jiang", null);
                    KeyFlagStore.setFlag("key_my_page");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    }, 500);
                } else {
                    showProgress(false);
                }
            }
        });
        // Toggles the panel and swaps which view carries the red background; collapsing also plays
        // the bounce from setUserPopAnim.
        red_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progress_left.getVisibility() == View.VISIBLE) {
                    EventTracker.track("u_click_progress_close", null);
                    progress_left.setVisibility(View.GONE);
                    layout_guide_red.setBackgroundResource(0);
                    red_view.setBackgroundResource(R.drawable.bg_right_red);
                    setUserPopAnim();
                } else {
                    EventTracker.track("u_click_progress_open", null);
                    progress_left.setVisibility(View.VISIBLE);
                    layout_guide_red.setBackgroundResource(R.drawable.bg_right_red);
                    red_view.setBackgroundResource(0);
                }
            }
        });

        initBarrageView();
        RelativeLayout game_level_layout = rootView.findViewById(R.id.game_level_layout);
        // The level badge is hidden only for channel type 1 combined with that channel name.
        if (AppConfig.channelType == 1 && GlobalConfig.getInstance().getChannel().equals("kuaishou-kh")) {
            game_level_layout.setVisibility(View.GONE);
        } else {
            game_level_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Channel type 1 keeps barrage views as laid out; others show them and sync the toggle icon.
     */
    private void initBarrageView() {
        if (AppConfig.channelType == 1) {
            return;
        }
        barrageView.setVisibility(View.VISIBLE);
        checkboxIcon.setVisibility(View.VISIBLE);

        setUIAdapt();
    }

    /**
     * Slides the panel 350 px right and back over 800 ms, without changing its layout position.
     */
    public void setUserPopAnim() {
        userTranslationX = ObjectAnimator.ofFloat(progress_left, "translationX", 0, 350,0);
        userTranslationX.setDuration(800);
        userTranslationX.start();
    }

    public void startBarrage() {
        if (barrageView != null) {
            barrageView.startBarrage();
        }
    }

    /**
     * A non-empty list replaces the messages. Playback runs only when the stored toggle is on and
     * the list is non-empty; an empty or null list keeps old messages but stops and hides the
     * view.
     */
    public void initBarrageData(List<QuestionEntity.DataBean.ScrollMsgListBean> list) {
        boolean status = SharedPrefs.getBoolean("file_user_data", "key_barrage_status", true);

        if (list != null && list.size() > 0) {
            barrageView.setMessages(list);
        }
        if (status && list != null && list.size() > 0) {
            if (!barrageView.isRunning()) {
                barrageView.startBarrage();
            }
            barrageView.setVisibility(View.VISIBLE);
        } else {
            barrageView.stopBarrage();
            barrageView.setVisibility(View.INVISIBLE);
        }
    }

    public void stopBarrage() {
        if (barrageView != null) {
            barrageView.stopBarrage();
        }
    }

    //适配弹幕开关状态
    private void setUIAdapt() {
        boolean status = SharedPrefs.getBoolean("file_user_data", "key_barrage_status", true);
        if (status) {
            checkboxIcon.setBackgroundResource(R.drawable.open_barrage);
        } else {
            checkboxIcon.setBackgroundResource(R.drawable.close_barrage);
        }
        checkboxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RateLimiter.isDuplicate()) {
                    return;
                }
                boolean status = SharedPrefs.getBoolean("file_user_data", "key_barrage_status", true);
                if (status) {
                    EventTracker.track("b_click_barrage_close", null);
                    barrageView.stopBarrage();
                    barrageView.setVisibility(View.INVISIBLE);
                    checkboxIcon.setBackgroundResource(R.drawable.close_barrage);
                    SharedPrefs.putBoolean("file_user_data", "key_barrage_status", false);
                } else {
                    EventTracker.track("b_click_barrage_open", null);
                    barrageView.startBarrage();
                    barrageView.setVisibility(View.VISIBLE);
                    checkboxIcon.setBackgroundResource(R.drawable.open_barrage);
                    SharedPrefs.putBoolean("file_user_data", "key_barrage_status", true);
                }
            }
        });
    }

    /**
     * 关闭红包动画
     */
    private void hideLayoutAnimation() {
        reward_view.setVisibility(View.GONE);
    }

    //vid: 视频id
    private void loadData(String relive, String vid) {
        hideAccountView();
        if (mVideoAdapter != null && !isShowGuideDialog) {
            mVideoAdapter.hideHandGuide(videoItemHolder);
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            set404Visibility(true);
            return;
        }

        try {
            if (questionEntity != null && questionEntity.getData() != null) {
                // bdMusicId keeps this report to once per music id; after reporting, the "New"
                // accumulator is cleared.
                String musicId = questionEntity.getData().getMusic_id();
                if (musicId != null && !musicId.equals(bdMusicId)) {
                    bdMusicId = questionEntity.getData().getMusic_id();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("musicId", questionEntity.getData().getMusic_id());
                    map.put("game_level", "" + questionEntity.getData().getGame_level());
                    map.put("total_game_count", "" + questionEntity.getData().getTotal_game_count());
                    map.put("playtime", "" + (System.currentTimeMillis() - playTimeNew + pausePlayTimeNew));
                    EventTracker.track("b_question_time", map);
                    pausePlayTimeNew = 0;
                }
            }
        } catch (Exception e) {
        }
        //参数
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("is_relive", relive);
        paramsMap.put("vid", vid);

        final String requstUrl = "http://api.quizvideo.example/game/get_question";

        Log.d("AesUtils", "question encrypt=ConfigFromServer.is_encrypt" + AppConfig.encryptEnabled);
        // The parameters are sent as one JSON string under business_data, AES-encrypted when the
        // config flag is on.
        String mapString = AppConfig.encryptEnabled ? AesUtils.encrypt(new Gson().toJson(paramsMap)) : new Gson().toJson(paramsMap);

        PostRequest postRequest = RetrofitHttpManager.post(requstUrl).params("business_data", mapString);
        postRequest.execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                Logger.logError(e);
                Logger.log(TAG, "onError question=e " + e);
                set404Visibility(true);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String json) {
                Logger.log(TAG, "question=" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    if (jsonObject.optInt("code") == 1) {
                        set404Visibility(false);

                        // Both visible intervals restart when a question arrives, so answer time
                        // counts from here.
                        playTime = System.currentTimeMillis();
                        playTimeNew = System.currentTimeMillis();
                        questionEntity = GsonUtils.getGson().fromJson(json, QuestionEntity.class);
                        String musicId = questionEntity.getData().getMusic_id();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("musicId", musicId);
                        map.put("game_level", "" + questionEntity.getData().getGame_level());
                        EventTracker.track("b_answer_show", map);

                        AnswerSubmitter.recordQuestionShow(questionEntity.getData().getTotal_game_count(), questionEntity.getData().getQuestion_id(),questionEntity.getData().getMusic_id());

                        EventTracker.track("b_answer_show", map);

                        HashMap<String, String> playMap = new HashMap<>();
                        playMap.put("musicId", musicId);
                        EventTracker.track("b_start_play", playMap);
                        initBarrageData(questionEntity.getData().getScroll_msg_list());
                        game_level.setText("" + questionEntity.getData().getGame_level());
                        Logger.log(TAG, "question>>isShowGuideDialog " + isShowGuideDialog);
                        // The guide goes on the first attached child, converted to its adapter
                        // position, because that is the page on screen after the first load.
                        if (isShowGuideDialog) {
                            isShowGuideDialog = false;
                            mVideoAdapter.notifyItemChanged(mCurrentSelectedPosition);
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) videoRecyclerview.getChildAt(0).getLayoutParams();
                            int position = layoutParams.getViewAdapterPosition();
                            videoItemHolder = (VideoItemHolder) videoRecyclerview.findViewHolderForAdapterPosition(position);
                            if (mVideoAdapter != null) {
                                mVideoAdapter.setHandGuide(position, videoItemHolder);
                            }
                        }
                        // refreshUI installs the answer click handler for this question, so it
                        // must run after questionEntity is replaced.
                        refreshUI();

                        showWithdrawDialog();
                        hideMarket();
                        setBarrage();
                        boxVideo();
                        if (questionEntity.getData().getForce_video() == 1) {
                            DialogHelper.showForceAdRewardWithToast(questionEntity.getData().getQuestion_id(), questionEntity.getData().getForce_toast_msg(), false, onAnswerListener);
                        }
                    } else if (jsonObject.optInt("code") == -404) {
                        requestBehaviorsConfig();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(jsonObject.optString("message")) ? "请重试" : jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                    Logger.log(TAG, "onError =e " + e);
                    set404Visibility(true);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("get_question_error", "" + e.getMessage());
                    EventTracker.track("b_question_error", map);
                }
            }
        });
    }

    private void hideAccountView() {
        liandui_view.setVisibility(View.GONE);
        scroll_guide_view.setVisibility(View.GONE);
    }

    /**
     * 连对信息
     */
    public void showPairdInfo(AnswerEntity answerEntity) {
        if (AppConfig.channelType == 1) {
            return;
        }
        Animation rightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.right_anim);
        liandui_view.startAnimation(rightAnim);
        rightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (!TextUtils.isEmpty(answerEntity.getContinuous_win())) {
            setNums(Integer.parseInt(answerEntity.getContinuous_win()), liandui_num);
        } else {
            setNums(0, liandui_num);
        }
    }

    /**
     * Bonus tiers: up to 5 gives 10%, 6 to 15 gives 20%, 16 to 30 gives 30%, 31 and up gives 50%.
     * Digits are drawn as images; every digit after the first gets a -10 left margin so it
     * overlaps the one before. Example: 27 gives numImgs[2] then numImgs[7]; 345 gives 3, 4, 5.
     */
    public void setNums(int num, LinearLayout liandui_num) {
        Logger.log(TAG, ">>setNums num " + num);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = -10;
        if (num < 6) {
            liandui_img.setBackgroundResource(R.drawable.liandui_one);
            income_tv.setText("10%");
        } else if (num > 5 && num < 16) {
            liandui_img.setBackgroundResource(R.drawable.liandui_two);
            income_tv.setText("20%");
        } else if (num > 15 && num < 31) {
            liandui_img.setBackgroundResource(R.drawable.liandui_three);
            income_tv.setText("30%");
        } else {
            liandui_img.setBackgroundResource(R.drawable.liandui_four);
            income_tv.setText("50%");
        }
        liandui_num.removeAllViews();
        if (num < 10) {
            ImageView digit = new ImageView(getContext());
            digit.setBackgroundResource(numImgs[num]);
            liandui_num.addView(digit);
        } else if (num < 100) {
            ImageView tens = new ImageView(getContext());
            tens.setBackgroundResource(numImgs[num / 10]);
            ImageView ones = new ImageView(getContext());
            ones.setBackgroundResource(numImgs[num % 10]);
            liandui_num.addView(tens);
            liandui_num.addView(ones, lp);
        } else {
            ImageView hundreds = new ImageView(getContext());
            hundreds.setBackgroundResource(numImgs[num / 100]);
            ImageView tens = new ImageView(getContext());
            tens.setBackgroundResource(numImgs[(num / 10) % 10]);
            ImageView ones = new ImageView(getContext());
            ones.setBackgroundResource(numImgs[num % 10]);
            liandui_num.addView(hundreds);
            liandui_num.addView(tens, lp);
            liandui_num.addView(ones, lp);
        }
    }


    /**
     * 获取行为配置
     */
    private void requestBehaviorsConfig() {
        RetrofitHttpManager.post("http://api.quizvideo.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code");
                            JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                            if (code == 1) {
                                AppConfig.endText = jsonObjectData.optString("end_text");
                                AppConfig.questionnaireArray = jsonObjectData.optJSONArray("questionnaire");
                                refreshUI();
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 是否弹出提现引导
     */
    private void showWithdrawDialog() {
        if (!getUserVisibleHint()) {
            //处于隐藏状态
            return;
        }
        if (questionEntity != null && questionEntity.getData().getShow_novice_extract() == 1) {
            boolean isFirstEnterShow = SharedPrefs.getBoolean("file_user_data", "is_first_enter_show", true);
            if (isFirstEnterShow && AppConfig.channelType != 1) {
                SharedPrefs.putBoolean("file_user_data", "is_first_enter_show", false);
                DialogHelper.showNewWithdrawGuideDialog(getActivity());
            }
        }
    }

    @Override
    public String getPageId() {
        return "p_answer";
    }


    /**
     * Closes the visible interval only if the fragment was visible, zeroes it before the first
     * start, and releases the player, which is why isOnPuase makes the next show restart playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause ");
        if (isShowBgMusic) {
            MediaPlayerManager.getMainInstance().pause();
        }
        if (getUserVisibleHint()) {
            pausePlayTime = pausePlayTime + (System.currentTimeMillis() - playTime);
            pausePlayTimeNew = pausePlayTimeNew + (System.currentTimeMillis() - playTimeNew);
        }
        if (isFirstStart) {
            pausePlayTime = 0;
            pausePlayTimeNew = 0;
        }
        if (getUserVisibleHint()) {
            releaseVideo(0);
        }

        isOnPuase = true;
        stopBarrage();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy ");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only code 1 events add a live message to the barrage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent event) {
        if (event.code == 1) {
            if (barrageView != null) {
                barrageView.addMessage(event);
            }
        }
    }

    /**
     * A non-empty end text takes over: it is shown and nothing else here runs, including the
     * answer handler install. Otherwise the click handler is replaced for the current question,
     * and the day icon shows a static first frame (status 0) or a looping animation.
     */
    private void refreshUI() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            tv_end_text.setVisibility(View.VISIBLE);
            tv_end_text.setText(Html.fromHtml(AppConfig.endText));
            return;
        }
        if (questionEntity == null) {
            return;
        }

        addItemHandGuide();//小手引导

        mVideoAdapter.setOnAnswerItemClickListner(new AnswerVideoAdapter.OnAnswerItemClickListener() {
            // isSubmit is set before the fast-click check, so even a dropped click counts as
            // answered for the completion handler.
            @Override
            public void onAnswerItemClick(final int answer_position, final String answer_id) {

                isSubmit = true;
                mVideoAdapter.hideHandGuide(videoItemHolder);
                //点击答题按钮
                if (!ClickGuard.isFastClick()) {
                    if (!TaskManager.getInstance().isLoggedIn()) {
                        DialogHelper.showWxLoginDialog(getActivity());
                        return;
                    }
                    Logger.log(TAG, "onAnswerItemClick:answer_id " + answer_id + " ");
                    // A second answer on an already-submitted question first re-fetches the
                    // question, keyed by the latest batch's first vid, and submits only if that
                    // succeeds.
                    if (oldQuestionId.equals(questionEntity.getData().getQuestion_id())) {
                        final HashMap<String, String> paramsMapHint = new HashMap<>();
                        paramsMapHint.put("is_relive", "0");
                        paramsMapHint.put("vid", tempVideoAdList.get(0).videoEntity.getVid());
                        Log.d("AesUtils", "question encrypt=ConfigFromServer.is_encrypt" + AppConfig.encryptEnabled);
                        String mapString = AppConfig.encryptEnabled ? AesUtils.encrypt(new Gson().toJson(paramsMapHint)) : new Gson().toJson(paramsMapHint);
                        PostRequest postRequest = RetrofitHttpManager.post("http://api.quizvideo.example/game/get_question").params("business_data", mapString);
                        postRequest.execute(new SimpleCallBack() {
                            @Override
                            public void onError(ApiException e) {
                            }

                            @Override
                            public void onSuccess(Object o) {
                                handleResponse((String) o);
                            }

                            public void handleResponse(String json) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    if (jsonObject.optInt("code") == 1) {
                                        questionEntity = GsonUtils.getGson().fromJson(json, QuestionEntity.class);
                                        submitAnswer(answer_id);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        submitAnswer(answer_id);
                    }

                    // Shows the scroll hint for 2 s when the video finished at least once on this
                    // page.
                    if (completionNum >= 1 && scroll_guide_view.getVisibility() == View.GONE) {
                        scroll_guide_view.setVisibility(View.VISIBLE);
                        scroll_guide_view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scroll_guide_view.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }

            }
        });


        if (questionEntity.getData().getDay_icon() != null) {
            tv_lottery.setText(questionEntity.getData().getDay_icon().getBottom_desc());
            if (questionEntity.getData().getDay_icon().getIcon_status() == 0) {
                day_reward_img_anim.setVisibility(View.VISIBLE);
                day_reward_img_anim.cancelAnimation();
                day_reward_img_anim.setProgress(0f);
            } else {
                // The pulse guide plays once per install; the stored flag is cleared right after
                // it starts.
                boolean isShowGuide = SharedPrefs.getBoolean("file_answer_data", "key_show_lottie_guide", true);
                if (isShowGuide) {
                    img_guide_item.setVisibility(View.VISIBLE);
                    AnimatorSet animatorSet = new AnimatorSet();//组合动画
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_guide_item, "scaleX", 1.0f, 1.15f, 1.0f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_guide_item, "scaleY", 1.0f, 1.15f, 1.0f);
                    scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                    scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                    animatorSet.setDuration(500);
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    animatorSet.play(scaleX).with(scaleY);//两个动画同时开始
                    animatorSet.start();
                    SharedPrefs.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                }

                day_reward_img_anim.setVisibility(View.VISIBLE);
                day_reward_img_anim.setRepeatCount(ValueAnimator.INFINITE);
                day_reward_img_anim.playAnimation();
            }
        }
    }

    private void addItemHandGuide() {
    }

    /**
     * from = 1 makes doSuccess reload the question even after the first load already happened.
     */
    @Override
    public void accountStateChange() {
        Logger.log(TAG, "accountStateChange");
        loadVideoData(false, 1);
    }

    /**
     * Skipped until attached. The step count comes from progressCount when taskType is 1,
     * otherwise from currentCount; up to 5 labels the action for withdraw and above 5 for draw.
     */
    @Override
    public void updateAccountInfo() {
        Logger.log(TAG, "updateAccountInfo");
        if (!isAdded()) {
            return;
        }
        updateCoin();
        int pendingAmount = TaskManager.getInstance().pendingAmount;
        int currentCount;
        if (TaskManager.getInstance().taskType == 1) {
            currentCount = TaskManager.getInstance().progressCount;
        } else {
            currentCount = TaskManager.getInstance().currentCount;
        }
        if (currentCount <= 5) {
            bottomTips.setText("提现");
            red_cg_anim.setImageAssetsFolder("images_tixian");
        } else {
            bottomTips.setText("抽奖");
            red_cg_anim.setImageAssetsFolder("images_choujiang");
        }
        if (TaskManager.getInstance().taskType == 1) {
            //抽奖
            red_cg_anim.setAnimation("tixian_data.json");
            red_cg_anim.playAnimation();
            red_cg_anim.setVisibility(View.VISIBLE);
            progress_red.setVisibility(View.GONE);
            progress_bottom.setVisibility(View.GONE);
            red_cg_anim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("u_click_home_chou_jiang", null);
                    KeyFlagStore.setFlag("key_my_page");
                    if (progress_left.getVisibility() == View.VISIBLE) {
                        progress_left.setVisibility(View.GONE);
                        layout_guide_red.setBackgroundResource(0);
                        red_view.setBackgroundResource(R.drawable.bg_right_red);
                    } else {
                        progress_left.setVisibility(View.VISIBLE);
                        layout_guide_red.setBackgroundResource(R.drawable.bg_right_red);
                        red_view.setBackgroundResource(0);
                    }
                }
            });
            showProgress(true);
            progress_bar_cg.setMax(100);
            progress_bar_cg.setProgress(100);
            tv_progress_all.setText("/" + TaskManager.getInstance().totalCount);
            tv_progress.setText("" + TaskManager.getInstance().progressCount);
            if (currentCount <= 5) {
                tv_guess_tips.setText(getResources().getString(R.string.tips_song_2));
            } else {
                tv_guess_tips.setText("点击，立即抽奖");
            }
            // Integer percent. Example: currentCount 3 of totalCount 8 gives 300 / 8 = 37.
            circleProgress.setProgress(100 * TaskManager.getInstance().currentCount / TaskManager.getInstance().totalCount);

        } else {
            red_cg_anim.setVisibility(View.GONE);
            progress_red.setVisibility(View.VISIBLE);
            progress_bottom.setVisibility(View.VISIBLE);
            // Any failure while building the highlighted text or the progress values falls back to
            // the plain formatted tips.
            final String tips = String.format(getResources().getString(R.string.tips_song), "" + pendingAmount, currentCount <= 5 ? "提现" : "抽奖");
            try {
                List<SpanTextBuilder.HighlightSpan> spans = new ArrayList<>();

                spans.add(new SpanTextBuilder.HighlightSpan("" + pendingAmount, DensityUtil.dp2px(getContext(), 14.0f), Color.parseColor("#F8542F"), true));
                spans.add(new SpanTextBuilder.HighlightSpan(currentCount > 5 ? "抽奖" : "提现", DensityUtil.dp2px(getContext(), 14.0f), Color.parseColor("#F8542F"), true));
                CharSequence highlighted = SpanTextBuilder.build(getContext(), tips, spans);
                tv_guess_tips.setText(highlighted);

                progress_bar_cg.setMax(TaskManager.getInstance().totalCount);
                progress_bar_cg.setProgress(TaskManager.getInstance().currentCount);
                tv_progress_all.setText("/" + TaskManager.getInstance().totalCount);
                tv_progress.setText("" + TaskManager.getInstance().currentCount);
                circleProgress.setProgress(100 * TaskManager.getInstance().currentCount / TaskManager.getInstance().totalCount);
            } catch (Exception e) {
                tv_guess_tips.setText(tips);
            }
        }
    }

    /**
     * Refused when there is no question, when called again within the rate limiter's window, or
     * while a submission is in flight. Coin updates stay blocked until a dialog callback
     * re-enables them.
     */
    private void submitAnswer(final String answer_id) {
        Logger.log(TAG, "submitAnswer onAnswerItemClick ");
        if (questionEntity == null || RateLimiter.isDuplicate() || submitting.get()) {
            return;
        }

        if (mTitleView != null) {
            mTitleView.pauseCoinAnimation();
        }
        //答题时长
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
        // Durations come from the ad SDK's stored times, in whole seconds. Example: stored
        // 1,000,000 ms and now 1,065,500 ms gives 65 s after truncation; agreement time is sent
        // only when both stored values are positive, else 0.
        long localUseLong = sp.getLong("local_used_time", 0L);
        long localDiffentTime = 0;
        long agreementDiffentTime = 0;
        if (localUseLong > 0) {
            long agreementLong = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0L);
            localDiffentTime = System.currentTimeMillis() - localUseLong;
            if (agreementLong > 0) {
                agreementDiffentTime = agreementLong - localUseLong;
            }
        }
        localDiffentTime = localDiffentTime / 1000;
        Logger.log(TAG, "loadData  local_used_time>>" + localDiffentTime);
        agreementDiffentTime = agreementDiffentTime / 1000;
        Logger.log(TAG, "loadData  agreement_time>>" + agreementDiffentTime);


        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("question_id", "" + questionEntity.getData().getQuestion_id());
        // Without a valid answer id, the subject's own id is sent, when present.
        if (StringChecker.isValid(answer_id)) {
            paramsMap.put("answer_id", "" + answer_id);
        } else {
            if (questionEntity.getData() != null && questionEntity.getData().getSubject_info() != null) {
                paramsMap.put("answer_id", "" + questionEntity.getData().getSubject_info().get_id());
            }
        }
        paramsMap.put("local_used_time", "" + localDiffentTime);
        paramsMap.put("agreement_time", "" + agreementDiffentTime);
        paramsMap.put("bd_did", DeviceInfo.getDeviceId());
        paramsMap.put("activity_id", "ad_shum");
        paramsMap.put("activity_date",DeviceInfo.getActivityDate());
        paramsMap.put("activity_num",DeviceInfo.getActivityNum(DeviceInfo.getActivityDate()));
        Logger.log(TAG, "question_id=" + questionEntity.getData().getQuestion_id() + "video=" + answer_id);
        submitting.set(true);
        mTitleView.setCanUpdateCoin(false);
        String mapString = AppConfig.encryptEnabled ? AesUtils.encrypt(new Gson().toJson(paramsMap)) : new Gson().toJson(paramsMap);
        Log.d("AesUtils", "submit encrypt=ConfigFromServer.is_encrypt" + AppConfig.encryptEnabled);
        RetrofitHttpManager.post("http://api.quizvideo.example/game/submit_answer").params("business_data", mapString).execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                submitting.set(false);
                DialogHelper.showAnswerExceptionDialog(getActivity(), "网络异常", onAnswerListener);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            // Clears submitting before parsing so a failed parse still allows another try. A
            // success code records the question as answered and resets scrollCount.
            public void handleResponse(String json) {
                if (isShowGuideDialog) {
                    isShowGuideDialog = false;
                    scroll_guide_view.setVisibility(View.VISIBLE);
                }
                Logger.log(TAG, "submitAnswer=" + json);
                submitting.set(false);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("code") == 1) {
                        oldQuestionId = questionEntity.getData().getQuestion_id();
                        scrollCount = 0;
                        Logger.log(TAG, "scrollCount = " + scrollCount);
                        JSONObject data = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        AnswerEntity answerEntity = gson.fromJson(data.toString(), AnswerEntity.class);
                        if (AppConfig.channelType != 1) {
                            if (answerEntity.getDay_icon() != null) {
                                tv_lottery.setText(answerEntity.getDay_icon().getBottom_desc());
                                if (answerEntity.getDay_icon().getIcon_status() == 0) {
                                    day_reward_img_anim.setVisibility(View.VISIBLE);
                                    day_reward_img_anim.cancelAnimation();
                                    day_reward_img_anim.setProgress(0f);
                                } else {
                                    boolean isShowGuide = SharedPrefs.getBoolean("file_answer_data", "key_show_lottie_guide", true);
                                    if (isShowGuide) {
                                        img_guide_item.setVisibility(View.VISIBLE);
                                        AnimatorSet animatorSet = new AnimatorSet();//组合动画
                                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_guide_item, "scaleX", 1.0f, 1.15f, 1.0f);
                                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_guide_item, "scaleY", 1.0f, 1.15f, 1.0f);
                                        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                                        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                                        animatorSet.setDuration(500);
                                        animatorSet.setInterpolator(new DecelerateInterpolator());
                                        animatorSet.play(scaleX).with(scaleY);//两个动画同时开始
                                        animatorSet.start();
                                        SharedPrefs.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                                    }

                                    day_reward_img_anim.setVisibility(View.VISIBLE);
                                    day_reward_img_anim.setRepeatCount(ValueAnimator.INFINITE);
                                    day_reward_img_anim.playAnimation();
                                }
                            }
                            game_level.setText("" + answerEntity.getGame_level());
                        }
                        // Level and question id are overwritten from the question so the dialogs
                        // show what was asked, not what the reply echoed.
                        if (questionEntity != null) {
                            answerEntity.setGame_level(questionEntity.getData().getGame_level());
                            answerEntity.setQuestion_id(questionEntity.getData().getQuestion_id());

                            if (AppConfig.channelType == 1) {
                                if (answerEntity.getIs_right() == 1) {
                                    // Answer time is time since the question loaded plus
                                    // accumulated visible time from earlier intervals.
                                    String answerTime = "" + (System.currentTimeMillis() - playTime + pausePlayTime);
                                    AnswerSubmitter.recordAnswer(answerEntity.getGame_level(), answerEntity.getQuestion_id(), answerEntity.getMusic_id(), answerTime);
                                    DialogHelper.showAnswerMarketRightDialog(getContext(), answerEntity, onAnswerListener);
                                } else {
                                    DialogHelper.showAnswerMarketErrorDialog(getContext(), answerEntity, onAnswerListener);
                                }
                            } else {
                                if (answerEntity.getIs_right() == 1) {
                                    MediaPlayerManager.getMainInstance().playRawResource(getContext(), R.raw.right);
                                    TaskManager.getInstance().refreshUserInfo();
                                    HashMap<String, String> map = new HashMap<>();
                                    String answerTime = "" + (System.currentTimeMillis() - playTime + pausePlayTime);
                                    map.put("answerTime", answerTime);
                                    map.put("musicId", answerEntity.getMusic_id());
                                    EventTracker.track("b_show_dialog_right", map);
                                    AnswerSubmitter.recordAnswer(answerEntity.getGame_level(), answerEntity.getQuestion_id(), answerEntity.getMusic_id(), answerTime);
                                    EventTracker.track("b_show_dialog_right", map);

                                    // Dialog type 3 goes to withdraw, and type 4 to the
                                    // questionnaire unless one was already answered or the list is
                                    // empty. Any other type shows the streak and then either the
                                    // box dialog (strategies s1/s3 with a box) or the regular
                                    // reward handling.
                                    if (answerEntity.getDialog_info().getDialogType() == 3) {
                                        DialogHelper.showAnswerWithdrawDialog(getContext(), answerEntity, onAnswerListener);
                                    } else if (answerEntity.getDialog_info().getDialogType() == 4) {
                                        JSONArray questionnaireArray = AppConfig.questionnaireArray;
                                        boolean isWithdraw = SharedPrefs.getBoolean("file_user_data", "key_question_flag", false);
                                        if (questionnaireArray != null && questionnaireArray.length() > 0 && !isWithdraw) {
                                            DialogHelper.showQuestionnaireDialog(getContext(), answerEntity, onAnswerListener, questionnaireArray);
                                        } else {
                                            DialogHelper.showGuideWithdrawDialog(getContext(), answerEntity, onAnswerListener);
                                        }
                                    } else {
                                        showPairdInfo(answerEntity);
                                        if (questionEntity.getData().getBzsp_icon() != null && questionEntity.getData().getBzsp_icon().getBzsp() == 1 &&
                                                (AppConfig.boxStrategy.equals("s1") || AppConfig.boxStrategy.equals("s3"))) {
                                            layBox.setVisibility(View.GONE);
                                            DialogHelper.showBoxRewardDialog(getContext(), 1, onBoxClose, answerEntity, onAnswerListener);
                                        } else {
                                            rightAnswerHandle(answerEntity, answerEntity.getDialog_info().getStrMessageInfo(), "");
                                        }
                                    }
                                } else {
                                    HashMap<String, String> map = new HashMap<>();
                                    String answerTime = "" + (System.currentTimeMillis() - playTime + pausePlayTime);
                                    map.put("answerTime", answerTime);
                                    map.put("musicId", answerEntity.getMusic_id());
                                    EventTracker.track("b_show_dialog_error", map);
                                    EventTracker.track("b_show_dialog_error", map);
                                    MediaPlayerManager.getMainInstance().playRawResource(getContext(), R.raw.error);
                                    hideLayoutAnimation();
                                }
                            }
                        }
                    } else {
                        DialogHelper.showAnswerExceptionDialog(getActivity(), jsonObject.optString("message"), onAnswerListener);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "submitAnswer error:" + e.getMessage());
                    DialogHelper.showAnswerExceptionDialog(getActivity(), "数据异常", onAnswerListener);
                }
            }
        });

    }

    /**
     * Holds the fragment weakly, and every callback returns when it is gone. Most callbacks turn
     * coin updates back on, ending the block set during submission.
     */
    static class WeakAnswerListener implements DialogHelper.AnswerDialogCallback {
        WeakReference<FastPlayVideoFragment> fragmentRef;

        public WeakAnswerListener(FastPlayVideoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onCancelled() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.log(TAG, "onWatchAd");
            fragmentRef.get().mTitleView.setCanUpdateCoin(true);
            fragmentRef.get().updateCoin();
        }

        @Override
        public void onSkipped() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.log(TAG, "onReward");
            fragmentRef.get().mTitleView.setCanUpdateCoin(true);
        }

        @Override
        public void onRewardGranted() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.log(TAG, "onRewardDouble");
            fragmentRef.get().mTitleView.setCanUpdateCoin(true);
        }

        /**
         * @param isActive 为true时滑到下一条
         */
        @Override
        public void onResult(boolean isActive) {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.log(TAG, "onJump");
            if (isActive) {
                try {
                    // Moves to the next item; -1, meaning nothing selected yet, becomes 0 and is
                    // bumped to 1 so the scroll leaves the first page.
                    int position = fragmentRef.get().mCurrentSelectedPosition + 1;
                    if (position == 0) {
                        position = 1;
                    }
                    fragmentRef.get().videoRecyclerview.smoothScrollToPosition(position);
                } catch (Exception e) {
                    Logger.log(TAG, "onJump Exception e " + e.getMessage());
                }
            }
            fragmentRef.get().mTitleView.setCanUpdateCoin(true);
            fragmentRef.get().updateCoin();
        }

        @Override
        public void onRewardSettled(AnswerEntity answerEntity, String message, String tips, int onBoxClose) {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.log(TAG, "onBoxVideo");
            // Only a 0 from the dialog resets the box state; onRetryRequested is what sets it to
            // 1.
            if (onBoxClose == 0) {
                fragmentRef.get().onBoxClose = 0;
            }
            fragmentRef.get().rightAnswerHandle(answerEntity, message, tips);
            fragmentRef.get().scroll_guide_view.setVisibility(View.GONE);
        }

        @Override
        public void onRetryRequested() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            fragmentRef.get().onBoxClose = 1;
        }

        /**
         * 设置视频壁纸
         */
        @Override
        public void onWalletRequested() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WallpaperManager mWallpaperManager = WallpaperManager.getInstance(fragmentRef.get().getContext());
                mWallpaperManager.clearWallpaper();
            }
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(fragmentRef.get().getContext(), VideoWallpaperService.class));
            fragmentRef.get().startActivityForResult(intent, fragmentRef.get().REQUEST_CODE_SET_WALLPAPER);
        }
    }


    /**
     * 答题成功处理
     */
    private void rightAnswerHandle(AnswerEntity answerEntity, String message, String tips) {

        if ((!Objects.equals(AnalyticsManager.tag, "d") && answerEntity.getDialog_info().getForce_video() == 1)) {
            DialogHelper.showForceAdReward(answerEntity, false, onAnswerListener);
        } else {
            setRedViewAnim(answerEntity);
        }
        cash_tv.setText(message);
        if (!tips.equals("")) {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setTextColor(Color.parseColor("#ffffff"));
            tvTips.setText(tips);
        } else {
            tvTips.setVisibility(View.GONE);
        }
    }


    /**
     * 正确红包动画
     */
    private void setRedViewAnim(final AnswerEntity answerEntity) {
        if (AppConfig.channelType == 1) {
            return;
        }
        reward_view.setVisibility(View.VISIBLE);

        liandui_view.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alpha_redview);
        reward_view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MediaPlayerManager.getMainInstance().playRawResource(getContext(), R.raw.red);
                //金币动画
                lottie_coin.setVisibility(View.VISIBLE);
                lottie_coin.playAnimation();
                if (Objects.equals(AnalyticsManager.tag, "d") || answerEntity.getDialog_info().getForce_video() != 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reward_view.setVisibility(View.GONE);
                            if (AppConfig.boxStrategy.equals("s1") || AppConfig.boxStrategy.equals("s3")) {
                                return;
                            }
                            if (answerEntity.getDialog_info().getForce_video() == 1) {
                                try {
                                    Jzvd.goOnPlayOnPause();
                                } catch (Exception e) {
                                    Logger.log(TAG, "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
                                }
                                DialogHelper.showForceAdReward(answerEntity, false, onAnswerListener);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Code 6 marks a play completion on the current page; code 7 plays the coin burst.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.messageCode) {
            case 6:
                // 播放完成
                completionNum = completionNum + 1;
                // Adapter position of the first attached child, used to place the hand guide on
                // the page on screen.
                int position = ((RecyclerView.LayoutParams) videoRecyclerview.getChildAt(0).getLayoutParams()).getViewAdapterPosition();
                videoItemHolder = (VideoItemHolder) videoRecyclerview.findViewHolderForAdapterPosition(position);
                // Finds the player when none was started through playVideo, such as on the first
                // page.
                if (videoView == null) {
                    final View itemView = videoRecyclerview.getChildAt(0);
                    if (itemView == null) {
                        return;
                    }
                    FrameLayout frameLayout = itemView.findViewById(R.id.video_layout);
                    if (frameLayout == null || !(frameLayout instanceof VideoPlayer)) {
                        return;
                    }
                    videoView = (VideoPlayer) frameLayout;
                }
                long playedTime = System.currentTimeMillis() - startPlayTime;
                Log.e(TAG, "onMessageEvent completionNum " + completionNum + " isSubmit " + isSubmit + " startPlayTime " + startPlayTime + " playTime " + playedTime + " " + videoView.getDuration());
                // A zero duration would make the elapsed-time check below always pass.
                if (videoView.getDuration() == 0) {
                    return;
                }
                // Counts as complete only when the time since page selection reaches the player's
                // duration, so a quick replay loop alone does not qualify.
                if (completionNum >= 1 && playedTime >= videoView.getDuration()) {
                    HashMap<String, String> map = new HashMap<>();
                    if (questionEntity != null && questionEntity.getData().getMusic_id() != null) {
                        map.put("musicId", questionEntity.getData().getMusic_id());
                        map.put("game_level", "" + questionEntity.getData().getGame_level());
                        map.put("total_game_count", "" + questionEntity.getData().getTotal_game_count());
                    }
                    EventTracker.track("b_complete_play", map);
                    // 1.未点击答案2.点击答案之后
                    if (!isSubmit) {
                        mVideoAdapter.setHandGuide(position, videoItemHolder);
                    } else {
                        // 手指滑动引导
                        if (scroll_guide_view.getVisibility() == View.GONE && reward_view.getVisibility() == View.GONE && AppConfig.scrollAction.equals("s0")) {
                            scroll_guide_view.setVisibility(View.VISIBLE);
                            scroll_guide_view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scroll_guide_view.setVisibility(View.GONE);
                                }
                            }, 2000);
                        } else {// 自动滑动到下一条
                            if (AppConfig.scrollAction.equals("s1")) {
                                try {
                                    int rightPos = mCurrentSelectedPosition + 1;
                                    if (rightPos == 0) {
                                        rightPos = 1;
                                    }
                                    videoRecyclerview.smoothScrollToPosition(rightPos);
                                } catch (Exception e) {
                                    Logger.log(TAG, "onJump Exception e " + e.getMessage());
                                }
                            }
                        }
                    }
                }
                break;
            // Skipped on channel type 1, while hidden, or when the analytics tag is "d".
            case 7:
                if (AppConfig.channelType == 1) {
                    return;
                }
                if (!getUserVisibleHint() || Objects.equals(AnalyticsManager.tag, "d")) {
                    return;
                }
                MediaPlayerManager.getMainInstance().playRawResource(getContext(), R.raw.red);
                lottie_coin.setVisibility(View.VISIBLE);
                lottie_coin.playAnimation();
                break;
        }
    }

    /**
     * 显示隐藏进度
     *
     * @param isShow
     */
    private void showProgress(boolean isShow) {
        if (AppConfig.channelType == 1) {
            return;
        }
        if (isShow) {
            if (progress_left.getVisibility() == View.GONE) {
                progress_left.setVisibility(View.VISIBLE);
                layout_guide_red.setBackgroundResource(R.drawable.bg_right_red);
                red_view.setBackgroundResource(0);
            }
        } else {
            if (progress_left.getVisibility() == View.VISIBLE) {
                progress_left.setVisibility(View.GONE);
                layout_guide_red.setBackgroundResource(0);
                red_view.setBackgroundResource(R.drawable.bg_right_red);
            }
        }
    }

    /**
     * Restarts playback on every resume after the first, since onPause released the player. Also
     * restarts the barrage if enabled and a question exists, resumes ads, and opens a new visible
     * interval.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstStart) {
            playVideo(0);
        }
        initImmersionBar();
        updateCoin();
        isFirstStart = false;
        boolean barrageStatus = SharedPrefs.getBoolean("file_user_data", "key_barrage_status", true);
        if (questionEntity != null) {
            if (barrageStatus) {
                startBarrage();
            }
        }
        if (null != mAds && mAds.size() > 0) {
            for (UnionDrawVideoAd ad : mAds) {
                ad.resume();
            }
        }
        if (getUserVisibleHint()) {
            playTime = System.currentTimeMillis();
            playTimeNew = System.currentTimeMillis();
        }
    }

    /**
     * Only the visible fragment may style the status bar.
     */
    @Override
    public void initImmersionBar() {
        if (!getUserVisibleHint()) {
            return;
        }
        ImmersionBarBuilder.with(this).statusBarDarkFont(true).init();
    }

    /**
     * Nulling the callback and mAds stops late dialogs and late ad loads from acting on a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        onAnswerListener = null;

        TaskManager.getInstance().removeAccountChangeListener(this);

        if (mAds != null && mAds.size() > 0) {
            for (UnionDrawVideoAd ad : mAds) {
                ad.destroy();
            }
        }

        mAds = null;
    }


    //设置答题界面是否展示
    private void hideMarket() {

        if (AppConfig.channelType == 1) {
            liandui_view.setVisibility(View.INVISIBLE);
            reward_view.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.title_view_top).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.checkbox_icon).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.barrage_view).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.day_reward_view).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.layout_guide_red).setVisibility(View.GONE);
            rootView.findViewById(R.id.red_cg_anim).setVisibility(View.GONE);
            rootView.findViewById(R.id.lottie_coin).setVisibility(View.GONE);
            rootView.findViewById(R.id.img_boom).setVisibility(View.GONE);
            rootView.findViewById(R.id.lay_barrage).setVisibility(View.GONE);

        }
        if (AppConfig.hideDayReward) {
            rootView.findViewById(R.id.day_reward_view).setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Code 8 refreshes draw data only while the draw dialog is showing; code 9 always fetches it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 8:
                if (!DialogHelper.luckListDialog.isShowing()) {
                    return;
                }
                getLuckData();
                break;
            case 9:
                getLuckData();
                break;
        }
    }

    /**
     * Code 1 reloads the question for the latest batch's first video; code 2 resets the day reward
     * animation to its first frame when that button is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {

        if (event.code == 1) {
            loadData("0", tempVideoAdList.get(0).videoEntity.getVid());
        } else if (event.code == 2) {

            if (AppConfig.channelType == 1) {
                return;
            }
            if (day_reward_view == null) {
                return;
            }
            if (day_reward_view.getVisibility() == View.VISIBLE) {
                day_reward_img_anim.setVisibility(View.VISIBLE);
                day_reward_img_anim.setProgress(0f);

            }
        }
    }

    /**
     * Parses the reply and shows the draw dialog; a parse failure is only logged.
     */
    private void getLuckData() {
        RetrofitHttpManager.post("http://api.quizvideo.example/reward/lucky_day_info").execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException ex) {
                super.onError(ex);
            }

            public void handleResponse(String json) {
                super.onSuccess(json);
                Logger.log("getLuckData", json);
                try {
                    Gson gson = new Gson();
                    LuckListEntry luckListEntry = gson.fromJson(json, LuckListEntry.class);
                    DialogHelper.showLuckListDialog(getContext(), luckListEntry);
                } catch (Exception e) {
                    Logger.log("getLuckData", e.getMessage());

                }
            }
        });

    }

    /**
     * Shows the ranking dialog only for a success code; a parse failure is only logged.
     */
    private void getRankingData() {
        RetrofitHttpManager.post("http://api.quizvideo.example/game/rank_info").execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException ex) {
                super.onError(ex);
            }

            public void handleResponse(String json) {
                super.onSuccess(json);
                Logger.log("getRankingData", json);
                try {
                    Gson gson = new Gson();
                    RankingEntity rankingEntity = gson.fromJson(json, RankingEntity.class);
                    if (rankingEntity.getCode() == 1) {
                        DialogHelper.showRankingDialog(getContext(), rankingEntity);
                    }
                } catch (Exception e) {
                    Logger.log("getRankingData", e.getMessage());
                }
            }
        });
    }

    /**
     * 开宝箱
     */
    private void boxVideo() {

        QuestionEntity.DataBean.BzspIconBean bzsp_icon = questionEntity.getData().getBzsp_icon();
        if (bzsp_icon != null && bzsp_icon.getBzsp() == 1
                && (AppConfig.boxStrategy.equals("s1") || AppConfig.boxStrategy.equals("s3"))) {
            EventTracker.track("u_show_box_icon", null);
            layBox.setVisibility(View.VISIBLE);
            tvBoxTitle.setText(bzsp_icon.getTitle());
        } else {
            layBox.setVisibility(View.GONE);
        }

        if (AppConfig.boxStrategy.equals("s2") || AppConfig.boxStrategy.equals("s3")) {

            if (scrollCount == 4) {
                scrollCount = 0;
                Logger.log("FastPlayVideoFragment", "scrollCount = " + scrollCount);
                AnswerEntity answerEntity = new AnswerEntity();
                AnswerEntity.DialogInfoBean dialog_info = new AnswerEntity.DialogInfoBean();
                dialog_info.setStrMessageInfo("+" + questionEntity.getData().getGamer() + "元");
                answerEntity.setDialog_info(dialog_info);
                AnswerEntity.AdRewardInfoBean ad_reward_info = new AnswerEntity.AdRewardInfoBean();
                ad_reward_info.setAd_type("box_video");
                ad_reward_info.setQuestion_id(questionEntity.getData().getQuestion_id());
                answerEntity.setAd_reward_info(ad_reward_info);
                DialogHelper.showBoxRewardDialog(getContext(), 2, onBoxClose, answerEntity, onAnswerListener);
            }

        }
    }

    /**
     * 设置强推视频进度条及弹幕广告
     */
    private void setBarrage() {
        if (AppConfig.channelType == 1) {
            return;
        }
        if (questionEntity.getData().getForce_video_scroll_msg() == null || TextUtils.isEmpty(questionEntity.getData().getForce_video_scroll_msg().getMsg())) {
            return;
        }
        ImageLoader.loadImage(img_icon, questionEntity.getData().getForce_video_scroll_msg().getHead());
        tv_info.setText(Html.fromHtml(questionEntity.getData().getForce_video_scroll_msg().getMsg()));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            img_boom.setVisibility(View.VISIBLE);
            img_boom.setAnimation("boom.json");
            img_boom.setImageAssetsFolder("images_boom/");
            img_boom.playAnimation();
        }
        lay_barrage.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                img_boom.setVisibility(View.GONE);
                lay_barrage.setVisibility(View.GONE);
                img_boom.cancelAnimation();
            }
        }, 2300);

        lay_barrage.setVisibility(View.VISIBLE);
        ScaleAnimation zoomAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomAnimation.setDuration(500);
        lay_barrage.setAnimation(zoomAnimation);
        zoomAnimation.start();
        zoomAnimation.setFillAfter(true);
        zoomAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScaleAnimation zoomAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        zoomAnimation.setDuration(500);
                        lay_barrage.setAnimation(zoomAnimation);
                        zoomAnimation.start();
                        zoomAnimation.setFillAfter(true);
                    }
                }, 1300);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        MediaPlayerManager.getSecondaryInstance().playRawResource(getActivity(), R.raw.boom_bg);
    }

    /**
     * Only a successful wallpaper change is reported; a cancelled chooser shows nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
            if (resultCode == Activity.RESULT_OK) {
                EventTracker.track("b_set_wallpaper_success", null);
                DialogHelper.showDialogToast(getContext(), "壁纸设置成功");
            }
        }
    }

    private void changeBottomTopLayoutVisibility(boolean isShow) {
    }
}
