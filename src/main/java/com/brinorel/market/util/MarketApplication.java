package com.brinorel.market.util;

import android.app.Activity;
import android.app.Application;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class MarketApplication extends Application {

	/**
	 * As a set, adding the same Activity twice keeps one entry. Entries are held weakly, so an
	 * activity destroyed during navigation is not kept alive until finishMain removes it.
	 */
	private Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	private Activity loadActivity;
	

	/**
	 * 获取管理元素的个数
	 */
	public int getActivityNum() {
		return activities.size();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void finishMain() {

		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Removing through the iterator before finish() keeps the set consistent while
			// iterating.
			it.remove();
			if (!activity.isFinishing())
				activity.finish();
		}

	}

	/**
	 * 当系统内存不足时回收内存
	 */
	@Override
	public void onLowMemory() {
		System.gc();
	}
	
	

	public Activity getLoadActivity() {
		return loadActivity;
	}

	public void setLoadActivity(Activity loadActivity) {
		this.loadActivity = loadActivity;
	}
	

	public void finishLoading() {
		// The field is cleared only when this call finishes the activity. An activity already
		// finishing stays referenced.
		if(loadActivity != null && !loadActivity.isFinishing()){
			loadActivity.finish();
			loadActivity = null;
		}
	}
}
