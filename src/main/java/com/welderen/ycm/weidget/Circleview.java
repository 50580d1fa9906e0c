/*
 * Draws a lottery pointer bitmap and spins it on a background thread until it lands on one of six
 * slots 60 degrees apart. The constructor starts the thread, which every 30 ms advances Angel
 * while stopRoter is false and requests a redraw. A caller picks the slot and message with
 * setStopPlace and starts with setStopRoter(false). On reaching maxAngel, the thread stops itself
 * and has the handler show that message as a toast.
 */
package com.welderen.ycm.weidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.welderen.frame.utils.DensityUtil;
import com.welderen.ycm.R;

public class Circleview extends ImageView implements Runnable {
	private Bitmap mHourBitmap;
	private boolean bInitComplete = false;
	private volatile boolean stopRoter = true;
	float Angel = 0f;
	Matrix matx = new Matrix();
	String toast = "";
	float maxAngel = 0f;
	int screnWidth = 0;
	/**
	 * Made with no Looper argument, so it binds to the thread that constructs the view. This is
	 * why the toast sent from run is shown there and not on the spin thread.
	 */
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 默认在主线程中执行
			Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
		};
	};

	Context context;

	/** The spin thread; it ends when the view leaves its window. */
	private Thread spinThread;

	/**
	 * "with" is the pixel width used to center the pointer horizontally; the spin thread starts
	 * here but stays idle until stopRoter becomes false, and runs until the view is detached.
	 */
	public Circleview(Context context, int with) {
		super(context);
		this.screnWidth = with;
		this.context = context;
		init();
		spinThread = new Thread(this);
		spinThread.start();// 开始旋转
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The interrupt ends run through the InterruptedException from sleep. The thread is
		// started only in the constructor, so a view attached again afterwards no longer spins.
		spinThread.interrupt();
	}

	public void init() {
		mHourBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_lottery_pointer);
		bInitComplete = true;
	}

	public void setRotate_degree(float rotate_degree) {
		this.Angel = rotate_degree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		matx.reset();
		canvas.drawColor(Color.TRANSPARENT);
		if (bInitComplete) {
			Paint localPaint = new Paint();
			localPaint.setAntiAlias(true);
			localPaint.setFilterBitmap(true);
			matx.setTranslate(
					screnWidth / 2 - mHourBitmap.getWidth() / 2,
					DensityUtil.dip2px(getContext(), 300) / 2
							- mHourBitmap.getHeight()
							+ DensityUtil.dip2px(getContext(), 40));
			// preRotate applies before the translation, so the pivot is in bitmap coordinates:
			// centred horizontally and four fifths of the way down.
			matx.preRotate(Angel, mHourBitmap.getWidth() / 2,
					mHourBitmap.getHeight() * 4 / 5);
			canvas.drawBitmap(mHourBitmap, matx, localPaint);

		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				if (!isStopRoter()) {
					// A maxAngel of 0 means no target yet, so the spin goes on. Otherwise it stops
					// at the first step at or past the target, which can pass it by less than one
					// step.
					if (maxAngel != 0 && Angel >= maxAngel) {
						toastHandler.sendEmptyMessage(0);
						this.setStopRoter(true);
						maxAngel = 0;
					} else {
						// Steps are 15 degrees while more than a full turn remains, then 10
						// degrees through the last turn.
						if (maxAngel - Angel < 360) {
							Angel += 10;
							this.setRotate_degree(Angel);
						} else {
							Angel += 15;
							this.setRotate_degree(Angel);
						}
						postInvalidate();// 界面刷新
					}

				}
				Thread.sleep(30);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void setStopPlace(int StopPlace, String content) {
		getRoterByPlace(StopPlace);
		this.toast = content;
	}

	// 1080度后必须停的位置 ，1080°+360+与中心点的距离
	void getRoterByPlace(int StopPlace) {
		float roter = this.getRoteCenter(StopPlace);
		float current = this.getCurrentRoter();
		float ca = current - roter;
		// Example: Angel 400 and place 2 give current 40, centre 120 and ca -80. So maxAngel is
		// 400+1440+80 = 1920, and 1920 mod 360 is 120, the slot centre, reached after over four
		// more turns.
		maxAngel = Angel + 1080 + 360 - ca;
	}

	// 每个点中线的位置
	float getRoteCenter(int place) {
		float rotecenter = 0;
		switch (place) {
		case 0:
			rotecenter =  0;
			break;
		case 1:
			rotecenter =  60;
			break;
		case 2:
			rotecenter =  120;
			break;
		case 3:
			rotecenter =  180;
			break;
		case 4:
			rotecenter =  240;
			break;
		case 5:
			rotecenter =  300;
			break;
		default:
			break;
		}
		return rotecenter;
	}

	// 得到当前位置,两次旋转的角度
	float getCurrentRoter() {
		// Reduces Angel to its angle within one turn; for example, 750 gives cu 2 and returns 30.
		int cu = (int) Angel / 360;
		float angel = 0;
		if (cu == 0) {
			angel = Angel;
		} else {
			angel = Angel - cu * 360;
		}
		return angel;

	}

	public boolean isStopRoter() {
		return stopRoter;
	}

	public void setStopRoter(boolean stopRoter) {
		this.stopRoter = stopRoter;
	}

}
