/*
 * Extends ListView with a pull-down refresh header and a load-more footer. Both are driven by one
 * status field and by the header's top padding, kept in refreshBarPadding. Touch moves made while
 * the first row is visible change that padding through updateRefreshBarHeight, which switches
 * between the pull and release states at mRefreshingPadding. On release, a worker thread eases the
 * padding to its resting value and posts each step to mHandler; mHandler applies the step on the
 * view's thread and finally calls updateStatus. updateStatus updates the header and footer widgets
 * and calls the OnActionListener, and completeRefresh or completeLoadmore returns status to NONE.
 */
package com.welderen.ycm.weidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderen.ycm.R;

public class PullListView extends ListView implements AbsListView.OnScrollListener {
    /** 隐藏行为 */
    private static final int NONE = 0;
    /** 释放刷行为 */
    private static final int RELESE_TO_REFRESH = 1;
    /** 正在刷新 */
    private static final int REFRESHING = 2;
    /** 普通刷行态 */
    private static final int REFRESH_NORMAL = 3;
    /** 刷新结束，进行隐藏 */
    private static final int REFRESH_NONE = 4;
    /** 正在加载更多 */
    private static final int LOADINGMORE = 5;
    /** 加载更多结束 */
    private static final int LOADMORE_NONE = 6;

    /** 实际的padding的距离与界面上偏差距离的比例，让界面看起来更平滑 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Message code telling mHandler to apply the current refreshBarPadding to the header; it is
     * sent once per step of the release animation.
     */
    private static final int AUTO_REFRESH_SCROLL = 0;

    /** 自动滚动结束后更新状态 */
    private static final int AUTO_SCROLL_UPDATE = 2;

    /** 自动最上滑刷新距离 */
    private static final int AUTO_SCROLL_DISTANCE = 100;

    /** 进入刷新状态要达到的距离 */
    private int mRefreshingPadding;

    /** 下拉刷新控件的高度 */
    private int mMinPadding;

    /** 可以拉伸的最大高度 */
    private int mMaxPadding;

    /** 下拉刷新控件 */
    private View header;

    /** 上拉加载更多控件 */
    private View footer;

    /** 下拉刷新 箭头 */
    private ImageView iv_refresh_arrow;

    /** 下拉刷新 进度条 */
    private ProgressBar pb_refresh;

    /** 下载刷新 提示 */
    private TextView tv_refresh_msg;

    /** 上拉加载更多 提示 */
    private TextView tv_load_msg;

    /**
     * Clickable area of the footer; a click on it starts either a refresh or a load, depending on
     * the flags set by loadmoreEnable.
     */
    private RelativeLayout rl_loadmore;
    private ProgressBar pb_loadmore;

    /** 刷新与加载更多监听器 */
    private OnActionListener mListener;

    /** 默认为刚好隐藏的状态 */
    private int refreshBarPadding = 0;

    /**
     * Holds one of the constants above. REFRESH_NONE and LOADMORE_NONE never stay current, because
     * updateStatus resets status to NONE after handling them. lastStatus is the state the release
     * animation applies when it reaches its target.
     */
    private int status = NONE;
    private int lastStatus = NONE;

    /**
     * Set by onScroll; pulling the header and starting the release animation are only done while
     * it is true. lastY is the raw Y of the previous touch event, so each move is measured from
     * the last one.
     */
    private boolean isFirstItemVisible = false;
    private float lastY;

    /**
     * 200 ms flips of the arrow around its centre; fill-after keeps the arrow at the end angle
     * until the next flip or clearAnimation.
     */
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    /**
     * Lets setAdapter add the footer a single time, even when the adapter is replaced.
     */
    private boolean hasSetFooter = false;
    
    /** 是否正在进行最上滑刷新 */
    private boolean isAutoScroll = false;

    /**
     * isLoadmoreEnable lets reaching the end or a footer tap start loading;
     * isClickLoadmoreToRefresh makes a footer tap start a refresh instead.
     */
    private boolean isLoadmoreEnable = false;
    private boolean isClickLoadmoreToRefresh = false;

    public PullListView(Context context) {
        super(context);
        init(context,null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    /**
     * Values are converted from dp to pixels. At a density of 2, mMinPadding is -120 and
     * mMaxPadding is 220, so the header starts pulled up by 120 px.
     */
    private void init(Context context, AttributeSet attrs) {
        // 查看密度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 根据密度中的默认值进行转换
        mMinPadding = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, dm);
        mMaxPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 110, dm);

        // Threshold between the pull and release states; at a density of 2 it is 220 + (-120) =
        // 100. It is computed only here.
        mRefreshingPadding = mMaxPadding + mMinPadding;
        refreshBarPadding = mMinPadding;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = mInflater.inflate(R.layout.pull_listview_header, null);
        tv_refresh_msg = (TextView) header.findViewById(R.id.tv_refresh_msg);
        iv_refresh_arrow = (ImageView) header
                .findViewById(R.id.iv_refresh_arrow);
        pb_refresh = (ProgressBar) header.findViewById(R.id.pb_refresh);
        header.setPadding(0, refreshBarPadding, 0, 0);
        addHeaderView(header);

        footer = mInflater.inflate(R.layout.pull_listview_footer, null);
        tv_load_msg = (TextView)footer.findViewById(R.id.tv_load_msg);
        pb_loadmore = (ProgressBar)footer.findViewById(R.id.pb_loadmore);
        rl_loadmore= (RelativeLayout)footer.findViewById(R.id.rl_loadmore);
        // If the footer is tapped while already in the requested state, the tap has no effect,
        // because updateStatus ignores a repeated status.
        rl_loadmore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isClickLoadmoreToRefresh){
                    updateStatus(REFRESHING);
                }else{
                    if(isLoadmoreEnable){
                        updateStatus(LOADINGMORE);
                    }
                }
            }
        });
        // 底部控件在setAdapter中添加

        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateUpAnim.setDuration(200);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateDownAnim.setDuration(200);
        mRotateDownAnim.setFillAfter(true);
        // Registered through super because the override below drops every listener passed to
        // setOnScrollListener.
        super.setOnScrollListener(this);


    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if(!hasSetFooter){
            hasSetFooter = true;
            addFooterView(footer);// 只添加一次，且须在super.setAdapter之前
        }
        super.setAdapter(adapter);
    }

    /***
     * 设置最上方刷新时的高度
     * @param inPx
     */
    public void setOverScrollDistance(int inPx){
        // Only the cap changes; mRefreshingPadding keeps the value computed in init.
        mMaxPadding = inPx;
    }

    public interface OnActionListener {
        /** 刷新动作 */
        public void refreshAction();

        /** 添加加载更多动作 */
        public void loadMoreAction();

    }

    public void setOnActionListener(OnActionListener l) {
        mListener = l;
    }

    /** 开始刷新 */
    public void startRefresh() {
        // 刚好隐藏的时候调用
        if (status == NONE) {
            // Opens the header and calls refreshAction through updateStatus; the call is ignored
            // while pulling, refreshing or loading more.
            updateStatus(REFRESHING);
        }
    }

    /** 结束刷新 */
    public synchronized void completeRefresh() {
        // Shares the view's lock with the end of the release animation. If that animation is still
        // running, only lastStatus changes, and the worker thread posts the update once the header
        // has settled. Otherwise the header is reset at once.
        if (status == REFRESHING) {
            if(isAutoScroll){
                // 如果正在进行自动最上滑刷新，等滚动结束后再结束刷新
                lastStatus = REFRESH_NONE;
            }else{
                updateStatus(REFRESH_NONE);
            }
        }
    }
    
    /** 添加加载更多 */
    public void startLoadmore(){
        // Starts only from NONE, so a running refresh or load is not restarted.
        if(status==NONE){
            updateStatus(LOADINGMORE);
        }
    }
    /** 加载更多完毕 */
    public void completeLoadmore(){
        // Hides the footer spinner and returns to NONE; ignored unless a load is running.
        if(status==LOADINGMORE){
            updateStatus(LOADMORE_NONE);
        }
    }

    /**
     * 根据是否可加载更多显示或隐藏底部控件
     */
    public void removeLoadmore(){
        // Visibility follows isLoadmoreEnable alone, whereas the REFRESH_NONE branch of
        // updateStatus also shows the footer for isClickLoadmoreToRefresh.
        if(!isLoadmoreEnable){
            footer.setVisibility(View.GONE);
        }else{
            footer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 是否可以加载更多
     * @param isLoadmore
     * @param isClickToRefresh 点击加载更多是刷新还是从服务器端请求加载更多数据
     * @param msg 默认点将加载更多
     */
    public void loadmoreEnable(boolean isLoadmore,boolean isClickToRefresh,String msg){
        isLoadmoreEnable = isLoadmore;
        isClickLoadmoreToRefresh = isClickToRefresh;
        // A null msg falls back to the default string resource. The footer visibility is then
        // updated from the new flag.
        if(msg!=null){
            tv_load_msg.setText(msg);
        }else{
            tv_load_msg.setText(R.string.pull_listview_click_to_load);
        }
        removeLoadmore();
    }

    /**
     * Any listener passed in is dropped, so this class's onScroll remains the registered scroll
     * listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // no code
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the release animation runs, touches go straight to ListView: they neither move the
        // header nor start a second animation thread.
        if(isAutoScroll){
            return super.onTouchEvent(ev);
        }
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("y", lastY + "  " + y);
                // Delta since the previous event. It is divided by OFFSET_RADIO so the header
                // moves slower than the finger: a 36 px move becomes 20 px of padding.
                float offsetY = y - lastY;
                if (isFirstItemVisible) {
                    updateRefreshBarHeight(offsetY / OFFSET_RADIO);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Animates only when there is something to undo: a status other than NONE, or a
                // header moved off its hidden padding.
                if (isFirstItemVisible && (status != NONE || refreshBarPadding != mMinPadding)) {
                    // The Runnable's constructor sets isAutoScroll on this thread before the
                    // worker starts, so the touch events that follow already bypass the pull
                    // logic.
                    new Thread(new AutoRefreshScrollRunnable()).start();

                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateRefreshBarHeight(float offset) {
        // Caps each step at 20 px in either direction, so -35 becomes -20. A zero offset fails the
        // check and is never divided.
        if (Math.abs(offset) > 20) {
            offset = 20f * offset / Math.abs(offset);
        }
        refreshBarPadding = (int) (refreshBarPadding + offset);
        int tagPadding = 0;
        // With the density-2 values: in NONE or REFRESH_NORMAL the padding is floored at -120, and
        // passing 100 switches to RELESE_TO_REFRESH. In RELESE_TO_REFRESH it is capped at 220, and
        // dropping below 100 switches back. While REFRESHING it stays between 0 and 220, so the
        // spinner remains shown.
        switch (status) {
            case RELESE_TO_REFRESH:
                if (refreshBarPadding > mMaxPadding) {
                    refreshBarPadding = mMaxPadding;
                } else if (refreshBarPadding < mRefreshingPadding) {// 释放刷新和下拉刷新临界点
                    updateStatus(REFRESH_NORMAL);
                }
                tagPadding = mMinPadding;
                break;
            case REFRESHING:
                if (refreshBarPadding > mMaxPadding) {
                    refreshBarPadding = mMaxPadding;
                } else if (refreshBarPadding < tagPadding) {
                    refreshBarPadding = tagPadding;
                }
                break;

            default:
                if (refreshBarPadding < mMinPadding) {
                    refreshBarPadding = mMinPadding;
                } else if (refreshBarPadding > mRefreshingPadding) {
                    updateStatus(RELESE_TO_REFRESH);
                }
                tagPadding = mMinPadding;
                break;
        }
        header.setPadding(0, refreshBarPadding, 0, 0);
        // setSelection(0) pins the header row to the top while its padding is away from the rest
        // value of the current state; at rest the list scrolls freely.
        if (refreshBarPadding != tagPadding) {
            setSelection(0);// 为了实现刷新滑动效果
        }
    }

    private void updateStatus(int status) {
        // Re-entering the current status does nothing, so repeated onScroll calls at the list end
        // call loadMoreAction only once per load.
        if (this.status != status) {
            this.status = status;
            switch (this.status) {
                case REFRESH_NORMAL:
                    tv_refresh_msg.setText(R.string.pull_listview_refresh_normal);
                    iv_refresh_arrow.startAnimation(mRotateDownAnim);
                    break;
                case RELESE_TO_REFRESH:
                    tv_refresh_msg.setText(R.string.pull_listview_refresh_relese);
                    iv_refresh_arrow.startAnimation(mRotateUpAnim);
                    break;
                case REFRESHING:
                    // A refresh hides the footer and its divider; REFRESH_NONE restores them.
                    setFooterDividersEnabled(false);
                    footer.setVisibility(View.GONE);
                    tv_refresh_msg.setText(R.string.pull_listview_refresing);
                    iv_refresh_arrow.setVisibility(View.GONE);
                    iv_refresh_arrow.clearAnimation();
                    pb_refresh.setVisibility(View.VISIBLE);

                    // Padding 0 is the refreshing position, the same value the release animation
                    // targets.
                    refreshBarPadding = 0;
                    header.setPadding(0, refreshBarPadding, 0, 0);
                    setSelection(0);// 为了实现刷新滑动效果

                    if (mListener != null) {
                        mListener.refreshAction();
                    }
                    break;
                case REFRESH_NONE:
                    setFooterDividersEnabled(true);
                    // Shown again only when it can load more or be tapped to refresh.
                    footer.setVisibility(isLoadmoreEnable || isClickLoadmoreToRefresh ? View.VISIBLE : View.GONE);
                    tv_refresh_msg.setText(R.string.pull_listview_refresh_normal);
                    iv_refresh_arrow.setVisibility(View.VISIBLE);
                    pb_refresh.setVisibility(View.GONE);
                    refreshBarPadding = mMinPadding;
                    header.setPadding(0, refreshBarPadding, 0, 0);
                    setSelection(0);// 为了实现刷新滑动效果

                    // Back to NONE right after the reset, so startRefresh or a new pull can
                    // follow.
                    this.status = NONE;
                    break;
                case LOADINGMORE:
                    // The spinner stays until completeLoadmore; loadMoreAction runs once on
                    // entering this state.
                    pb_loadmore.setVisibility(View.VISIBLE);
                    tv_load_msg.setText(R.string.pull_listview_loading);
                    if (mListener != null) {
                        mListener.loadMoreAction();
                    }
                    break;
                case LOADMORE_NONE:
                    pb_loadmore.setVisibility(View.GONE);
                    this.status = NONE;
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // no code
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Header pulling is off during a load. A load starts when the last adapter position,
        // footer included, is on screen and no refresh runs: with first 5 and 7 visible of 12
        // total, 5 + 7 == 12 triggers it.
        this.isFirstItemVisible = status!=LOADINGMORE && firstVisibleItem == 0;

        if(!isFirstItemVisible && isLoadmoreEnable && status != REFRESHING
                && (firstVisibleItem+visibleItemCount)==totalItemCount){//至尾加载更多
            this.updateStatus(LOADINGMORE);
        }
    }

    /**
     * Eases the header padding on a worker thread from where the finger left it to a rest value,
     * and clears isAutoScroll when done.
     */
    private class AutoRefreshScrollRunnable implements Runnable {
        public AutoRefreshScrollRunnable() {
            isAutoScroll = true;
        }

        @Override
        public void run() {
            int tagPadding = 0;
            // The target is 0 when already refreshing or released past mRefreshingPadding, and the
            // hidden mMinPadding otherwise. lastStatus records the state to apply at the end.
            switch (status) {
                case REFRESHING:
                    tagPadding = 0;
                    lastStatus = status;
                    break;

                default:
                    if (refreshBarPadding > mRefreshingPadding) {
                        lastStatus = REFRESHING;
                        tagPadding = 0;
                    } else {
                        lastStatus = REFRESH_NONE;
                        tagPadding = mMinPadding;
                    }
                    break;
            }
            AccelerateInterpolator ai = new AccelerateInterpolator();
            while (true) {
                // AccelerateInterpolator with its default factor returns t squared, so each step
                // is 81 px above the threshold and 25 px at or below it. From 180 with target 0
                // and threshold 100, the padding goes 99, 74, 49, 24, then -1, which is clamped to
                // 0.
                float temp2 = ai.getInterpolation(refreshBarPadding > mRefreshingPadding ? 0.9f : 0.5f);
                int temp = (int) (AUTO_SCROLL_DISTANCE * temp2);
                refreshBarPadding = refreshBarPadding - temp;
                if (refreshBarPadding <= tagPadding) {
                    refreshBarPadding = tagPadding;
                }
                // Only a message is sent from this thread. mHandler sets the padding itself and
                // reads refreshBarPadding when the message is handled.
                mHandler.sendEmptyMessage(AUTO_REFRESH_SCROLL);
                if (refreshBarPadding == tagPadding) {// 到临界点
                    // Same lock as completeRefresh, so a lastStatus change made there is either
                    // seen here or made after isAutoScroll is cleared, in which case it is applied
                    // directly.
                    synchronized (PullListView.this) {
                        if (lastStatus != status) {
                            mHandler.sendEmptyMessage(AUTO_SCROLL_UPDATE);// 如果状态不同，那么进行状态更新
                        }
                        isAutoScroll = false;
                    }
                    break;
                }
                try {
                    Thread.sleep(20);// 加了睡一下以平滑视图上的显示滚动
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Created by a field initializer, so it is bound to the looper of the thread that constructs
     * the view; both message codes are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_REFRESH_SCROLL:
                    header.setPadding(0, refreshBarPadding, 0, 0);
                    setSelection(0);// 为了实现刷新滑动效果
                    break;
                case AUTO_SCROLL_UPDATE:
                    PullListView.this.updateStatus(lastStatus);
                    break;
            }
        }
    };
}
