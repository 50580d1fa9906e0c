/*
 * Keeps one shared stack of the app's live MjkdActivity instances so any one, the newest, or all
 * of them can be finished from anywhere. MjkdActivity pushes itself in onCreate and removes itself
 * in onDestroy, and its finish() comes back here, so the stack follows the activity lifecycle.
 */
package com.welderen.frame.manage;

import android.content.Context;

import com.welderen.mjkd.superclass.MjkdActivity;

import java.util.Stack;

/**
 * 项目中的所有的Activity的管理类
 * 
 */
public class ActsManager {
	private static ActsManager instance;
	/**
	 * Ordered oldest to newest; the last element is the most recently created activity still
	 * alive.
	 */
	private Stack<MjkdActivity> activities = new Stack<MjkdActivity>();

	/**
	 * Created lazily on the first call, then the same instance is returned.
	 */
	public static ActsManager getInstance() {
		if (instance == null) {
			instance = new ActsManager();
		}
		return instance;
	}

	private ActsManager() {
	}

	/**
	 * 把Activity放在栈中
	 * 
	 * @param activity
	 */
	public void addActivity(MjkdActivity activity) {
		if (activity != null) {
			activities.add(activity);
		}
	}

	/**
	 * activity销毁时，把activity从栈中取出
	 * 
	 * @param activity
	 */
	public void removeActivity(MjkdActivity activity) {
		if (activity != null) {
			// Stack.remove drops the first equal element and does nothing if the activity is
			// absent.
			activities.remove(activity);
		}
	}

	/**
	 * 结束指定的Activity
	 * 
	 * @param activity
	 */
	public void finishActivity(MjkdActivity activity) {
		if (activity != null) {
			activities.remove(activity);
		}
		// Calls the activity's finishActivity, which goes straight to Activity.finish; calling
		// finish() here would loop back into this method.
		activity.finishActivity();
	}

	/**
	 * 获取栈顶的activity
	 */
	public MjkdActivity getCurrentActivity() {
		// lastElement throws NoSuchElementException when the stack is empty.
		return activities.lastElement();
	}
	/**
	 * 结束栈顶的Activity
	 */
	public void finishCurrentActivity() {
		MjkdActivity activity = activities.lastElement();
		finishActivity(activity);
	}

	/**
	 * 关闭所有的activity，并结束当前进程
	 */
	public void exit(Context context) {
		try {
			for (MjkdActivity activity : activities) {
				if (activity != null)
					activity.finishActivity();
			}
			// Cleared before System.exit(0), which ends the whole process.
			activities.clear();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
