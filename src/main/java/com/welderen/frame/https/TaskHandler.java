/*
 * Bound to the main looper, so the messages NetWork sends from worker threads arrive in result on
 * the main thread, with what as the code.
 */
package com.welderen.frame.https;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 网络请求回调，result在主线程执行
 */
public abstract class TaskHandler extends Handler {

	public TaskHandler() {
		super(Looper.getMainLooper());
	}

	/**
	 * @param code
	 *            0请求成功，其它为失败
	 * @param resMsg
	 *            成功时为返回内容，失败时为错误信息
	 */
	public abstract void result(int code, String resMsg);

	@Override
	public void handleMessage(Message msg) {
		result(msg.what, (String) msg.obj);
	}
}
