/*
 * Builds the home screen: a rotating notice gallery with position dots, five shortcut images that
 * open other activities, and a field for redeeming a code for points. onCreateView wires the
 * listeners and sizes the images from the screen width. Through resetSize it also creates the
 * notice adapter, before refresh asks that adapter to load. A Timer started in onResume and
 * cancelled in onPause posts to mHandler every four seconds, so the gallery advances on the
 * handler's thread. myWatcher reformats the code field into space-separated groups of four, and
 * the quick-redeem button sends the code without spaces through NetWork.doGet and shows the reply
 * in WantIntegralResultActivity.
 */
package com.welderen.ycm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.frame.imgcache.ImageCache;
import com.welderen.frame.utils.DemenUtil;
import com.welderen.ycm.R;
import com.welderen.ycm.activity.LotteryActivity;
import com.welderen.ycm.activity.MyOrderActivity;
import com.welderen.ycm.activity.RecommendMemberActivity;
import com.welderen.ycm.activity.WantExchangeActivity;
import com.welderen.ycm.activity.WantIntegralActivity;
import com.welderen.ycm.activity.WantIntegralResultActivity;
import com.welderen.ycm.activity.WebViewActivity;
import com.welderen.ycm.adapter.NoticeAdapter;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.NoticeModel;
import com.welderen.ycm.weidget.EditTextWithDelete;
import com.welderen.ycm.weidget.MyProgressDialog;
import com.welderen.ycm.weidget.NoticeGallery;
import com.welderen.ycm.weidget.PointsGroup;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements
		AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private FrameLayout fl_notice;
	private NoticeGallery gl_notice;
	private PointsGroup pg_selected;
	private TextView tv_notice_title,tv_notice_loading;
	/**
	 * Non-null only between startNoticeTimer and endNoticeTimer.
	 */
	private Timer mNoticeTimer;
	private Handler mHandler;
	/**
	 * False until the gallery's first selection event, which is used to jump to the middle of the
	 * adapter instead of moving the dots.
	 */
	private boolean hasInitSelected = false;
	/**
	 * Set by the timer task while the gallery is touched; it makes the first tick after release
	 * skip advancing.
	 */
	private boolean noticeTouch = false;
	private NoticeAdapter mNoticeAdapter;
	private MyProgressDialog mProgressDialog;
	ImageView iv_want_integral;
	ImageView iv_want_exchange;	
	ImageView iv_want_lottery;
	ImageView iv_want_recommend;
	ImageView iv_my_exchange;
	private EditTextWithDelete et_code;
	private Button bt_quick_integral;

	public HomeFragment() {
		// Created with the fragment so it exists before any timer tick; a Handler built this way
		// delivers to the looper of the constructing thread, so gl_notice.next() runs there and
		// not on the Timer thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				gl_notice.next();
			};
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		fl_notice = (FrameLayout) view.findViewById(R.id.fl_notice);
		gl_notice = (NoticeGallery) view.findViewById(R.id.gl_notice);

		tv_notice_title = (TextView) view.findViewById(R.id.tv_notice_title);
		pg_selected = (PointsGroup) view.findViewById(R.id.pg_selected);
		tv_notice_loading=(TextView)view.findViewById(R.id.tv_notice_loading);
		
		iv_want_integral = (ImageView) view.findViewById(R.id.iv_want_integral);
		iv_want_exchange = (ImageView) view.findViewById(R.id.iv_want_exchange);
		iv_want_lottery= (ImageView) view.findViewById(R.id.iv_want_lottery);
		iv_want_recommend= (ImageView) view.findViewById(R.id.iv_want_recommend);
		iv_my_exchange= (ImageView) view.findViewById(R.id.iv_my_exchange);
		bt_quick_integral= (Button) view.findViewById(R.id.bt_quick_integral);
		et_code= (EditTextWithDelete) view.findViewById(R.id.et_code);
		et_code.addTextChangedListener(myWatcher);
		// 设置gallery的点击和选中事件
		gl_notice.setOnItemSelectedListener(this);
		hasInitSelected = false; // a new gallery starts at its middle again
		gl_notice.setOnItemClickListener(this);
		// 设置img的点击
		tv_notice_loading.setOnClickListener(this);
		iv_want_integral.setOnClickListener(this);
		iv_want_exchange.setOnClickListener(this);
		iv_want_lottery.setOnClickListener(this);
		iv_want_recommend.setOnClickListener(this);
		iv_my_exchange.setOnClickListener(this);
		bt_quick_integral.setOnClickListener(this);
		DemenUtil mDemenUtil = new DemenUtil(getActivity());
		// Each shortcut image is 19% of the screen width tall, e.g. a 1080 px wide screen gives
		// (int)205.2 = 205 px.
		int btHeight=(int)(mDemenUtil.getWidthPx() * 0.19f);
		iv_want_integral.getLayoutParams().height =btHeight;
		iv_want_exchange.getLayoutParams().height =btHeight;
		iv_want_lottery.getLayoutParams().height =btHeight;
		iv_want_recommend.getLayoutParams().height =btHeight;
		iv_my_exchange.getLayoutParams().height =btHeight;

		// Must run before the refresh below, since resetSize is where mNoticeAdapter is created
		// and attached to the gallery.
		resetSize();
		
		mNoticeAdapter.refresh();

		return view;
	}

	@Override
	public void onResume() {
		// Rotation restarts each time the fragment resumes; the null check inside keeps a second
		// resume from adding another timer.
		startNoticeTimer();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Cancelling and nulling the timer stops ticks while paused and lets the next resume
		// create a fresh one.
		endNoticeTimer();
		super.onPause();
	}

	/**
	 * 强制校正图片尺寸
	 */
	private void resetSize() {
		// 广播图
		DemenUtil mDemenUtil = new DemenUtil(getActivity());
		// 以屏幕宽度为基准，适应不同分辨率
		int adHeight = (int) (mDemenUtil.getWidthPx() * 0.559f);
		// The notice area is 55.9% of the screen width tall, e.g. 1080 px gives (int)603.72 = 603
		// px. The cast requires fl_notice's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) fl_notice.getLayoutParams();
		adParams.height = adHeight;
		fl_notice.setLayoutParams(adParams);

		// The adapter gets the full width and this height for the notice images, plus the loading
		// label.
		mNoticeAdapter = new NoticeAdapter(getActivity(), ImageCache
				.from(getActivity()), mDemenUtil.getWidthPx(), adHeight,tv_notice_loading);
		gl_notice.setAdapter(mNoticeAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_notice_loading:
			// Refreshes only when isRequest reports false, so repeated taps on the label do not
			// start parallel loads.
			if(!mNoticeAdapter.isRequest()){
				mNoticeAdapter.refresh();
			}
			break;
		case R.id.iv_want_integral:
			Intent intent=new Intent(getActivity(),WantIntegralActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_want_exchange:
			Intent intent1=new Intent(getActivity(),WantExchangeActivity.class);
			startActivity(intent1);
			break;
		case R.id.iv_want_lottery:
			Intent intent2=new Intent(getActivity(),LotteryActivity.class);
			startActivity(intent2);
			break;
		case R.id.iv_want_recommend:
			Intent intent3=new Intent(getActivity(),RecommendMemberActivity.class);
			startActivity(intent3);
			break;
		case R.id.iv_my_exchange:
			Intent intent4=new Intent(getActivity(),MyOrderActivity.class);
			startActivity(intent4);
			break;
		case R.id.bt_quick_integral:
			String code=et_code.getText().toString().trim();
			// A formatted code is four groups of four characters joined by three spaces, 19
			// characters in all, e.g. "1234 5678 9012 3456". Any other length sets the error
			// asking for 16 digits and keeps focus on the field.
			if(code.equals("")||code.length()!=19){
				et_code.setError("请输入16位防伪码");
				et_code.requestFocus();
				break;
			}
			// Kept in a field so the network callback can dismiss it.
			mProgressDialog=new MyProgressDialog(getActivity());
			mProgressDialog.show();
			Parameter param=new Parameter();
			param.setParam("t", "ExchangeIntegral");
			param.setParam("id_user", UserData.getInstance(getActivity()).getString("id_user"));
			// The spaces inserted by myWatcher are removed, so the request carries the 16 bare
			// characters.
			param.setParam("code", code.replace(" ", ""));
			NetWork.doGet(param, new TaskHandler(){
				@Override
				public void result(int code, String resMsg) {
					// A reply that comes after the fragment has left its activity is dropped.
					if (!isAdded()) {
						return;
					}
					// Dismissed before parsing, so it closes on success, on a failed request and
					// on malformed JSON alike.
					mProgressDialog.dismiss();
					// Any non-zero code is treated as a failed request, and only code 0 has its
					// body parsed.
					if(code==0){
						try {
							JSONObject json=new JSONObject(resMsg);
							int ret=json.getInt("ret");
							// ret 1 forwards data's name_chn and text. Any other ret forwards the
							// reply's msg as text with an empty name, so one result screen shows
							// both outcomes.
							if(ret==1){
								String name=json.getJSONObject("data").getString("name_chn");
								String text=json.getJSONObject("data").getString("text");
								startActivity(new Intent(getActivity(),WantIntegralResultActivity.class).putExtra("name",name).putExtra("text",text));
							}else{
								String msg=json.getString("msg");
								startActivity(new Intent(getActivity(),WantIntegralResultActivity.class).putExtra("name","").putExtra("text",msg));
								
							}
						} catch (JSONException e) {
							// A missing key or an unparsable body ends here and shows the same
							// failure toast as a failed request.
							e.printStackTrace();
							Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
					}
				}
				
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 点击广播
	 */
	@Override
	public void onItemClick(AdapterView<?> view, View arg1, int position,
			long arg3) {
		// 公告图点击
		if (view.getId() == R.id.gl_notice) {
			Intent intent=null;
			NoticeModel model = mNoticeAdapter.getItem(position);
			// model.type picks the target: CJ, JF, DH and TJ open the matching shortcut activity,
			// and News opens its nested news item as a web page. Any other type leaves intent
			// null, and nothing starts.
			if ("CJ".equals(model.type))
				intent = new Intent(getActivity(),
						LotteryActivity.class);
			else if ("JF".equals(model.type))
				intent = new Intent(getActivity(),
						WantIntegralActivity.class);
			else if ("DH".equals(model.type))
				intent = new Intent(getActivity(),
						WantExchangeActivity.class);
			else if ("TJ".equals(model.type))
				intent = new Intent(getActivity(),
						RecommendMemberActivity.class);
			else if ("News".equals(model.type)) {
				intent = new Intent(getActivity(),
						WebViewActivity.class);
				intent.putExtra("title", model.news.name_roll);
				intent.putExtra("content", model.news.content);
			}
			if(intent!=null){
				startActivity(intent);
			}
		}
	}

	/**
	 * 选中了nitce
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The first selection is not shown as a dot. Instead it moves the gallery to the middle,
		// aligned down to a multiple of the real count, e.g. getCount 1000 and getRealCount 3 give
		// initP = 500 - 500 % 3 = 498.
		if (!hasInitSelected) {
			hasInitSelected = true;
			// 避开手动滑动的间隙
			int initP = mNoticeAdapter.getCount() / 2;
			initP = initP - (initP % mNoticeAdapter.getRealCount());
			gl_notice.setSelection(initP);
		} else {
			mNoticeAdapter.getItem(position);
			// 对指示点定位
			pg_selected.initPoints(mNoticeAdapter.getRealCount());
			pg_selected
					.checkedPosition(mNoticeAdapter.getListPosition(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	// 广播计时
	private void startNoticeTimer() {
		if (mNoticeTimer == null) {
			mNoticeTimer = new Timer();
			// 立即开始，每4s切换一次公告
			mNoticeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread and only posts a message. While the gallery is
					// touched it records the touch; the first tick after release clears the flag
					// instead of advancing, so the gallery waits at least one more period before
					// moving on.
					if (gl_notice.isOnTouch()) {// 触摸状态
						noticeTouch = true;
					} else {
						if (noticeTouch) {
							noticeTouch = false;
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			}, 0, 4000);
		}
	}

	private void endNoticeTimer() {
		if (mNoticeTimer != null) {
			mNoticeTimer.cancel();
			mNoticeTimer = null;
		}
	}
	

	TextWatcher myWatcher = new TextWatcher() {
		// State shared across the three callbacks of one edit: beforeTextChanged records the
		// length and space count, onTextChanged copies the new text into buffer, and
		// afterTextChanged rewrites the field from buffer.
		int beforeTextLength = 0;
		int onTextLength = 0;
		private char[] tempChar;
		// Set when an edit needs reformatting; it also makes the nested callbacks caused by
		// setText in afterTextChanged return without work.
		boolean isChanged = false;
		int location = 0;
		private StringBuffer buffer = new StringBuffer();
		int konggeNumberB = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			onTextLength = s.length();
			buffer.append(s.toString());
			// Edits that keep the same length, texts of three characters or fewer, and the nested
			// change fired by the watcher's own setText are left alone. In the nested case this
			// resets isChanged, so the nested afterTextChanged does nothing.
			if (onTextLength == beforeTextLength || onTextLength <= 3 ||isChanged) {
				isChanged = false;
				return;
			}
			isChanged = true;
			Log.e("onTextChanged", "onTextChanged");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			beforeTextLength = s.length();
			// Emptied before each edit, so onTextChanged leaves only the current text in it.
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					konggeNumberB++;
				}
			}
			Log.e("beforeTextChanged", "beforeTextChanged");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.e("afterTextChanged", "afterTextChanged");
			if (isChanged) {
				location = et_code.getSelectionEnd();
				int index = 0;
				// The first pass strips every space and advances index only when nothing was
				// removed.
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}
				index = 0;
				int konggeNumberC = 0;
				// The second pass inserts a space at indexes 4, 9, 14 and 19, counted after
				// earlier inserts, because each insert lengthens buffer. E.g. "12345678" becomes
				// "1234 5678", and 16 digits become "1234 5678 9012 3456".
				while (index < buffer.length()) {
					if (index == 4 || index == 9 || index == 14|| index == 19) {
						buffer.insert(index, ' ');
						konggeNumberC++;
					}
					index++;
				}

				if (konggeNumberC > konggeNumberB) {
					location += (konggeNumberC - konggeNumberB);
				}

				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}
				// setText fires the watcher again; isChanged is still true here, which makes that
				// nested pass return early.
				et_code.setText(str);
				Editable etable = et_code.getText();
				// The caret is placed at the end of the reformatted text.
				Selection.setSelection(etable, etable.length());
				isChanged = false;
			}

		}

	};
}
