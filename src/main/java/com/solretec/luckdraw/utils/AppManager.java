/*
 * Tracks open screens in one static stack so that any of them, or all, can be closed from
 * anywhere. Screens add and remove themselves through the shared instance, and the finish methods
 * take entries off the stack before finishing them.
 */
package com.solretec.luckdraw.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity管理，用于关闭指定界面或全部界面
 */
public class AppManager {
	/**
	 * Static, so every caller, the static finishActivity included, sees the same stack whatever
	 * instance it holds.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除Activity（界面销毁时）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束指定类名的Activity
	 */
	public static void finishActivity(Class<?> cls) {
		List<Activity> finishList = new ArrayList<Activity>();
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				finishList.add(activity);
			}
		}
		// Removing the matches first and finishing them afterwards means the loop never walks the
		// stack while it changes.
		activityStack.removeAll(finishList);
		for (Activity activity : finishList) {
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// The copy lets the stack be cleared before any finish, so removals triggered by finishing
		// never touch the list being walked.
		List<Activity> finishList = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : finishList) {
			activity.finish();
		}
	}
}
