/*
 * A ListView with a refresh header, a load-more footer, and a drag that shifts a separate top
 * layout while the list shows its first item. The single status field lets only one of refresh or
 * load-more run at a time. refresh and loadmore start only from NONE, and each complete method
 * returns to NONE only from its own state. Scrolling to the end or tapping the footer starts a
 * load that calls the OnLoadMoreListener. The owner must then call completeLoadmore, or no later
 * refresh or load can start.
 */
package com.welderen.ycm.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderen.ycm.R;

/**
 * 可滑动加载刷新的ListView
 * 
 */

public class LesstenListView extends ListView implements AbsListView.OnScrollListener {
	private static final int NONE = 0;
	private static final int REFRESHING = 1;
	private static final int LOADINGMORE = 2;
	/**
	 * Static, so every instance shares one offset; setLinearlayout resets it to 0.
	 */
	public static int topPadding = 0;
	// 第一个Item是否在第一个
	private boolean isFirstItemVisible = false;
	private View header;
	private View footer;
	private TextView tv_refresh_msg;
	private TextView tv_load_msg;
	private ProgressBar pb_refresh;
	private ProgressBar pb_loadmore;
	private OnLoadMoreListener mListener;
	private RelativeLayout rl_loadmore;
	private float lastY;
	/** 最小可滑动距离 */
	private int mMinPadding = 0;
	private LinearLayout ll_top;
	private ImageView iv_refresh_arrow;
	private int refreshBarPadding = 0;
	private int status = NONE;
	private boolean isLoadmoreEnable = false;
	private boolean isClickLoadmoreToRefresh = false;
	private boolean hasSetFooter = false;

	public LesstenListView(Context context) {
		super(context);
		init(context, null);
	}

	public LesstenListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LesstenListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		setOnScrollListener(this);
		
		//初始化刷新状态
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = mInflater.inflate(R.layout.pull_listview_header, null);
		tv_refresh_msg = (TextView) header.findViewById(R.id.tv_refresh_msg);
		pb_refresh = (ProgressBar) header.findViewById(R.id.pb_refresh);
		iv_refresh_arrow = (ImageView) header
				.findViewById(R.id.iv_refresh_arrow);
		iv_refresh_arrow.setVisibility(View.GONE);
		tv_refresh_msg.setText(R.string.pull_listview_refresing);
		pb_refresh.setVisibility(View.VISIBLE);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// A negative top padding of 60 dp hides the header above the list. refresh sets it to 0 to
		// show the header, and completeRefresh restores this value.
		refreshBarPadding = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
		header.setPadding(0, refreshBarPadding, 0, 0);
		addHeaderView(header);
		//初始化底部markup
		footer = mInflater.inflate(R.layout.pull_listview_footer, null);
		tv_load_msg = (TextView) footer.findViewById(R.id.tv_load_msg);
		pb_loadmore = (ProgressBar) footer.findViewById(R.id.pb_loadmore);
		rl_loadmore = (RelativeLayout) footer.findViewById(R.id.rl_loadmore);
		rl_loadmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Click-to-refresh is checked first, so when both flags are set a tap refreshes.
				// refresh only reveals the header and does not call the listener.
				if (isClickLoadmoreToRefresh) {
				    // 点击继续刷新
					refresh();
				    
				} else if (isLoadmoreEnable) {
				    // 点击继续加载
					loadmore();
				}
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 第一次设置数据时添加addFooterView
		if (!hasSetFooter) {
			hasSetFooter = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 设置偏移的View
	 * @param ll_top
	 */
	public void setLinearlayout(int minPadding, LinearLayout ll_top) {
		// Drags clamp the top padding between minPadding and 0, so minPadding is expected to be
		// negative; with the default 0 nothing moves. Call this before the user can drag at the
		// top, since the move branch writes to ll_top.
		topPadding = 0;
		this.mMinPadding = minPadding;
		this.ll_top = ll_top;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int deltaY = 0;
		float nowY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//按下触屏记录坐标
			lastY = nowY;
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			// 得到每次移动的坐标距离
			deltaY = (int) (nowY - lastY);
			// 更新现在的坐标为lastY
			lastY = nowY;
			if (isFirstItemVisible) {
				// 最上面则跟随滑动
				int top = topPadding + deltaY;
				if (top > 0) {
					top = 0;
				} else if (top < mMinPadding) {
					top = mMinPadding;
				}
				if (topPadding != top) {
					topPadding = top;
					ll_top.setPadding(0, topPadding, 0, 0);
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 计算第一个是不是顶部
		isFirstItemVisible = firstVisibleItem == 0;
		// Auto-load needs the first item off screen, so a list short enough to show item 0 loads
		// only by a footer tap. Repeated callbacks while a load runs do nothing, because loadmore
		// requires NONE.
		if (!isFirstItemVisible && isLoadmoreEnable && status != REFRESHING) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				loadmore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 开始刷新状态
	 */
	public void refresh() {
		if (status == NONE) {
			status = REFRESHING;
			header.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 完成刷新
	 */
	public void completeRefresh() {
		if (status == REFRESHING) {
			status = NONE;
			header.setPadding(0, refreshBarPadding, 0, 0);
		}
	}

	/**
	 * 开始加载中状态
	 */
	public void loadmore() {
		if (status == NONE) {
			status = LOADINGMORE;
			pb_loadmore.setVisibility(View.VISIBLE);
			tv_load_msg.setText(R.string.pull_listview_loading);
			// Without a listener, the footer still shows loading and status stays LOADINGMORE
			// until completeLoadmore.
			if (mListener != null) {
				mListener.loadmore();
			}
		}
	}

	/**
	 * 设置加载提示信息
	 * @param enable
	 * @param clickToRefesh
	 * @param msg
	 */
	public void loadmoreEnable(boolean enable, boolean clickToRefesh, String msg) {
		this.isLoadmoreEnable = enable;
		this.isClickLoadmoreToRefresh = clickToRefesh;
		// A null msg restores the default click-to-load text. Any text set here also replaces the
		// loading text from loadmore.
		if (msg != null) {
			tv_load_msg.setText(msg);
		} else {
			tv_load_msg.setText(R.string.pull_listview_click_to_load);
		}
	}
	
	/**
	 * 完成加载中状态
	 */
	public void completeLoadmore() {
		if (status == LOADINGMORE) {
			status = NONE;
			// Only the progress bar is hidden, so the loading text stays until loadmoreEnable sets
			// a new one.
			pb_loadmore.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 监听上拉事件
	 * 
	 */
	public interface OnLoadMoreListener {
		void loadmore();
	}
}
