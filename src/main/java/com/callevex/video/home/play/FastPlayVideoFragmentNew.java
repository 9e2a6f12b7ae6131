/*
 * Runs a question-and-answer video screen. It fetches a video list, then fetches a question from
 * the server, plays that question's video in a looping Jzvd player and shows two answer items in
 * random order, then submits the tapped answer. Each answer response opens a DialogHelper dialog,
 * and dialog outcomes come back through AnswerCallback, which mostly calls loadData again for the
 * next question. The field questionEntity holds the current question, while isLoading,
 * isLoadingMore and submitting keep requests from overlapping. Lifecycle and visibility hooks
 * start and release playback, and EventBus events feed barrage messages, completion counts and
 * refresh requests.
 */
package com.callevex.video.home.play;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.customview.NoNetFrameLayout;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.callevex.video.customview.AnswerItemView;
import com.callevex.video.customview.BarrageView;
import com.callevex.video.customview.SectorProgressView;
import com.callevex.video.customview.TitleView;
import com.callevex.video.home.play.entity.AnswerEntity;
import com.callevex.video.home.play.entity.AnswerModule;
import com.callevex.video.home.play.entity.LuckListEntry;
import com.callevex.video.home.play.entity.QuestionEntity;
import com.callevex.video.home.play.entity.VideoEntity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.itemholder.VideoItemHolder;
import com.callevex.video.home.play.viewpager.ViewPagerLayoutManager;
import com.callevex.video.home.video.bean.VideoAdEntity;
import com.callevex.video.utils.JZIjkMediaPlayer;

import app.core.DrawAdLoader;
import app.core.ViewPagerListener;
import app.core.KeyFlagStore;
import app.core.MediaPlayerManager;
import app.core.AnswerSubmitter;
import app.core.GuideController;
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
import app.core.RateLimiter;
import app.core.VideoPreloader;
import app.core.SpanTextBuilder;
import app.core.HtmlTagHandler;
import app.core.TextSpanHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TaskManager.AccountChangeListener so that account changes reload the video list and
 * refresh the coin and progress views. Most views are looked up once in initView and kept in
 * fields. When AppConfig.auditMode is 1, many reward, barrage and title views are hidden and a
 * separate set of answer dialogs is used.
 */
public class FastPlayVideoFragmentNew extends BaseFragment implements TaskManager.AccountChangeListener {

    /**
     * Also used by the static AnswerCallback class, which logs under the same tag.
     */
    private static final String TAG = "GuessVideoFragment";


    private int invite_rule = 0;

    /**
     * After setAnswerData this holds exactly two entries, the correct answer and the first wrong
     * answer, in shuffled order. Index 0 is bound to item1 and index 1 to item2, and each click
     * handler reads wrong_mask from the same index.
     */
    private List<AnswerModule> answerListBeanList = new ArrayList<>();


    /**
     * Set to true when the new-user guide dialog is posted, and set back to false when the next
     * answer response arrives.
     */
    private boolean isShowGuideDialog = false;


    private View rootView;


    private String mCurrentUrl;

    private String mOldUrl;

    private boolean isRefresh;


    /**
     * True from the moment an answer request is sent until its success or error callback runs.
     * submitAnswer returns early while it is true, so only one answer request is in flight at a
     * time.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * Mirrors mCurrentSelectedPosition after each page selection that is fully handled.
     */
    private int selectPosition = 0;

    /**
     * Read only in onPause; when true, the main MediaPlayerManager instance is paused there.
     */
    private boolean isShowBgMusic = false;

    private int randomNum = 0;

    private boolean isRepeatQuestion = false;

    /**
     * Lets onResume skip playVideo on the very first resume; onResume clears it afterwards.
     */
    private boolean isFirstStart = true;

    private int videoMoreHeightCount = 0;

    /**
     * Starts at -1 so that the first selected page is never treated as a repeat. onPageSelected
     * returns early when the selected position equals this value, and onPageRelease also writes
     * it.
     */
    private int mCurrentSelectedPosition = -1;

    /**
     * Starts at 0, so selecting page 0 first does not reset isSubmit or startPlayTime; only a
     * different position does.
     */
    private int mLastPosition = 0;

    /**
     * Main-looper handler used by setBarrage for its delayed hide and scale-out steps; mHandler
     * below serves setUserVisibleHint.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RelativeLayout liandui_view,pairdIncome,reward_view;
    private LinearLayout liandui_num;
    private ImageView liandui_img;
    private TextView income_tv;


    private VideoItemHolder videoItemHolder;
    private ViewPagerLayoutManager mLayoutManager;
    private boolean isLoading;

    private ImageView cash_img;

    private LottieAnimationView lottie_coin;

    private TextView cash_tv;

    /**
     * Pages in display order: video entries appended by handleDataList, plus ad entries that
     * DrawAdLoadCallback inserts between them.
     */
    private List<VideoItemEntity> mVideoList;
    /**
     * Holds the batch parsed from the latest video-list response; it is cleared before each parse
     * and then appended to mVideoList.
     */
    private List<VideoItemEntity> tempVideoAdList;

    int insertPosition = 0;

    /**
     * Base index that DrawAdLoadCallback adds to each ad offset. loadVideoData resets it to 1 on
     * every load.
     */
    private int startInsertPos = 1;

    private TitleView mTitleView;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private NoNetFrameLayout mNetwrokErrorLayout;

    /**
     * Set by playVideo when video_layout is a VideoPlayer. The completion handler reads its
     * duration, so it must have been assigned before the first completion event arrives.
     */
    private VideoPlayer videoView;

    private boolean isLoadingMore = false;


    private RelativeLayout layout_container;

    private LinearLayout layout_net_empty;

    private QuestionEntity questionEntity;

    private String mVideoCurrentUrl, mVideoOldUrl;

    /**
     * Scale feedback for item1 and item2 taps. Each tap cancels the previous set for the same item
     * before starting a new one.
     */
    private AnimatorSet anim1, anim2;

    /**
     * Shared by setAnim1 and setAnim2, so these fields always refer to the animators of the most
     * recent tap, whichever item it was.
     */
    private ObjectAnimator scaleY;
    private ObjectAnimator scaleX;
    private ObjectAnimator userTranslationX;

    /**
     * Pulse started by showHandGuide. removeHandGuide cancels it only when it removes the view
     * stored in handGuideView.
     */
    private AnimatorSet handGuideAnim;
    /** The guide view that handGuideAnim pulses. */
    private View handGuideView;

    private GuideController guideController;


    private BarrageView barrageView;

    /**
     * Digit drawables in order 0 to 9, so setNums can index this array directly with a digit
     * value.
     */
    private int[] numImgs = new int[]{R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine};


    private AnswerItemView item1, item2;


    private TextView game_level;
    private TextView tv_end_text;

    private ImageView red_cg_icon;


    private ImageView img_guide_item_1, img_guide_item_2;
    private TextView tvTitle, tv_guess_tips;
    /**
     * Time stamp written by playVideo each time playback starts.
     */
    private long playTime = 0;
    private int gameCount = 0;

    //隐藏获得红包币的动画布局
    private void hideLayoutAnimation() {
        // Called from the wrong-answer branch of submitAnswer, so a reward view started earlier by
        // setRedViewAnim is not left on screen behind the error dialog.
        reward_view.setVisibility(View.GONE);
    }

    /**
     * Passed to every answer dialog, and it holds this fragment only weakly. It is created again
     * in onCreateView because onDestroyView sets it to null.
     */
    private AnswerCallback onAnswerListener = new AnswerCallback(this);
    /**
     * Start of the answer timer, set when a question loads. Answer time is now minus this value in
     * ms: a question loaded at 10000 and answered at 13500 reports "3500".
     */
    private long mAnswerTime;
    /**
     * Reset to false when a different page is selected; in this file it is only logged.
     */
    private boolean isSubmit = false;
    /**
     * Set on page change and on question load. The completion handler compares the time elapsed
     * since this stamp with the video duration.
     */
    private long startPlayTime = 0;
    /**
     * Counts completion events since the last question load, page change or page release.
     */
    private int completionNum = 0;

    /**
     * Copies visibility into the static VideoPlayer.autoPlayEnabled flag. The status bar and coin
     * are refreshed only on visible calls that come after the first entry, using the isFirstEnter
     * flag inherited from BaseFragment.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        Logger.log(TAG, "setUserVisibleHint isVisible " + isVisible);
        VideoPlayer.autoPlayEnabled = isVisible;
        if (isVisible && !isFirstEnter) {
            initImmersionBar();
            updateCoin();
        }
        // The runnable captures the isVisible value from this call. A quick show followed by a
        // hide posts two runnables that run in order, so playback ends up released.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isVisible) {
                    playVideo(0);
                } else {
                    releaseVideo(0);
                }
            }
        },500);
    }

    /**
     * Only the true case does anything: it makes the empty layout a retry button that reloads the
     * question and refreshes user info. Passing false leaves any earlier listener in place, and
     * this method never changes the layout's visibility.
     */
    private void set404Visibility(final boolean visibility) {
        if (visibility){
            layout_net_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData("0", "0");
                    TaskManager.getInstance().refreshUserInfo();
                }
            });
        }
    }

    //更新硬币数量显示
    private void updateCoin() {
        // Null check covers calls made before initView has found the title view.
        if (mTitleView != null) {
            mTitleView.refreshCoin();
        }
    }







    /**
     * Call order matters here. initView finds the views; initVideoView creates
     * mNetwrokErrorLayout, the layout manager and the lists, which addListener and loadVideoData
     * then use. updateAccountInfo comes last because it writes to progress views found in
     * initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fast_play_video_new, container, false);
        // onDestroyView sets the callback to null, so every newly created view gets a fresh one.
        onAnswerListener = new AnswerCallback(this);
        initView();
        initVideoView();
        addListener();
        loadVideoData(false);
        requestBehaviorsConfig();
        // The same listener is also added again on every successful question load, and removed in
        // onDestroyView.
        TaskManager.getInstance().addAccountChangeListener(this);
        showNewUserGuideDialog();
        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        //更新用户账户信息
        updateAccountInfo();
        Logger.log("setUserVisibleHint", ">>onCreateView ");
        return rootView;
    }

    /**
     * A new callback is created on each call, so each batch starts its ad insertion counters from
     * the beginning.
     */
    private void fetchDrawFeedAd() {
        DrawAdLoader.load(new DrawAdLoadCallback(this), getContext());
    }

    /**
     * Holds the fragment weakly, so a pending ad request does not keep a destroyed fragment in
     * memory. Ads are inserted into mVideoList one by one as each finishes rendering, at spaced
     * positions counted from startInsertPos.
     */
    static class DrawAdLoadCallback implements UnionDrawVideoAd.UnionDrawVideoAdListener {

        WeakReference<FastPlayVideoFragmentNew> fragmentRef;
        int insertStep = DrawAdLoader.getInitialStep();
        /**
         * First insertion offset, relative to startInsertPos. After each insert it moves forward
         * by 1 for the ad just added plus a fresh offset. Example with offsets of 3: the first ad
         * goes to index 1+3=4, then nextInsertPosition becomes 3+1+3=7, so the second ad goes to
         * index 8, with three videos between the two ads.
         */
        int nextInsertPosition = DrawAdLoader.getInsertOffset(insertStep);

        public DrawAdLoadCallback(FastPlayVideoFragmentNew fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onError(int code, String msg) {
            // Errors are only logged, and nothing is inserted.
            if (fragmentRef == null || fragmentRef.get() == null)
                return;
            Log.e("DrawVideoActivity", code + " : " + msg);
            Logger.log("fetchDrawFeedAd", "视频信息流广告加载失败,code :" + code + ", msg :" + msg);

        }


        /**
         * Callers have already checked that fragmentRef.get() is non-null. The ad is added only
         * when the target index is at most the list size; List.add at an index equal to the size
         * appends the ad to the end.
         */
        private void insertDrawAd(int insertPosition, UnionDrawVideoAd ad) {
            if (fragmentRef.get().mVideoList == null)
                return;

            // A target index past the end of the list drops this ad. The next ad still uses a
            // later offset.
            if (fragmentRef.get().startInsertPos + insertPosition > fragmentRef.get().mVideoList.size()) {

            } else {
                Logger.log("fetchDrawFeedAd", "insertPosition:" + (fragmentRef.get().startInsertPos + insertPosition));
                fragmentRef.get().mVideoList.add(
                        fragmentRef.get().startInsertPos + insertPosition,
                        new VideoItemEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, ad));
            }

        }

        /**
         * Clears the loading flags, then attaches a listener to each ad. Nothing enters the list
         * here; an ad is inserted only when its render succeeds.
         */
        @Override
        public void onLoad(List<UnionDrawVideoAd> list) {

            if (fragmentRef == null || fragmentRef.get() == null)
                return;

            FastPlayVideoFragmentNew fragment = fragmentRef.get();
            // Clears isLoading and isLoadingMore, so further scrolling can start another list
            // load.
            fragment.handleStatus(false);
            Logger.log("fetchDrawFeedAd", " list.size=" + list.size());
            if (list == null || list.isEmpty()) {
                Logger.log("fetchDrawFeedAd", " ad is null!");
            } else {
                for (int i = 0; i < list.size(); i++) {
                    final UnionDrawVideoAd ad = list.get(i);
                    ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
                        @Override
                        public void onAdClick(View view, int type) {

                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (fragmentRef.get() == null)
                                return;
                            Logger.log("fetchDrawFeedAd", "onRenderSuccess  ");

                            // Every successful render uses the shared nextInsertPosition and then
                            // advances it, so ads fill successive slots in the order their renders
                            // finish, not in the order they appear in the list.
                            insertDrawAd(nextInsertPosition, ad);
                            nextInsertPosition += 1 + DrawAdLoader.getInsertOffset(insertStep);

                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }
                    });
                }
            }

        }
    }


    /**
     * Must run after initVideoView, because it uses mNetwrokErrorLayout and mLayoutManager.
     */
    private void addListener() {
        mNetwrokErrorLayout.setRefreshListener(new NoNetFrameLayout.RefreshListener() {

            // Retrying from the network error view reloads the list from scratch, not as a
            // load-more.
            @Override
            public void onRefresh() {
                loadVideoData(false);

            }
        });



        // Connects paging to playback. Selecting a video page restarts the shared player and
        // fetches a new question, selecting an ad page stops video and renders the ad, and nearing
        // the end of the list loads more pages.
        onViewPagerListener = new ViewPagerListener() {

            @Override
            public void onPageRelease(boolean isNext, int position) {


                Log.e(TAG, " 释放位置:" + position + " 下一页:" + isNext + " mCurrentSelectedPosition " + mCurrentSelectedPosition);
                if (mVideoList == null || mVideoList.size() == 0 || position >= mVideoList.size()) {
                    return;
                }
                // Positions outside the current list are ignored. Because onPageSelected returns
                // early when the selected position equals mCurrentSelectedPosition, releasing page
                // p and then landing on p again skips the play and load steps below.
                mCurrentSelectedPosition = position;
                completionNum=0;
            }

            @Override
            public void onPageIdle() {

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Logger.log(TAG, " 选中位置:" + position + "  是否是滑动到底部:" + isBottom + " mCurrentSelectedPosition " + mCurrentSelectedPosition + " mLastPosition " + mLastPosition + " isSubmit " + isSubmit);
                // Runs before the repeat check, so the timing state is reset on every real
                // position change, even when the rest of the method returns early.
                if (mLastPosition == -1 || (mLastPosition != position)) {
                    isSubmit = false;
                    mLastPosition=position;
                    startPlayTime = System.currentTimeMillis();
                }

                Logger.log(TAG, " 选中位置:" + position + " mLastPosition " + mLastPosition + " isSubmit " + isSubmit);

                // This page has already been handled, so there is nothing more to do.
                if (mCurrentSelectedPosition == position) {
                    return;
                }

                if (mVideoList == null || mVideoList.size() == 0){
                    return;
                }
                completionNum=0;
                //视频播放
                if (mVideoList.get(position).type == VideoAdEntity.SHORT_VIDEO_TYPE) {

                    // Video pages restart the single player in video_layout through playVideo,
                    // rather than a player inside the page item. Ad pages release every Jzvd
                    // player and render the ad instead.
                    playVideo(0);
                    changeBottomTopLayoutVisibility(true);
                } else if (mVideoList.get(position).type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                    //视频广告
                    Jzvd.releaseAllVideos();

                   if( mVideoList.get(position).ads!=null) {
                       mVideoList.get(position).ads.render();
                   }
                    changeBottomTopLayoutVisibility(false);

                }

                // May start a load-more when the last visible item is within three of the end.
                prestrainLoad();

                // A load from reaching the bottom is skipped when prestrainLoad has just set
                // isLoadingMore, so the two checks never start two requests.
                if (isBottom) {
                    if (!isLoadingMore) {
                        loadVideoData(true);
                    }
                }


                // Recorded only after the page has been handled, so the early return above catches
                // repeat selections.
                mCurrentSelectedPosition = position;
                selectPosition = position;

                // Video entries carry a videoEntity and fetch a new question. Ad entries are built
                // with a null videoEntity, so selecting them does not call loadData.
                if (mVideoList.get(position).videoEntity != null) {
                    loadData("0", "0");
                }
            }
        };
        mLayoutManager.setOnViewPagerListener(onViewPagerListener);
    }
    private ViewPagerListener onViewPagerListener;

    private void changeBottomTopLayoutVisibility(boolean isVisibility) {


    }

    /**
     * The load triggers when the last visible index is at least itemCount minus 3. With 20 items,
     * index 17 triggers a load and index 16 does not.
     */
    private void prestrainLoad() {
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();
        Logger.log("VideoFeed", "isLoadMore: " + (lastVisibleItem >= totalItemCount - 5) + "isLoadingMore:" + isLoadingMore);
        boolean isLoadMore = lastVisibleItem >= totalItemCount - 3;
        if (isLoadMore && !isLoadingMore) {


            // Set before the request, so page selections made while the request runs do not start
            // a second one; handleStatus(false) clears it.
            isLoadingMore = true;
            Logger.log("VideoFeed", "addOnScrollListener onLoadMore ");
            loadVideoData(true);

        }
    }




        /**
         * Creates the vertical layout manager whose page callbacks addListener attaches, plus the
         * empty lists that loads fill. Both must exist before addListener and loadVideoData run.
         */
        private void initVideoView() {
        mNetwrokErrorLayout = rootView.findViewById(R.id.network_error_layout);
        mLayoutManager = new ViewPagerLayoutManager(getActivity(), LinearLayoutManager.VERTICAL);
        mVideoList = new ArrayList<>();
        tempVideoAdList = new ArrayList<>();
        mLayoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Builds the page list. When offline (isNetworkAvailable also switches the 404 view) or while
     * a load is running, it returns at once. The error, parse-failure and success paths each call
     * handleStatus(false), which lets the next load proceed.
     */
    private void loadVideoData(final boolean isLoadMore) {
        if (!isNetworkAvailable() || isLoading) {
            // Offline with no load running: the flags are cleared so a later retry is not blocked.
            // While a load is running, the flags are left alone.
            if (!isLoading)
                handleStatus(false);
            return;
        }

        isLoading = true;
        // Ad positions are counted from the start of each new batch.
        insertPosition = 0;
        startInsertPos = 1;

        try{
            RetrofitHttpManager.post("http://api.example/game/get_video_source").execute(new SimpleCallBack() {
                @Override
                public void onError(ApiException e) {
                    handleStatus(false);

                }

                @Override
                public void onSuccess(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(final String result) {

                    doSuccess(isLoadMore, result);

                }


            });
        }catch (Exception e){
            handleStatus(false);
            Logger.log("VideoFeed","getSmallVideoList error:"+e.getMessage());
        }

    }

    /**
     * Expects JSON with code 1 and data.video_list. Each entry becomes a SHORT_VIDEO_TYPE page;
     * the first play URL is preloaded and a question is fetched. The batch is then appended, and
     * draw ads are requested when AppConfig.drawAdEnabled is set. Any other code, an empty list or
     * a parse error only clears the flags and leaves mVideoList as it was.
     */
    private void doSuccess(boolean isLoadMore, String result) {
        try {
            Logger.log("VideoFeed", " doSuccess isLoadMore:" + isLoadMore);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("code") == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray infoArray = data.optJSONArray("video_list");
                if (infoArray == null || infoArray.length() == 0) {
                    handleStatus(false);
                    return;
                }
                // A fresh load drops the old pages; a load-more keeps them and appends the new
                // batch.
                if (!isLoadMore) {
                    mVideoList.clear();

                }
                tempVideoAdList.clear();
                VideoItemEntity video;

                Type type = new TypeToken<ArrayList<VideoEntity>>() {}.getType();
                List<VideoEntity> videoList = GsonUtils.getGson().fromJson(infoArray.toString(),type);
                for (int i = 0 ; i < videoList.size() ; i ++){
                    VideoEntity videoEntity = videoList.get(i);
                    video =  new VideoItemEntity(videoEntity, VideoItemEntity.SHORT_VIDEO_TYPE);
                    tempVideoAdList.add(video);
                }

                // Index 0 exists here because an empty video_list returned above.
                VideoPreloader.getInstance().preload(tempVideoAdList.get(0).videoEntity.getPlay_url());
                loadData("0", "0");
                handleStatus(false);
                // The batch is appended before ads are requested, so ad insertion indexes already
                // count the new videos.
                handleDataList(isLoadMore);
                if (AppConfig.drawAdEnabled) {
                    fetchDrawFeedAd();
                }
            } else {
                handleStatus(false);
            }
        } catch (Exception e) {
            handleStatus(false);
            Logger.log("VideoFeed", "doSuccess error:" + e.getMessage());
        }
    }

    /**
     * handleDataList: on a fresh load the list is cleared again, isRefresh is cleared, and the
     * parsed batch is appended. Any exception is only logged, which leaves the list partly
     * updated.
     */
    private void handleDataList(boolean isLoadMore) {
        try {
            if (!isLoadMore) {
                mVideoList.clear();
            }
            if (isRefresh) {
                isRefresh = false;
            }
            mVideoList.addAll(tempVideoAdList);
            Logger.log("VideoFeed", "mVideoList.size:" + mVideoList.size());
        } catch (Exception e) {
            Logger.log("VideoFeed", "handleDataList error:" + e.getMessage());
        }
    }

    /**
     * Keeps both flags equal. Every call in this file passes false, which unblocks both
     * loadVideoData and prestrainLoad.
     */
    public void handleStatus(boolean status) {
        isLoading = status;
        isLoadingMore = isLoading;
    }

    /**
     * Besides returning connectivity, this shows the 404 view when offline and hides it when
     * online.
     */
    private boolean isNetworkAvailable() {
        boolean available = NetworkUtils.isNetworkAvailable(getActivity());
        if (!available) {

            mNetwrokErrorLayout.set404Visiable(true);
        } else {
            mNetwrokErrorLayout.set404Visiable(false);
        }
        return available;
    }

    /**
     * fromPosition is only logged. All Jzvd players are released first, then the player in
     * video_layout is started. The method returns silently when the activity is gone or the view
     * is not a VideoPlayer.
     */
    private void playVideo(int fromPosition) {


        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            // A failing release is ignored, so starting playback is still attempted.
            Jzvd.releaseAllVideos();
        } catch (Exception e) {
        }
        FrameLayout frameLayout = rootView.findViewById(R.id.video_layout);
        if (frameLayout == null) {
            return;
        }
        if (frameLayout instanceof VideoPlayer) {
            videoView = (VideoPlayer) frameLayout;
            Logger.log(TAG, "playVideo:" + fromPosition);
                   playTime = System.currentTimeMillis();
           videoView.startVideo();
        }
    }


    /**
     * 释放当前视频
     */
    private void releaseVideo(int fromPosition) {

        // Releases every Jzvd player, but only when video_layout is a VideoPlayer. Exceptions are
        // swallowed, so this can be called from any lifecycle state where the activity is still
        // alive.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {

            FrameLayout frameLayout = rootView.findViewById(R.id.video_layout);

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
     * Shows the guide dialog at most once per install: the preference is set to false before the
     * dialog is posted. Nothing is shown when AppConfig.auditMode is 1. Posting to the decor view
     * runs the dialog on a later main-thread turn.
     */
    private void showNewUserGuideDialog() {
        //首次进入显示引导
        if (SharedPrefs.getBoolean("file_user_data", "is_first_enter_home", true) && AppConfig.auditMode != 1) {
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
     * Finds the views kept in fields, sets up the coin animation, the reward and progress click
     * handlers and a timed panel collapse, and then applies the barrage state.
     */
    private void initView() {

        lottie_coin = rootView.findViewById(R.id.lottie_coin);
        // This listener only runs when the coin animation ends, after initView has finished, so
        // cash_view, which is assigned further down, is set by then. setRedViewAnim starts the
        // animation.
        lottie_coin.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the coin, shakes the cash area and refreshes the coin count.
                lottie_coin.setVisibility(View.GONE);
                Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                cash_view.startAnimation(shakeAnimation);
                updateCoin();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        layout_net_empty = rootView.findViewById(R.id.layout_net_empty);
        tv_end_text = rootView.findViewById(R.id.tv_end_text);
        cash_view = rootView.findViewById(R.id.cash_view);
        layout_container = rootView.findViewById(R.id.layout_container);


        mTitleView = rootView.findViewById(R.id.title_view_top);
        tvPairdCount = rootView.findViewById(R.id.tv_paird_count);


        barrageView = (BarrageView) rootView.findViewById(R.id.barrage_view);


        tv_guess_tips = (TextView) rootView.findViewById(R.id.tv_guess_tips);

        liandui_img = rootView.findViewById(R.id.liandui_img);

        liandui_view = rootView.findViewById(R.id.liandui_view);

        pairdIncome = rootView.findViewById(R.id.paird_income);

        liandui_num = rootView.findViewById(R.id.liandui_num);
        income_tv = (TextView) rootView.findViewById(R.id.income_tv);

        reward_view = rootView.findViewById(R.id.reward_view);

        cash_tv = (TextView) rootView.findViewById(R.id.cash_tv);

        videoPlayer =  rootView.findViewById(R.id.video_layout);
        tvTitle = rootView.findViewById(R.id.tv_title);
        item1 = rootView.findViewById(R.id.item1);
        item2 = rootView.findViewById(R.id.item2);
        img_guide_item_1 = rootView.findViewById(R.id.img_guide_item_1);
        img_guide_item_2 = rootView.findViewById(R.id.img_guide_item_2);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);


        // hideMarket writes to liandui_view and reward_view, so it must stay after those two
        // fields are assigned above.
        hideMarket();

        img_guide_item = rootView.findViewById(R.id.img_guide_item);
        day_reward_view = rootView.findViewById(R.id.day_reward_view);
        tv_lottery = (TextView) rootView.findViewById(R.id.tv_lottery);
        day_reward_img_anim = rootView.findViewById(R.id.day_reward_img_anim);


        //进度条
        checkboxIcon = (ImageView) rootView.findViewById(R.id.checkbox_icon);
        red_view = (RelativeLayout) rootView.findViewById(R.id.red_view);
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
        progress_bottom = rootView.findViewById(R.id.progress_bottom);
        circleProgress = (SectorProgressView) rootView.findViewById(R.id.circleProgress);



        // Rate-limited per view id, and does nothing when AppConfig.auditMode is 1. Logged-out
        // users get the login dialog from DialogHelper. Otherwise the guide is hidden, the click
        // is tracked and getLuckData opens the lucky-list dialog.
        day_reward_view.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (RateLimiter.isDuplicate(v.getId()))
                    return;




                if (AppConfig.auditMode == 1) {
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

        // Collapses the progress panel five seconds after the view is built. The Handler is
        // created on the thread running initView, which is the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
            }
        }, 5000);
        // When the current question allows a draw (can_luck equals 1), the click is tracked, a
        // flag is stored and the panel collapses after 500 ms; otherwise it collapses at once.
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

        // Toggles the progress panel. The red background moves between layout_guide_red and
        // red_view, and collapsing also plays the slide from setUserPopAnim.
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


    }

    private RelativeLayout progress_left, progress_red, layout_guide_red, red_view;

    private ProgressBar progress_bar_cg;
    private TextView tvPairdCount;
    private TextView tv_progress, tv_progress_all;
    private ImageView  checkboxIcon;
    private VideoPlayer videoPlayer;

    private LottieAnimationView red_cg_anim;
    private LottieAnimationView img_boom;



    private RelativeLayout lay_barrage, cash_view;

    private View day_reward_view;
    private LottieAnimationView day_reward_img_anim;
    private ImageView img_icon;
    private TextView tv_info, tv_lottery;
    private SectorProgressView circleProgress;
    private LinearLayout progress_bottom;
    private View img_guide_item;


    /**
     * When AppConfig.auditMode is 1 the barrage views keep their layout state. Otherwise they are
     * shown and setUIAdapt applies the saved on or off choice.
     */
    private void initBarrageView() {
        if (AppConfig.auditMode == 1) {
            return;
        }
        barrageView.setVisibility(View.VISIBLE);

        checkboxIcon.setVisibility(View.VISIBLE);
        setUIAdapt();
    }

    public void setUserPopAnim() {

        // translationX is in pixels: the panel moves 350 px right and back to 0 over 800 ms.
        userTranslationX = ObjectAnimator.ofFloat(progress_left, "translationX", 0, 350, 0);
        userTranslationX.setDuration(800);
        userTranslationX.start();
    }

    public void startBarrage() {
        if (barrageView != null) {
            barrageView.startBarrage();
        }
    }

    /**
     * A non-empty list replaces the barrage messages, while an empty or null list keeps the old
     * ones but stops the barrage and hides it. When the stored preference is off, the barrage is
     * hidden whatever the list holds.
     */
    public void initBarrageData(List<QuestionEntity.DataBean.ScrollMsgListBean> msgListBeans) {
        boolean isBarrageShow = SharedPrefs.getBoolean("file_user_data", "key_barrage_status", true);
        if (msgListBeans != null && msgListBeans.size() > 0) {
            barrageView.setMessages(msgListBeans);
        }
        if (isBarrageShow) {
            if (msgListBeans != null && msgListBeans.size() > 0) {
                // Starts the barrage only if it is not already running, so a new question does not
                // restart a live barrage.
                if (!barrageView.isRunning()) {
                    barrageView.startBarrage();
                }
                barrageView.setVisibility(View.VISIBLE);
            } else {
                barrageView.stopBarrage();
                barrageView.setVisibility(View.INVISIBLE);
            }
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

    /**
     * The key_barrage_status preference defaults to true (on). The icon shows the stored state,
     * and each click flips the barrage, the icon and the preference together.
     */
    private void setUIAdapt() {
        if (SharedPrefs.getBoolean("file_user_data", "key_barrage_status", true)) {
            checkboxIcon.setBackgroundResource(R.drawable.open_barrage);
        } else {
            checkboxIcon.setBackgroundResource(R.drawable.close_barrage);
        }
        checkboxIcon.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Repeated taps within the RateLimiter window are ignored, so one click cannot
                // toggle twice.
                if (RateLimiter.isDuplicate())
                    return;

                if (SharedPrefs.getBoolean("file_user_data", "key_barrage_status", true)) {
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
     * Fetches a question. Plain loads pass "0","0", and AnswerCallback.onCancelled passes "1" with
     * the current question id. The map is sent as JSON in business_data, AES-encrypted when
     * AppConfig.encryptEnabled is set. When offline, it only installs the retry click through
     * set404Visibility(true).
     */
    private void loadData(String isRelive, String question_id) {
        Logger.log("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            set404Visibility(true);
            return;
        }


        // Guides from the previous question are cleared before the request, so they never point at
        // stale answers.
        hideHandGuide();

        HashMap map = new HashMap<String, Object>();

        map.put("is_relive", isRelive);
        map.put("question_id", question_id);

        String bizData;

        Log.d("AesUtils", "question encrypt=" + "ConfigFromServer.is_encrypt" + AppConfig.encryptEnabled);

        if (AppConfig.encryptEnabled)
            bizData = AesUtils.encrypt(new Gson().toJson(map));
        else
            bizData = new Gson().toJson(map);

        RetrofitHttpManager.post("http://api.example/game/get_question").params("business_data", bizData).execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {
                Logger.logError(e);
                Logger.log(TAG, "onError question=e " + e);
                set404Visibility(true);

            }

            public void handleResponse(String result) {
                Logger.log(TAG, "question=" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On code 1 the question is stored first, because refreshUI,
                    // showWithdrawDialog, setBarrage and later answer submission all read
                    // questionEntity.
                    if (jsonObject.optInt("code") == 1) {
                        set404Visibility(false);
                        questionEntity = GsonUtils.getGson().fromJson(result, QuestionEntity.class);
                        // Starts the answer timer that submitAnswer uses for its answerTime
                        // values.
                        mAnswerTime = System.currentTimeMillis();
                        hideHandGuide();
                        // Completion counting starts over for the new question.
                        completionNum = 0;
                        startPlayTime = System.currentTimeMillis();
                        HashMap analysis = new HashMap<String, Object>();
                        analysis.put("musicId", questionEntity.getData().getMusic_id());
                        //答题统计事件 (1:播放开始)
                        EventTracker.track("b_answer_show", analysis);
                        //播放开始统计
                        AnswerSubmitter.recordQuestionShow(questionEntity.getData().getTotal_game_count(),questionEntity.getData().getQuestion_id(),questionEntity.getData().getMusic_id());
                        HashMap analysisMap = new HashMap<String, Object>();
                        analysisMap.put("musicId", questionEntity.getData().getMusic_id());
                        EventTracker.track("b_start_play", analysisMap);

                        initBarrageData(questionEntity.getData().getScroll_msg_list());
                        game_level.setText("" + questionEntity.getData().getGame_level());
                        //初始化播放器
                        ImageLoader.loadImage((ImageView) videoPlayer.findViewById(R.id.poster),questionEntity.getData().getCover_url());

                        // The play URL goes through the application's proxy and plays as a looping
                        // source in the IJK player class.
                        String playUrl=BaseApplication.getProxy().getProxyUrl(questionEntity.getData().getSubject_info().getPlay_url());
                        LinkedHashMap map =new LinkedHashMap();

                        map.put("高清", playUrl);

                        JZDataSource jzDataSource =new JZDataSource(map,"");
                        jzDataSource.looping = true;

                        // The same player is set up again for each question and started right
                        // away.
                        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL,JZIjkMediaPlayer.class);
                        videoPlayer.startVideo();
                        refreshUI();
                        TaskManager.getInstance().addAccountChangeListener(FastPlayVideoFragmentNew.this);
                        showWithdrawDialog();

                        hideMarket();
                        setBarrage();
                        showPairdInfo(questionEntity.getData().getContinuous_win());

                        // The game level decides whether setAnswerData shows the hand guide.
                        setAnswerData(questionEntity.getData()
                                .getSubject_info(),questionEntity.getData().getGame_level());
                        //加载下一关的数据
                        VideoPreloader.getInstance().preload(questionEntity.getData().getNext_url());
                        // When force_video is 1, a forced dialog opens, and its result returns
                        // through onAnswerListener.
                        if (questionEntity.getData().getForce_video() == 1) {
                            DialogHelper.showForceAdRewardWithToast(questionEntity.getData().getQuestion_id(), questionEntity.getData().getForce_toast_msg(), false, onAnswerListener);
                        }

                    } else if (jsonObject.optInt("code") == -404) {
                        // Code -404 only refetches the behaviors config, and no question is shown.
                        // Other codes show the server message as a toast, or a fallback text when
                        // the message is empty.
                        requestBehaviorsConfig();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(jsonObject.optString("message")) ? "请重试" : jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Logger.logError(TAG, e);
                    Logger.log(TAG, "onError =e " + e);
                    // Parse or UI errors make the empty layout a retry button.
                    set404Visibility(true);
                }

            }

        });


    }

    /**
     * Builds the correct answer (wrong_status 0, wrong_mask 0) and the first wrong answer
     * (wrong_status 1, mask from the server), then shuffles them. If the result is [wrong, right],
     * item1 shows the wrong answer. Exceptions are logged, and the click handlers below are still
     * attached.
     */
    private void setAnswerData(QuestionEntity.DataBean.SubjectInfoBean answerData, int level) {
        try {
            answerListBeanList.clear();
            AnswerModule rightAnswer = new AnswerModule();
            rightAnswer.setAnswer_id(answerData.get_id());
            rightAnswer.setAnswer_name(answerData.getSubject_name()+"");
            rightAnswer.setWrong_status(0);
            rightAnswer.setWrong_mask(0);
            rightAnswer.setItem_select(false);
            answerListBeanList.add(rightAnswer);

            AnswerModule wrongAnswer = new AnswerModule();
            wrongAnswer.setAnswer_id(answerData.getError_answer().get(0).getAnswer_id());
            wrongAnswer.setAnswer_name(answerData.getError_answer().get(0).getAnswer_name());
            wrongAnswer.setWrong_status(1);
            wrongAnswer.setWrong_mask(answerData.getError_answer().get(0).getWrong_mask());
            wrongAnswer.setItem_select(false);
            answerListBeanList.add(wrongAnswer);
            Collections.shuffle(answerListBeanList);

            item1.setAnswer(answerListBeanList.get(0));
            item2.setAnswer(answerListBeanList.get(1));
            // The question text is HTML and is rendered with the custom HtmlTagHandler.
            tvTitle.setText(TextSpanHelper.fromHtml(answerData.getQuestion(), new HtmlTagHandler()));
            // The hand guide is shown only at game level 0.
            if (level == 0) {
                setHandGuide(answerData);
            }
        } catch (Exception e) {
            Logger.log(TAG, " isetHandGuide Exception " + e.getMessage());
        }


        // The handler is replaced on every question load. Logged-out users get the login dialog,
        // and an entry with wrong_mask 1 ignores taps. Otherwise the answer id reported by the
        // item is submitted, this item's guide is removed and the tap pulse plays.
        item1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TaskManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                    return;
                }
                if (answerListBeanList.get(0).getWrong_mask() == 1) {
                    return;
                }
                submitAnswer(item1.getSelectAnswerId());
                removeHandGuide(img_guide_item_1);
                setAnim1(item1);

            }
        });

        item2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TaskManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(getActivity());
                    return;
                }
                if (answerListBeanList.get(1).getWrong_mask() == 1) {
                    return;
                }
                submitAnswer(item2.getSelectAnswerId());
                removeHandGuide(img_guide_item_2);
                setAnim2(item2);

            }
        });

    }

    /**
     * Scales the tapped item 0.8 to 1.1 to 1.0 over 200 ms. Cancelling the previous set first
     * makes rapid taps restart the pulse rather than stack.
     */
    private void setAnim1(View view) {
        if (anim1 != null)
            anim1.cancel();
        anim1 = new AnimatorSet();
        scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.1f, 1.0f);
        scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.1f, 1.0f);
        anim1.setDuration(200);
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.play(scaleX).with(scaleY);
        anim1.start();
    }

    private void setAnim2(View view) {
        if (anim2 != null)
            anim2.cancel();
        anim2 = new AnimatorSet();
        scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.1f, 1.0f);
        scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.1f, 1.0f);
        anim2.setDuration(200);
        anim2.setInterpolator(new DecelerateInterpolator());
        anim2.play(scaleX).with(scaleY);
        anim2.start();
    }

    public void showHandGuide(View guideView) {
        guideView.setVisibility(View.VISIBLE);
        // One guide pulses at a time: the set of the guide shown before is cancelled, not added to.
        if (handGuideAnim != null)
            handGuideAnim.cancel();
        handGuideAnim = new AnimatorSet();
        handGuideView = guideView;
        // Scale goes 1 to 1.15 and back, repeating forever. AnimatorSet.setDuration applies 500 ms
        // to each child, so one pulse cycle lasts 500 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(guideView, "scaleX", 1f, 1.15f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(guideView, "scaleY", 1f, 1.15f, 1.0f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        handGuideAnim.setDuration(500);
        handGuideAnim.setInterpolator(new DecelerateInterpolator());
        handGuideAnim.play(scaleX).with(scaleY);
        // Brought to the front so the pulsing guide draws above the answer items.
        guideView.bringToFront();
        handGuideAnim.start();
    }

    /**
     * Acts only on a visible guide. The shared pulse is cancelled only when it belongs to this
     * view, so removing the other guide leaves the live pulse running. Each removal stores false
     * under key_second_use_step.
     */
    private void removeHandGuide(View imgHandGuide) {
        if (imgHandGuide.getVisibility() == View.VISIBLE) {
            imgHandGuide.clearAnimation();
            if (imgHandGuide == handGuideView)
                handGuideAnim.cancel();
            imgHandGuide.setVisibility(View.GONE);
            SharedPrefs.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }

    /**
     * Compares the correct subject name with each item's name. The guide appears over whichever
     * item holds the correct answer, unless that item is already selected, and the other guide is
     * removed. Example: with the correct answer shuffled into item2, img_guide_item_2 pulses and
     * img_guide_item_1 goes away.
     */
    public void setHandGuide(QuestionEntity.DataBean.SubjectInfoBean answerData) {
        if (answerData.getSubject_name().equals(item1.getItemName()) && !item1.isSelected()) {
            showHandGuide(img_guide_item_1);
        } else {
            removeHandGuide(img_guide_item_1);
        }
        if (answerData.getSubject_name().equals(item2.getItemName()) && !item2.isSelected()) {
            showHandGuide(img_guide_item_2);

        } else {
            removeHandGuide(img_guide_item_2);

        }

    }

    /**
     * Removes both guides; removeHandGuide ignores any guide that is already hidden.
     */
    public void hideHandGuide() {
        removeHandGuide(img_guide_item_1);
        removeHandGuide(img_guide_item_2);

    }


    /**
     * num is the server's win streak and must be a decimal integer string, since parseInt throws
     * otherwise. Empty becomes 0, which hides the streak view. Nothing happens when
     * AppConfig.auditMode is 1.
     */
    public void showPairdInfo(String num) {
        if (AppConfig.auditMode == 1) {
            return;
        }
        if (!TextUtils.isEmpty(num)) {
            setNums(Integer.parseInt(num), liandui_num);
        } else {
            setNums(0, liandui_num);
        }


    }

    /**
     * Streaks below 5 hide the view. The tiers are 5 to 14 for 10%, 15 to 29 for 20%, 30 to 49 for
     * 30% and 50 or more for 50%. The digits are drawn as images: 27 becomes numImgs[2] then
     * numImgs[7], and 345 becomes 3, 4, 5. The hundreds branch covers values up to 999, because
     * num / 100 must index numImgs.
     */
    public void setNums(int num, LinearLayout linearLayout) {
        Logger.log(TAG, ">>setNums num " + num);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A negative 10 px margin makes each digit after the first overlap the one before it; the
        // first digit uses default params.
        params.leftMargin = -10;
        if (num < 5) {
            liandui_view.setVisibility(View.GONE);
            return;
        } else {
            liandui_view.setVisibility(View.VISIBLE);
            if (num >= 5 && num < 15) {
                liandui_img.setBackgroundResource(R.drawable.liandui_one);
                income_tv.setText("10%");
            } else if (num >= 15 && num < 30) {
                liandui_img.setBackgroundResource(R.drawable.liandui_two);
                income_tv.setText("20%");
            } else if (num >= 30 && num < 50) {
                liandui_img.setBackgroundResource(R.drawable.liandui_three);
                income_tv.setText("30%");
            } else {
                liandui_img.setBackgroundResource(R.drawable.liandui_four);
                income_tv.setText("50%");
            }
        }


        // Old digits are removed so a shorter number does not leave trailing images.
        linearLayout.removeAllViews();


        if (num < 10) {
            ImageView digit = new ImageView(getContext());
            digit.setBackgroundResource(numImgs[num]);
            linearLayout.addView(digit);
        } else if (num < 100) {
            ImageView tens = new ImageView(getContext());
            tens.setBackgroundResource(numImgs[num / 10]);
            ImageView ones = new ImageView(getContext());
            ones.setBackgroundResource(numImgs[num % 10]);
            linearLayout.addView(tens);
            linearLayout.addView(ones, params);
        } else {

            ImageView hundreds = new ImageView(getContext());
            hundreds.setBackgroundResource(numImgs[num / 100]);
            ImageView tens = new ImageView(getContext());
            tens.setBackgroundResource(numImgs[num / 10 % 10]);
            ImageView ones = new ImageView(getContext());
            ones.setBackgroundResource(numImgs[num % 10]);
            linearLayout.addView(hundreds);
            linearLayout.addView(tens, params);
            linearLayout.addView(ones, params);
        }
    }

    /**
     * Runs at creation and when the question request returns -404. On code 1 it stores end_text
     * and questionnaire in AppConfig and calls refreshUI; errors and bad JSON are ignored.
     */
    private void requestBehaviorsConfig() {
        RetrofitHttpManager.post("http://api.example/behaviors/config").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int responseCode = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (responseCode == 1) {
                        AppConfig.endText = data.optString("end_text");
                        AppConfig.questionnaireArray = data.optJSONArray("questionnaire");
                        refreshUI();
                    }

                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Shown only when the fragment is visible to the user, show_novice_extract is 1, the
     * first-time flag is still set and AppConfig.auditMode is not 1. The flag is cleared before
     * the dialog opens, so it appears once.
     */
    private void showWithdrawDialog() {
        if (!getUserVisibleHint()){
            return;
        }
        if (questionEntity != null && questionEntity.getData().getShow_novice_extract() == 1 && SharedPrefs.getBoolean("file_user_data", "is_first_enter_show", true) && AppConfig.auditMode != 1) {
            SharedPrefs.putBoolean("file_user_data", "is_first_enter_show", false);
            DialogHelper.showNewWithdrawGuideDialog(getActivity());
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause ");
        try {
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            Logger.log(TAG,"JZVideoPlayer.goOnPlayOnPause() error:"+e.getMessage());
        }
          if (isShowBgMusic) {
            MediaPlayerManager.getMainInstance().pause();
        }


        releaseVideo(0);
        stopBarrage();
    }





    @Override
    public void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint() );

    }

    /**
     * Also unregisters from EventBus, as onDestroyView does.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log(TAG, "onDestroy ");
        EventBus.getDefault().unregister(this);

    }

    /**
     * Only code 1 events are added to the barrage, and only once the barrage view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent barrageCashMessageEvent) {

        if (barrageCashMessageEvent.code == 1) {
            if (barrageView != null) {
                barrageView.addMessage(barrageCashMessageEvent);
            }
        }

    }

    /**
     * A non-empty AppConfig.endText is shown as HTML, and the rest is skipped. Otherwise a loaded
     * question is required. An icon status of 0 stops the day reward Lottie at frame 0. Any other
     * status loops it and, once per install, starts an endless pulse on img_guide_item; that local
     * AnimatorSet is not kept and never cancelled in this file.
     */
    private void refreshUI() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            tv_end_text.setVisibility(View.VISIBLE);
            tv_end_text.setText(Html.fromHtml(AppConfig.endText));
        } else {
            if (questionEntity == null) {
                return;
            }
            addItemHandGuide();

            hideHandGuide();


            //红包信息
            if (questionEntity.getData().getDay_icon() != null) {
                // Day icon text and animation update only when the response includes a day icon.
                tv_lottery.setText(questionEntity.getData().getDay_icon().getBottom_desc());
                if (questionEntity.getData().getDay_icon().getIcon_status() == 0) {
                    day_reward_img_anim.setVisibility(View.VISIBLE);
                    day_reward_img_anim.cancelAnimation();
                    day_reward_img_anim.setProgress(0.0f);
                } else {

                    //是否显示新手引导
                    if (SharedPrefs.getBoolean("file_answer_data", "key_show_lottie_guide", true)) {
                        img_guide_item.setVisibility(View.VISIBLE);

                        AnimatorSet handGuideAnim = new AnimatorSet();
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_guide_item, "scaleX", 1f, 1.15f, 1.0f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_guide_item, "scaleY", 1f, 1.15f, 1.0f);
                        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                        handGuideAnim.setDuration(500);
                        handGuideAnim.setInterpolator(new DecelerateInterpolator());
                        handGuideAnim.play(scaleX).with(scaleY);
                        handGuideAnim.start();

                        SharedPrefs.putBoolean("file_answer_data", "key_show_lottie_guide", false);
                    }

                    day_reward_img_anim.setVisibility(View.VISIBLE);
                    day_reward_img_anim.setRepeatCount(ValueAnimator.INFINITE);
                    day_reward_img_anim.playAnimation();

                }
            }


        }

    }


    /**
     * Any account change reloads the page list from scratch.
     */
    @Override
    public void accountStateChange() {
        Logger.log(TAG, "accountStateChange");
        loadVideoData(false);
    }

    /**
     * When progressStatus is 1 the progress is shown as complete: the bar is full at 100 of 100,
     * the count text shows progressCount and the panel opens. Otherwise the tip text highlights
     * the coin count and the withdraw word at 14 dp, and the bar runs from 0 to progressTotal. In
     * both cases the circle shows progressCurrent * 100 / progressTotal with integer division, so
     * 3 of 8 gives 37.
     */
    @Override
    public void updateAccountInfo() {
        Logger.log(TAG, "updateAccountInfo");
        updateCoin();

        if (TaskManager.getInstance().progressStatus == 1) {
            red_cg_anim.setVisibility(View.VISIBLE);
            progress_red.setVisibility(View.GONE);
            progress_bottom.setVisibility(View.GONE);

            // Tracks the click, sets the flag and toggles the progress panel, with the same
            // background swap as the red_view handler.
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
            tv_progress_all.setText("/" + TaskManager.getInstance().progressTotal);
            tv_progress.setText("" + TaskManager.getInstance().progressCount);
            tv_guess_tips.setText(getResources().getString(R.string.tips_song_2));
            circleProgress.setProgress(TaskManager.getInstance().progressCurrent * 100 / TaskManager.getInstance().progressTotal);

        } else {
            red_cg_anim.setVisibility(View.GONE);
            progress_red.setVisibility(View.VISIBLE);
            progress_bottom.setVisibility(View.VISIBLE);


            ArrayList<SpanTextBuilder.HighlightSpan> highlights =null ;
            try {
                 String content = String.format(getResources().getString(R.string.tips_song), TaskManager.getInstance().coinCount + "", "提现");

                highlights = new ArrayList<SpanTextBuilder.HighlightSpan>();
                highlights.add(new SpanTextBuilder.HighlightSpan(TaskManager.getInstance().coinCount + "", DensityUtil.dp2px(getContext(), 14f), Color.parseColor("#F8542F"), true));
                highlights.add(new SpanTextBuilder.HighlightSpan("提现", DensityUtil.dp2px(getContext(), 14f), Color.parseColor("#F8542F"), true));
                tv_guess_tips.setText(SpanTextBuilder.build(getContext(), content, highlights));

                progress_bar_cg.setMax(TaskManager.getInstance().progressTotal);
                progress_bar_cg.setProgress(TaskManager.getInstance().progressCurrent);
                tv_progress_all.setText("/" + TaskManager.getInstance().progressTotal);
                tv_progress.setText("" + TaskManager.getInstance().progressCurrent);
                circleProgress.setProgress(TaskManager.getInstance().progressCurrent * 100 / TaskManager.getInstance().progressTotal);

            } catch (Exception e) {

            }

        }

    }


    /**
     * Does nothing without a question, inside the RateLimiter window or while a request is in
     * flight. local_used_time is the number of seconds since the stored local_used_time stamp.
     * agreement_time is the stored agreement_time minus that same stamp, also in seconds. Example:
     * stamp T, now T+125400 ms and agreement T+30000 ms send 125 and 30. With no stored stamp,
     * both are 0.
     */
    private void submitAnswer(String answerId) {

        Logger.log(TAG, "submitAnswer onAnswerItemClick ");
        if (questionEntity == null || RateLimiter.isDuplicate() || submitting.get()) {

            return;
        }

        long local_used_time = 0;
        long agreement_time = 0;
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
        long savedUsedTime = sharedPreferencesHelper.getLong("local_used_time", 0);
        if (savedUsedTime > 0) {
            long savedAgreementTime = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0);
            local_used_time = System.currentTimeMillis() - savedUsedTime;
            if (savedAgreementTime > 0) {
                agreement_time = savedAgreementTime - savedUsedTime;
            }
        }
        local_used_time = local_used_time / 1000;
        Logger.log(TAG, "loadData  local_used_time>>" + local_used_time);

        agreement_time = agreement_time / 1000;
        Logger.log(TAG, "loadData  agreement_time>>" + agreement_time);

        HashMap map = new HashMap<String, Object>();
        map.put("question_id", "" + questionEntity.getData().getQuestion_id());
        // An answer id that fails StringChecker.isValid is replaced by the correct answer's id.
        if (StringChecker.isValid(answerId))
            map.put("answer_id", "" + answerId);
        else
            map.put("answer_id", "" + questionEntity.getData().getSubject_info().get_id());
        map.put("local_used_time", "" + local_used_time);
        map.put("agreement_time", "" + agreement_time);

        Logger.log(TAG, "question_id=" + questionEntity.getData().getQuestion_id() + "video=" + answerId);

        {
            // The flag is set and coin updates are paused before the request. The AnswerCallback
            // methods turn coin updates back on.
            submitting.set(true);
            mTitleView.setCanUpdateCoin(false);
            String bizData;
            if (AppConfig.encryptEnabled)
                bizData = AesUtils.encrypt(new Gson().toJson(map));
            else
                bizData = new Gson().toJson(map);

            Log.d("AesUtils", "submit encrypt=" + "ConfigFromServer.is_encrypt" + AppConfig.encryptEnabled);

            RetrofitHttpManager.post("http://api.example/game/submit_answer").params("business_data", bizData).execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object o) {
                    handleResponse((String) o);
                }

                @Override
                public void onError(ApiException e) {


                    // On a network error the flag is cleared so the user can answer again. Coin
                    // updates stay paused until a dialog callback turns them back on.
                    submitting.set(false);
                    DialogHelper.showAnswerExceptionDialog(getActivity(), "网络异常", onAnswerListener);
                }

                public void handleResponse(String result) {

                    if (isShowGuideDialog) {
                        isShowGuideDialog = false;
                    }

                    Logger.log(TAG, "submitAnswer=" + result);
                    // Cleared before parsing, so a malformed response cannot block later
                    // submissions.
                    submitting.set(false);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            AnswerEntity answerEntity = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), AnswerEntity.class);


                            // Day icon and level views update only when AppConfig.auditMode is not
                            // 1, using the same rules as refreshUI.
                            if (AppConfig.auditMode != 1) {

                                //红包信息
                                if (answerEntity.getDay_icon() != null) {
                                    tv_lottery.setText(answerEntity.getDay_icon().getBottom_desc());
                                    if (answerEntity.getDay_icon().getIcon_status() == 0) {
                                        day_reward_img_anim.setVisibility(View.VISIBLE);
                                        day_reward_img_anim.cancelAnimation();
                                        day_reward_img_anim.setProgress(0.0f);

                                    } else {

                                        //是否显示新手引导
                                        if (SharedPrefs.getBoolean("file_answer_data", "key_show_lottie_guide", true)) {
                                            // Shows the guide once per install; the preference is
                                            // written as false right after the pulse starts.
                                            img_guide_item.setVisibility(View.VISIBLE);


                                            AnimatorSet handGuideAnim = new AnimatorSet();
                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(img_guide_item, "scaleX", 1f, 1.15f, 1.0f);
                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(img_guide_item, "scaleY", 1f, 1.15f, 1.0f);
                                            scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                                            scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                                            handGuideAnim.setDuration(500);
                                            handGuideAnim.setInterpolator(new DecelerateInterpolator());
                                            handGuideAnim.play(scaleX).with(scaleY);
                                            handGuideAnim.start();


                                            SharedPrefs.putBoolean("file_answer_data", "key_show_lottie_guide", false);

                                        }
                                        day_reward_img_anim.setVisibility(View.VISIBLE);
                                        day_reward_img_anim.setRepeatCount(ValueAnimator.INFINITE);
                                        day_reward_img_anim.playAnimation();
                                    }
                                }
                                // Shows the level from the answer response; the entity's level is
                                // replaced with the asked question's level just below.
                                game_level.setText("" + answerEntity.getGame_level());
                            }


                            if (questionEntity != null) {
                                // The level and question id are taken from the current question,
                                // replacing the response values, so records and dialogs refer to
                                // the question that was asked.
                                answerEntity.setGame_level(questionEntity.getData().getGame_level());
                                answerEntity.setQuestion_id(questionEntity.getData().getQuestion_id());
                                if (AppConfig.auditMode == 1) {
                                    // When AppConfig.auditMode is 1, a right answer is recorded
                                    // and the market right dialog is shown, and a wrong one gets
                                    // the market error dialog.
                                    if (answerEntity.getIs_right() == 1) {
                                        String answerTime = "" + (System.currentTimeMillis() - mAnswerTime);
                                        AnswerSubmitter.recordAnswer(answerEntity.getGame_level(),answerEntity.getQuestion_id(),answerEntity.getMusic_id() ,answerTime);
                                        DialogHelper.showAnswerMarketRightDialog(getContext(), answerEntity, onAnswerListener);
                                    } else {
                                        DialogHelper.showAnswerMarketErrorDialog(getContext(), answerEntity, onAnswerListener);
                                    }
                                } else {
                                    // Right answer: plays a sound, refreshes user info and tracks
                                    // and records the time. Dialog type 3 opens the withdraw
                                    // dialog. Type 4 opens the questionnaire when the config array
                                    // is non-empty and key_question_flag is false, and the guide
                                    // withdraw dialog otherwise. Any other type updates the streak
                                    // and cash text, then opens the right dialog.
                                    if (answerEntity.getIs_right() == 1) {
                                        MediaPlayerManager.getMainInstance().playRawResource(getContext(), R.raw.right);
                                        TaskManager.getInstance().refreshUserInfo();

                                        HashMap analysis = new HashMap<String, Object>();
                                        String answerTime = "" + (System.currentTimeMillis() - mAnswerTime);
                                        analysis.put("answerTime", answerTime);
                                        analysis.put("musicId", answerEntity.getMusic_id());
                                        EventTracker.track("b_show_dialog_right", analysis);
                                        AnswerSubmitter.recordAnswer(answerEntity.getGame_level(),answerEntity.getQuestion_id(),answerEntity.getMusic_id(),answerTime);
                                        if (answerEntity.getDialog_info().getDialogType() == 3) {
                                            DialogHelper.showAnswerWithdrawDialog(getContext(), answerEntity, onAnswerListener);
                                        } else if (answerEntity.getDialog_info().getDialogType() == 4) {
                                            JSONArray surveyArray = AppConfig.questionnaireArray;
                                            boolean isShowSurvey = SharedPrefs.getBoolean("file_user_data", "key_question_flag", false);
                                            if (surveyArray != null && surveyArray.length() > 0 && !isShowSurvey) {
                                                DialogHelper.showQuestionnaireDialog(getContext(), answerEntity, onAnswerListener, surveyArray);
                                            } else {
                                                DialogHelper.showGuideWithdrawDialog(getContext(), answerEntity, onAnswerListener);
                                            }
                                        } else {
                                            //答案正确
                                            rightAnswerHandle(answerEntity);
                                            DialogHelper.showAnswerRightDialog(getActivity(), answerEntity, onAnswerListener, 1);
                                        }

                                    } else {

                                        // Wrong answer: tracks the time, plays the error sound,
                                        // hides the reward view and opens the error dialog with
                                        // the elapsed time.
                                        HashMap analysis = new HashMap<String, Object>();
                                        String answerTime = "" + (System.currentTimeMillis() - mAnswerTime);
                                        analysis.put("answerTime", answerTime);
                                        analysis.put("musicId", answerEntity.getMusic_id());
                                        EventTracker.track("b_show_dialog_error", analysis);
                                        MediaPlayerManager.getMainInstance().playRawResource(getContext(), R.raw.error);
                                        hideLayoutAnimation();
                                        DialogHelper.showAnswerErrorDialog(getActivity(), answerEntity, answerTime, onAnswerListener);
                                    }
                                }
                            }

                        } else {
                            // Non-1 codes open the exception dialog with the server message.
                            DialogHelper.showAnswerExceptionDialog(getActivity(), jsonObject.optString("message"), onAnswerListener);

                        }

                    } catch (Exception e) {
                        Logger.log(TAG, "submitAnswer error:" + e.getMessage());
                        DialogHelper.showAnswerExceptionDialog(getActivity(), "数据异常", onAnswerListener);

                    }

                }

            });

        }

    }

    //答题正确的处理
    private void rightAnswerHandle(AnswerEntity answerEntity) {


        // Called only for the default right-answer dialog type: it updates the streak digits and
        // the cash text from the dialog info.
        showPairdInfo(answerEntity.getContinuous_win());


        cash_tv.setText(answerEntity.getDialog_info().getStrMessageInfo());

    }




    /**
     * A code 6 event is handled as a playback completion. It counts as complete only when elapsed
     * time since startPlayTime reaches the player's duration. Example: duration 15000 and elapsed
     * 15200 tracks b_complete_play and points the guide at the correct answer; elapsed 9000 resets
     * the counter and hides the guides.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {


        if (messageEvent.messageCode == 6) {

            completionNum++;
            long playedTime = System.currentTimeMillis()-startPlayTime;
            Logger.log(TAG, "onMessageEvent completionNum " + completionNum+" isSubmit " +isSubmit +" startPlayTime "+startPlayTime +" playTime " +playedTime+" "+videoView.getDuration());
            // A duration of 0 means the player has not reported a length yet. The method returns
            // with the counter already raised.
            if (videoView.getDuration()==0) {
                return;
            }
            if (completionNum >= 1 && playedTime>=videoView.getDuration()) {
                HashMap analysis = new HashMap<String, Object>();
                // Tracking extras are added only when a question with a music id is loaded;
                // otherwise an empty map is sent.
                if (questionEntity!=null&&questionEntity.getData().getMusic_id()!=null) {
                    analysis.put("musicId", questionEntity.getData().getMusic_id());
                    analysis.put("game_level", ""+questionEntity.getData().getGame_level());
                    analysis.put("total_game_count", ""+questionEntity.getData().getTotal_game_count());
                }
                //播放完成统计点
                EventTracker.track("b_complete_play", analysis);

                setHandGuide(questionEntity.getData().getSubject_info());
            }else{
                completionNum = 0;
                hideHandGuide();
            }
        }


    }


    /**
     * Does nothing when AppConfig.auditMode is 1. true expands the panel and false collapses it,
     * each only when the panel's state differs, with the same background swap as the red_view
     * handler.
     */
    private void showProgress(boolean needShowRed) {
        if (AppConfig.auditMode == 1) {
            return;
        }
        if (needShowRed) {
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


    @Override
    public void onResume() {
        super.onResume();
        // The first resume does not call playVideo. Later resumes restart playback, because
        // onPause released it.
        if (!isFirstStart) {
            playVideo(0);
        }
        initImmersionBar();
        updateCoin();
        isFirstStart = false;

        // The barrage restarts only when a question has loaded and the stored preference is on.
        boolean isBarrageShow = SharedPrefs.getBoolean("file_user_data", "key_barrage_status", true);
        //设置弹幕状态
        if (questionEntity != null) {
            if (isBarrageShow) {
                startBarrage();
            }

        }
    }
    @Override
    public void initImmersionBar() {
        // The dark status bar font is applied only while the fragment is visible to the user.
        if (getUserVisibleHint()){
            ImmersionBarBuilder.with(this).statusBarDarkFont(true).init();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        onAnswerListener = null;
        TaskManager.getInstance().removeAccountChangeListener(this);
    }


    /**
     * Runs only when AppConfig.auditMode is 1. INVISIBLE keeps a view's layout space, while GONE
     * removes it from layout. It is called from initView and again on each question load.
     */
    private void hideMarket() {
        if (AppConfig.auditMode == 1) {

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
    }

    /**
     * Code 8 refreshes the lucky list only while its dialog is showing. Code 9 always fetches it,
     * which opens the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent personRefreshMessageEvent) {
        if (personRefreshMessageEvent.code == 8) {

            if (!DialogHelper.luckListDialog.isShowing()) return;

            getLuckData();
        } else if (personRefreshMessageEvent.code == 9) {


            getLuckData();
        }
    }

    /**
     * Code 1 loads the next question. Code 2 resets the day reward animation to frame 0 while its
     * view is visible, and does nothing when AppConfig.auditMode is 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent answerRefreshMessageEvent) {
        if (answerRefreshMessageEvent.code == 1) {

            loadData("0", "0");
        } else if (answerRefreshMessageEvent.code == 2) {
            if (AppConfig.auditMode == 1) {
                return;
            }
            if (day_reward_view!=null&&day_reward_view.getVisibility()==View.VISIBLE) {
                day_reward_img_anim.setVisibility(View.VISIBLE);
                day_reward_img_anim.setProgress(0.0f);
            }
        }
    }


    /**
     * ResponseCallback's own onSuccess receives the raw result before this method parses it into
     * LuckListEntry and opens the dialog. Parse errors are only logged.
     */
    private void getLuckData() {
        RetrofitHttpManager.post("http://api.example/reward/lucky_day_info").execute(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleResponse(String result) {
                super.onSuccess(result);
                Logger.log("getLuckData", result);
                try {
                    LuckListEntry luckListEntry = new Gson().fromJson(result, LuckListEntry.class);
                    DialogHelper.showLuckListDialog(getContext(), luckListEntry);
                } catch (Exception e) {
                    Logger.log("getLuckData", e.getMessage());
                }

            }

        });

    }

    /**
     * Needs a loaded questionEntity. It runs only when force_video_scroll_msg has text: it loads
     * the head image, shows the HTML message, plays a scale-in and scale-out and plays the boom
     * sound on the secondary player.
     */
    private void setBarrage() {
        if (AppConfig.auditMode == 1) {
            return;
        }
        if (questionEntity.getData().getForce_video_scroll_msg() != null && !TextUtils.isEmpty(questionEntity.getData().getForce_video_scroll_msg().getMsg())) {

            ImageLoader.loadImage(img_icon, questionEntity.getData().getForce_video_scroll_msg().getHead());
           tv_info.setText(Html.fromHtml(questionEntity.getData().getForce_video_scroll_msg().getMsg()));

            // The boom Lottie plays only on API levels above N; on older devices only the banner
            // animates.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){

                img_boom.setVisibility(View.VISIBLE);
                img_boom.setAnimation("boom.json");
                img_boom.setImageAssetsFolder("images_boom/");
                img_boom.playAnimation();
            }
            lay_barrage.setVisibility(View.VISIBLE);

            // The timeline fits 2300 ms: 500 ms scale-in, then 1300 ms wait, then 500 ms
            // scale-out. This hide runs just as the scale-out ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    img_boom.setVisibility(View.GONE);
                    lay_barrage.setVisibility(View.GONE);
                    img_boom.cancelAnimation();
                }
            }, 2300);


            lay_barrage.setVisibility(View.VISIBLE);
            // Scales around the view's center: the pivot is 0.5 of its own width and height.
            ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            lay_barrage.setAnimation(animation);
            animation.start();

            // Keeps the last frame after the animation ends, so the banner stays at full size
            // until the scale-out starts.
            animation.setFillAfter(true);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Waits 1300 ms after the scale-in ends, then shrinks the banner back to zero
                    // around its center.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(500);
                            lay_barrage.setAnimation(animation);
                            animation.start();

                            animation.setFillAfter(true);
                        }
                    }, 1300);


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            MediaPlayerManager.getSecondaryInstance().playRawResource(getActivity(), R.raw.boom_bg);
        }
    }

    private void addItemHandGuide() {

    }


    @Override
    public String getPageId() {
        return "p_answer";
    }


    /**
     * Receives answer dialog outcomes and holds the fragment weakly. Each method that acts first
     * checks that the fragment is still alive; the empty methods do nothing. Every acting method
     * calls loadData, which loads the next question or retries the current one.
     */
    static class AnswerCallback implements DialogHelper.AnswerDialogCallback {
        WeakReference<FastPlayVideoFragmentNew> answerFragmentRef;

        public AnswerCallback(FastPlayVideoFragmentNew fragment) {
            answerFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRewardSettled(AnswerEntity answerEntity, String message, String tips, int onBoxClose) {
        }

        @Override
        public void onRetryRequested() {


        }

        @Override
        public void onCancelled() {
            if (answerFragmentRef == null || answerFragmentRef.get() == null)
                return;
            Logger.log(TAG, "onWatchAd");
            //刷新答题状态
            if (answerFragmentRef.get().questionEntity==null){
                answerFragmentRef.get().loadData("0", "0");
            } else
                answerFragmentRef.get().loadData("1", "" + answerFragmentRef.get().questionEntity.getData().getQuestion_id());
            // Turns back on the coin updates that submitAnswer paused.
            answerFragmentRef.get().mTitleView.setCanUpdateCoin(true);
            answerFragmentRef.get().updateCoin();

        }

        @Override
        public void onSkipped() {
            if (answerFragmentRef == null || answerFragmentRef.get() == null)
                return;
            Logger.log(TAG, "onReward");
            //刷新答题情况
            answerFragmentRef.get().loadData("0", "0");
            //播放金币掉落声音
            MediaPlayerManager.getSecondaryInstance().playRawResource(answerFragmentRef.get().getActivity(), R.raw.coin_rounnd);
            answerFragmentRef.get().mTitleView.setCanUpdateCoin(true);
            // The red reward animation plays here only when AppConfig.redAnimEnabled is set;
            // onRewardGranted plays it every time.
            if (AppConfig.redAnimEnabled) {
                answerFragmentRef.get().setRedViewAnim();
            }
        }

        @Override
        public void onRewardGranted() {//此处为广告二次翻倍
            if (answerFragmentRef == null || answerFragmentRef.get() == null)
                return;
            Logger.log(TAG, "onRewardDouble");
            //刷新答题情况
            answerFragmentRef.get().loadData("0", "0");
            answerFragmentRef.get().mTitleView.setCanUpdateCoin(true);

            //播放金币掉落声音
            MediaPlayerManager.getSecondaryInstance().playRawResource(answerFragmentRef.get().getActivity(), R.raw.coin_rounnd);
            // Plays the red reward animation whatever AppConfig.redAnimEnabled is set to.
            answerFragmentRef.get().setRedViewAnim();
        }

        @Override
        public void onWalletRequested() {

        }

        @Override
        public void onResult(boolean isOk) {
            if (answerFragmentRef == null || answerFragmentRef.get() == null)
                return;
            Logger.log(TAG, "onJump");
            //刷新答题情况
            answerFragmentRef.get().loadData("0", "0");
            // Turns coin updates back on, then refreshes the coin display right away.
            answerFragmentRef.get().mTitleView.setCanUpdateCoin(true);
            answerFragmentRef.get().updateCoin();
        }

    }

    /**
     * Shows the reward view with its scale and alpha animation. When that ends, a sound plays and
     * the coin Lottie starts; initView's listener then hides the coin, shakes cash_view and
     * updates the coin. The reward view itself is hidden 1 s after the animation ends.
     */
    private void setRedViewAnim() {
        reward_view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alpha_redview);
        reward_view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {

                MediaPlayerManager.getMainInstance().playRawResource(getContext(), R.raw.red);
                lottie_coin.setVisibility(View.VISIBLE);
                lottie_coin.playAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reward_view.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
    }


}
