/*
 * Extends ListView with a pull-down refresh header only. The header's top padding, kept in
 * refreshBarPadding, moves with touch while the first row is visible, and one status field tracks
 * the pull, release and refresh states. On release, a worker thread eases the padding toward 0 or
 * the hidden value and posts each step to mHandler; mHandler applies the step on the view's thread
 * and, at the end, calls updateStatus. Entering REFRESHING calls refreshAction, and
 * completeRefresh then hides the header and returns status to NONE.
 */
package com.welderen.ycm.weidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welderen.ycm.R;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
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

    /** 实际的padding的距离与界面上偏差距离的比例，让界面看起来更平滑 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Message code asking mHandler to copy refreshBarPadding into the header padding, once per
     * animation step.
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

    /** 下拉刷新 箭头 */
    private ImageView iv_refresh_arrow;

    /** 下拉刷新 进度条 */
    private ProgressBar pb_refresh;

    /** 下载刷新 提示 */
    private TextView tv_refresh_msg;

    /** 刷新监听器 */
    private OnActionListener mListener;

    /** 默认为刚好隐藏的状态 */
    private int refreshBarPadding = 0;

    /**
     * REFRESH_NONE is only passed through: updateStatus resets status to NONE after it. lastStatus
     * is the state applied when the release animation ends.
     */
    private int status = NONE;
    private int lastStatus = NONE;

    /**
     * Updated by onScroll and gates both pulling and the release animation; lastY is the raw Y of
     * the previous touch event.
     */
    private boolean isFirstItemVisible = false;
    private float lastY;

    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    /** 是否正在进行最上滑刷新 */
    private boolean isAutoScroll = false;

    public PullRefreshListView(Context context) {
        super(context);
        init(context,null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    /**
     * At a density of 2 this gives -120 for mMinPadding and 220 for mMaxPadding, and the header
     * starts 120 px up.
     */
    private void init(Context context, AttributeSet attrs) {
        // 查看密度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 根据密度中的默认值进行转换
        mMinPadding = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, dm);
        mMaxPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 110, dm);

        // Release threshold: 220 + (-120) = 100 at a density of 2. It is set only here.
        mRefreshingPadding = mMaxPadding + mMinPadding;
        refreshBarPadding = mMinPadding;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = mInflater.inflate(R.layout.pull_listview_header, null);
        tv_refresh_msg = (TextView) header.findViewById(R.id.tv_refresh_msg);
        iv_refresh_arrow = (ImageView) header
                .findViewById(R.id.iv_refresh_arrow);
        pb_refresh = (ProgressBar) header.findViewById(R.id.pb_refresh);
        // Sets the pull text up front, because updateStatus only rewrites the text when the status
        // changes.
        tv_refresh_msg.setText(R.string.pull_listview_refresh_normal);
        header.setPadding(0, refreshBarPadding, 0, 0);
        addHeaderView(header);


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
        // Goes through super because the override below discards any listener passed to
        // setOnScrollListener.
        super.setOnScrollListener(this);
    }


    /***
     * 设置最上方刷新时的高度
     * @param inPx
     */
    public void setOverScrollDistance(int inPx){
        // Changes the cap only; the threshold keeps its init value.
        mMaxPadding = inPx;
    }

    public interface OnActionListener {
        /** 刷新动作 */
        public void refreshAction();

        /** 加载更多动作 */
        public void loadMoreAction();

    }

    public void setOnActionListener(OnActionListener l) {
        mListener = l;
    }

    /** 开始刷新 */
    public void startRefresh() {
        // 刚好隐藏的时候调用
        if (status == NONE) {
            // Only from NONE; this shows the spinner and calls refreshAction.
            updateStatus(REFRESHING);
        }
    }

    /** 结束刷新 */
    public synchronized void completeRefresh() {
        // Synchronized with the end of the release animation. While it runs, only lastStatus is
        // changed, so the header hides once the animation settles; otherwise it hides at once.
        if (status == REFRESHING) {
            if(isAutoScroll){
                // 如果正在进行自动最上滑刷新，等滚动结束后再结束刷新
                lastStatus = REFRESH_NONE;
            }else{
                updateStatus(REFRESH_NONE);
            }
        }
    }



    /**
     * Listeners passed in are dropped, keeping this class's onScroll registered.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // no code
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During the release animation, touches skip the pull logic and cannot start another
        // animation thread.
        if(isAutoScroll){
            return super.onTouchEvent(ev);
        }
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Difference from the previous event. Unlike PullListView, it is not capped per
                // event, only divided by OFFSET_RADIO: 90 px becomes 50 px of padding.
                float offsetY = y - lastY;
                if (isFirstItemVisible) {
                    updateRefreshBarHeight(offsetY / OFFSET_RADIO);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Starts an animation only if the status is not NONE or the header is off its
                // hidden padding; the Runnable's constructor sets isAutoScroll before the thread
                // starts.
                if (isFirstItemVisible && (status != NONE || refreshBarPadding != mMinPadding)) {
                    new Thread(new AutoRefreshScrollRunnable()).start();

                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateRefreshBarHeight(float offset) {
        refreshBarPadding = (int) (refreshBarPadding + offset);
        int tagPadding = 0;
        // At a density of 2: from NONE or REFRESH_NORMAL the padding floors at -120 and goes to
        // the release state above 100. In the release state it caps at 220 and returns below 100.
        // While refreshing it stays within 0 to 220.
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
        // Keeps the header row at the top while its padding is off the current rest value.
        if (refreshBarPadding != tagPadding) {
            setSelection(0);// 为了实现刷新滑动效果
        }
    }

    private void updateStatus(int status) {
        // Setting the same status again is a no-op.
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
                    tv_refresh_msg.setText(R.string.pull_listview_refresing);
                    iv_refresh_arrow.setVisibility(View.GONE);
                    iv_refresh_arrow.clearAnimation();
                    pb_refresh.setVisibility(View.VISIBLE);

                    // Puts the header at padding 0, the same point the release animation targets
                    // for a refresh.
                    refreshBarPadding = 0;
                    header.setPadding(0, refreshBarPadding, 0, 0);
                    setSelection(0);// 为了实现刷新滑动效果

                    if (mListener != null) {
                        mListener.refreshAction();
                    }
                    break;
                case REFRESH_NONE:
                    tv_refresh_msg.setText(R.string.pull_listview_refresh_normal);
                    iv_refresh_arrow.setVisibility(View.VISIBLE);
                    pb_refresh.setVisibility(View.GONE);
                    refreshBarPadding = mMinPadding;
                    header.setPadding(0, refreshBarPadding, 0, 0);
                    setSelection(0);// 为了实现刷新滑动效果

                    // Returns to NONE immediately, so another refresh can be started.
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
        // Only tracks whether the header row is the first visible position.
        this.isFirstItemVisible = firstVisibleItem == 0;

    }

    /**
     * Animates the header padding on a worker thread toward a rest value; the constructor sets
     * isAutoScroll and run clears it.
     */
    private class AutoRefreshScrollRunnable implements Runnable {
        public AutoRefreshScrollRunnable() {
            isAutoScroll = true;
        }

        @Override
        public void run() {
            int tagPadding = 0;
            // Already refreshing, or released above the threshold, gives target 0 with lastStatus
            // REFRESHING; otherwise the target is mMinPadding with lastStatus REFRESH_NONE.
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
                // The default AccelerateInterpolator squares t: steps are 81 px while above the
                // threshold and 25 px otherwise. Releasing at 40 with target -120 gives 15, -10,
                // -35, -60, -85, -110, then -135, which is clamped to -120.
                float temp2 = ai.getInterpolation(refreshBarPadding > mRefreshingPadding ? 0.9f : 0.5f);
                int temp = (int) (AUTO_SCROLL_DISTANCE * temp2);
                refreshBarPadding = refreshBarPadding - temp;
                if (refreshBarPadding <= tagPadding) {
                    refreshBarPadding = tagPadding;
                }
                // The padding itself is set by mHandler when this message is handled.
                mHandler.sendEmptyMessage(AUTO_REFRESH_SCROLL);
                if (refreshBarPadding == tagPadding) {// 到临界点
                    // Locked like completeRefresh, so that method either updates lastStatus before
                    // this check or sees isAutoScroll already false.
                    synchronized (PullRefreshListView.this) {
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
     * Bound at construction to that thread's looper, so header changes happen there and not on the
     * worker thread.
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
                    PullRefreshListView.this.updateStatus(lastStatus);
                    break;
            }
        }
    };
}
