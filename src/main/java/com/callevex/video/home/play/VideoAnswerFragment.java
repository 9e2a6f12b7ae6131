/*
 * Shows a vertical, one-page-at-a-time feed of short videos loaded from a server, and splices in
 * draw-style video ads after each page arrives. loadVideoData posts the request, then doSuccess
 * parses "video_list" into tempVideoAdList, handleDataList appends those rows to mVideoList (the
 * list the adapter shows), and fetchDrawFeedAd starts an ad fetch whose FeedAdListener inserts
 * each rendered ad at startInsertPos plus a growing offset. Paging callbacks from
 * ViewPagerLayoutManager start or release playback, render ad rows and trigger load-more near the
 * end. isLoading and isLoadingMore stop overlapping requests and are cleared through handleStatus.
 */
package com.callevex.video.home.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.R;
import com.liquid.box.base.baseloader.VSwipeRefreshLayout;
import com.liquid.box.customview.NoNetFrameLayout;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.callevex.video.home.play.adapter.AnswerVideoAdapter;
import com.callevex.video.home.play.entity.VideoEntity;
import com.callevex.video.home.play.entity.VideoItemEntity;
import com.callevex.video.home.play.viewpager.ViewPagerLayoutManager;
import com.callevex.video.home.video.bean.VideoAdEntity;

import app.core.DrawAdLoader;
import app.core.ViewPagerListener;
import app.core.Logger;
import app.core.NetworkUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAnswerFragment extends BaseFragment {
    private static final String TAG = "VideoAnswerFragment";
    private RecyclerView videoRecyclerview;
    private View root;
    private AnswerVideoAdapter mVideoAdapter;
    private ViewPagerLayoutManager mLayoutManager;
    /**
     * True from the start of a request until handleStatus(false); while set, new loads return
     * early and touches on the list are swallowed.
     */
    private boolean isLoading;
    int insertPosition = 0;
    /**
     * Index that FeedAdListener adds its offsets to: 1 for a first page, so index 0 stays a video,
     * or the old list size for a load-more.
     */
    private int startInsertPos = 1;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by prestrainLoad and cleared only through handleStatus; it stops onPageSelected from
     * starting a second load-more.
     */
    private boolean isLoadingMore = false;
    /**
     * The same instance is handed to the adapter, so adding to or clearing it and then calling
     * notifyDataSetChanged updates the screen; it holds both video and ad rows.
     */
    private List<VideoItemEntity> mVideoList;
    /**
     * Holds only the rows parsed from the latest response; it is cleared on each successful parse
     * before refilling.
     */
    private List<VideoItemEntity> tempVideoAdList;

    private NoNetFrameLayout mNetwrokErrorLayout;
    /**
     * Set by pull-to-refresh and passed to the adapter once in handleDataList, then reset.
     */
    private boolean isRefresh;
    private VSwipeRefreshLayout mSwipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initVideoView must run first, because addListener and loadVideoData use the views,
        // layout manager and adapter that it creates.
        root = inflater.inflate(R.layout.video_answer_fragment, container, false);
        initVideoView();
        addListener();
        loadVideoData(false);
        return root;

    }

    @Override
    public String getPageId() {
        return "p_answer";
    }


    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        // VideoPlayer.startVideo reads this static flag, so while the page is hidden every player
        // refuses to start, whoever calls it.
        VideoPlayer.autoPlayEnabled = visible;
        Logger.log(TAG, " isVisible:" + visible);
        // The play or release runs 500 ms later on the main thread and acts on child 0, the first
        // attached item view.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    Logger.log(TAG, "setUserVisibleHint playVideo");
                    playVideo(0);
                } else {
                    releaseVideo(0);
                }
            }
        }, 500);

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "onResume playVideo");
        // If the page is not visible, autoPlayEnabled is false and the player ignores this call.
        playVideo(0);

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause");
        // releaseVideo ends in Jzvd.releaseAllVideos, so every player stops, not only child 0.
        releaseVideo(0);
    }

    /**
     * 拉取信息流广告
     */
    private void fetchDrawFeedAd() {
        // Each fetch gets a new listener, so each page's ads start from a fresh offset counter.
        DrawAdLoader.load(new FeedAdListener(this), getContext());
    }

    /**
     * Holds the fragment only weakly, so a late ad callback does not keep a destroyed fragment
     * alive; each callback returns early if it is gone. Each ad goes in when its render succeeds,
     * in the order renders finish, at startInsertPos + adInsertOffset, and the offset then moves
     * past the new row.
     */
    static class FeedAdListener implements UnionDrawVideoAd.UnionDrawVideoAdListener {

        /**
         * Step size from DrawAdLoader; each later gap is derived from it through getInsertOffset.
         */
        int adBaseCount;
        int adInsertOffset;

        WeakReference<VideoAnswerFragment> fragmentRef;

        public FeedAdListener(VideoAnswerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            adBaseCount = DrawAdLoader.getInitialStep();
            adInsertOffset = DrawAdLoader.getInsertOffset(adBaseCount);

        }

        @Override
        public void onError(int code, String msg) {
            if (null == fragmentRef || null == fragmentRef.get()) {
                return;
            }
            Log.e("DrawVideoActivity", code + " : " + msg);
            Logger.log("fetchDrawFeedAd", "视频信息流广告加载失败,code :" + code + ", msg :" + msg);
        }

        /**
         * The target index is absolute. With startInsertPos 1 and offset 2, the ad goes to index 3
         * and later rows shift down. An index equal to the size appends, and one past the end
         * drops the ad.
         */
        private void insertAd(int offset, UnionDrawVideoAd ad) {
            if (fragmentRef.get().mVideoList == null) return;
            if (fragmentRef.get().startInsertPos + offset <= fragmentRef.get().mVideoList.size()) {
                Logger.log("fetchDrawFeedAd", "insertPosition:" + (fragmentRef.get().startInsertPos + offset));
                fragmentRef.get().mVideoList.add(fragmentRef.get().startInsertPos + offset,
                        new VideoItemEntity(null, VideoAdEntity.SHORT_VIDEO_AD_TYPE, ad));
            }
        }


        @Override
        public void onLoad(final List<UnionDrawVideoAd> list) {
            if (null == fragmentRef || null == fragmentRef.get()) {
                return;
            }
            VideoAnswerFragment fragment = fragmentRef.get();
            fragment.handleStatus(false);
            Logger.log("fetchDrawFeedAd", " list.size=" + (list == null ? 0 : list.size()));
            if (list == null || list.isEmpty()) {
                Logger.log("fetchDrawFeedAd", " ad is null!");
                return;
            }

            // No ad is inserted here; each gets a listener, and insertion waits for its
            // onRenderSuccess.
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
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (fragmentRef.get() == null) return;
                        Logger.log("fetchDrawFeedAd", "onRenderSuccess  ");
                        insertAd(adInsertOffset, ad);
                        // Adds a fresh gap plus one for the ad row itself. Example: offset 2 and a
                        // gap of 3 give 6, so with startInsertPos 1 the ads land at 3 and 7, with
                        // three rows between them.
                        adInsertOffset += (DrawAdLoader.getInsertOffset(adBaseCount) + 1);
                        // The insert shifts adapter positions, so the whole set is refreshed.
                        fragmentRef.get().mVideoAdapter.notifyDataSetChanged();
                    }
                });
            }


        }


    }

    private void addListener() {
        // Retrying from the offline layout reloads the first page.
        mNetwrokErrorLayout.setRefreshListener(new NoNetFrameLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadVideoData(false);
            }
        });

        // Returning true consumes the touch, so the user cannot swipe pages while a request is
        // running.
        videoRecyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (isLoading) {
                    return true;
                }

                return false;
            }
        });
        mLayoutManager.setOnViewPagerListener(new ViewPagerListener() {
            @Override
            public void onInitComplete() {
                showFirstItemState();
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e(TAG, "释放位置:" + position + " 下一页:" + isNext);
                if (mVideoList == null || mVideoList.size() == 0 || position >= mVideoList.size())
                    return;
                // Index 0 is used when moving forward and child 1 when moving back, but
                // releaseVideo stops all players either way; only video rows trigger it.
                int index = isNext ? 0 : 1;
                if (mVideoList.get(position).type == VideoAdEntity.SHORT_VIDEO_TYPE)
                    releaseVideo(index);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Log.e(TAG, "选中位置:" + position + "  是否是滑动到底部:" + isBottom);
                if (mVideoList == null || mVideoList.size() == 0) return;
                // A video row plays child 0. An ad row has its ad rendered, and that render is
                // what can lead to onRenderSuccess.
                if (mVideoList.get(position).type == VideoAdEntity.SHORT_VIDEO_TYPE) {
                    playVideo(0);
                    changeBottomTopLayoutVisibility(true);
                } else if (mVideoList.get(position).type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                    if (mVideoList.get(position).ads != null)
                        mVideoList.get(position).ads.render();
                    changeBottomTopLayoutVisibility(false);
                }
                // Both prestrainLoad and the isBottom branch can request more; loadVideoData
                // returns at once while isLoading is set, so only one request runs.
                prestrainLoad();
                if (isBottom && !isLoadingMore) {
                    loadVideoData(true);
                }
            }

            // Runs from onInitComplete and mirrors onPageSelected for position 0, except that it
            // never calls render on an ad row.
            private void showFirstItemState() {
                if (mVideoList == null || mVideoList.size() == 0) return;
                if (mVideoList.get(0).type == VideoAdEntity.SHORT_VIDEO_TYPE) {
                    playVideo(0);
                    changeBottomTopLayoutVisibility(true);
                } else if (mVideoList.get(0).type == VideoAdEntity.SHORT_VIDEO_AD_TYPE) {
                    changeBottomTopLayoutVisibility(false);
                }
            }
        });
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before reloading so that handleDataList passes the refresh state to the
                // adapter.
                isRefresh = true;
                loadVideoData(false);
            }
        });
    }

    //预加载
    private void prestrainLoad() {
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();
        // Used only in the log line; the trigger below uses a margin of 3.
        boolean isLoadMore = lastVisibleItem >= totalItemCount - 5;
        Logger.log("bobge", "isLoadMore: " + isLoadMore + "isLoadingMore:" + isLoadingMore);

        // Example: with 20 items, this fires once the last visible position is 17 or more, which
        // is the last three items.
        if (lastVisibleItem >= totalItemCount - 3) {
            if (!isLoadingMore) {
                // If a load is already running, loadVideoData returns without clearing this flag;
                // it stays set until that load ends through handleStatus.
                isLoadingMore = true;
                Logger.log("bobge", "addOnScrollListener onLoadMore ");
                loadVideoData(true);
            }
        }
    }

    private void initVideoView() {
        mSwipeRefresh = (VSwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        videoRecyclerview = (RecyclerView) root.findViewById(R.id.video_answer_recyclerview);
        mNetwrokErrorLayout = (NoNetFrameLayout) root.findViewById(R.id.network_error_layout);

        mLayoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.VERTICAL);
        videoRecyclerview.setLayoutManager(mLayoutManager);
        // This list object must be the one the adapter holds, because the rest of the fragment
        // updates rows only by mutating it in place.
        mVideoList = new ArrayList<>();
        tempVideoAdList = new ArrayList<>();
        mVideoAdapter = new AnswerVideoAdapter(getActivity(), mVideoList);
        mVideoAdapter.setInitPosition(0);
        videoRecyclerview.setAdapter(mVideoAdapter);
        mLayoutManager.scrollToPositionWithOffset(0, 0);

    }

    private void loadVideoData(final boolean isLoadMore) {
        // isNetworkAvailable runs first, so the offline layout is updated even while a load is
        // running; that load keeps its flags and clears them when it ends.
        if (!isNetworkAvailable() || isLoading) {
            if (!isLoading) handleStatus(false);
            return;
        }
        isLoading = true;
        // Only a first-page load resets the adapter's start position and shows the refresh
        // spinner.
        if (!isLoadMore) {
            mVideoAdapter.setInitPosition(0);
            mSwipeRefresh.setRefreshing(true);
        }
        // Ad slots count from index 1 of a first page, and from the first new row on a load-more
        // (set in doSuccess; until then the last page's ads still to come keep its start), so index
        // 0 never takes an ad when the offset is non-negative.
        insertPosition = 0;
        if (!isLoadMore) startInsertPos = 1;
        try {
            RetrofitHttpManager.post("http://api.example/game/get_video_source").
                    execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            // The response is cast to String and parsed in doSuccess; network
                            // failures end the load through handleStatus.
                            handleResponse((String) response);
                        }

                        @Override
                        public void onError(ApiException e) {
                            handleStatus(false);
                        }

                        public void handleResponse(String data) {
                            doSuccess(isLoadMore, data);
                        }
                    });

        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request, so the flags and
            // spinner do not stay set.
            handleStatus(false);
            Logger.log("bobge", "getSmallVideoList error:" + e.getMessage());
        }

    }


    private void doSuccess(boolean isLoadMore, String data) {
        try {
            Logger.log("bobge", "doSuccess isLoadMore:" + isLoadMore);
            JSONObject jsonObject = new JSONObject(data);
            int resultCode = jsonObject.optInt("code");
            // Only code 1 counts as success. A missing "data" object throws and is caught below,
            // and an empty or missing list ends the load with the current rows left in place.
            if (resultCode == 1) {
                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("video_list");
                if (jsonArray == null || jsonArray.length() == 0) {
                    handleStatus(false);
                    return;
                }
                // A first page clears the old rows here; handleDataList clears them again before
                // appending.
                if (!isLoadMore) mVideoList.clear();
                tempVideoAdList.clear();

                Type listType = new TypeToken<ArrayList<VideoEntity>>() {
                }.getType();
                // Gson turns the array into VideoEntity objects, and each is wrapped as a video
                // row.
                List<VideoEntity> videoEntities = GsonUtils.getGson().fromJson(jsonArray.toString(), listType);
                for (int i = 0; i < videoEntities.size(); i++) {
                    VideoEntity item = videoEntities.get(i);
                    VideoItemEntity videoItemEntity = new VideoItemEntity(item, VideoItemEntity.SHORT_VIDEO_TYPE);
                    tempVideoAdList.add(videoItemEntity);
                }

                handleStatus(false);
                // Computed before the append, so for a load-more it is the index of the first new
                // row. Example: 10 rows plus 8 new gives 10, and the new rows take 10 to 17.
                startInsertPos = isLoadMore ? mVideoList.size() : 1;
                handleDataList(isLoadMore);
                // Ads are fetched only after the rows are in the list, because insertAd drops any
                // index past the current size.
                fetchDrawFeedAd();
            } else {
                handleStatus(false);
            }
        } catch (Exception e) {
            handleStatus(false);
            Logger.log("bobge", "doSuccess error:" + e.getMessage());
        }

    }

    private void handleDataList(boolean isLoadMore) {
        try {
            if (!isLoadMore) {
                mVideoList.clear();
            }
            if (isRefresh) {
                mVideoAdapter.setIsRefresh(isRefresh);
                isRefresh = false;
            }
            // Appends the staged rows in server order after any rows kept for load-more.
            mVideoList.addAll(tempVideoAdList);
            videoRecyclerview.getAdapter().notifyDataSetChanged();
            Logger.log("bobge", "mVideoList.size:" + mVideoList.size());
        } catch (Exception e) {
            Logger.log("bobge", "handleDataList error:" + e.getMessage());
        }

    }

    /**
     * Sets both loading flags and the spinner together; every call in this class passes false.
     */
    public void handleStatus(boolean isLoading) {
        this.isLoading = isLoading;
        isLoadingMore = isLoading;
        mSwipeRefresh.setRefreshing(isLoading);
    }

    /**
     * Besides returning the result, it shows or hides the offline layout.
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
     * 播放视频
     *
     * @param position 播放那个视频
     */
    private void playVideo(int position) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // The argument is a child index among attached views, not an adapter position; nothing
        // happens if that child is missing or has no VideoPlayer in video_layout.
        View itemView = videoRecyclerview.getChildAt(position);
        if (itemView == null) return;
        FrameLayout view = itemView.findViewById(R.id.video_layout);
        Logger.log("VideoAnswerFragment", "view:" + (view == null));
        if (view != null && view instanceof VideoPlayer) {
            VideoPlayer videoPlayer = (VideoPlayer) view;
            Logger.log("VideoAnswerFragment", "playVideo:" + position);
            videoPlayer.startVideo();
        } else {
            Logger.log("VideoAnswerFragment", "view:return");
        }

    }


    /**
     * 释放视频
     *
     * @param position 释放哪的视频
     */
    private void releaseVideo(int position) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // It looks up a child only to check that it holds a VideoPlayer; the release then stops
        // every player.
        View itemView = videoRecyclerview.getChildAt(position);
        if (itemView == null) return;
        FrameLayout view = itemView.findViewById(R.id.video_layout);
        if (view == null) return;
        if (view instanceof VideoPlayer) {
            Logger.log("VideoAnswerFragment", "releaseVideo:" + position);
            Jzvd.releaseAllVideos();
        }

    }


    private void changeBottomTopLayoutVisibility(boolean isVisble) {

    }

}
