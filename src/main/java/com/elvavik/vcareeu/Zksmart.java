package com.elvavik.vcareeu;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities and reads the values the gateway setup saved in the
 * preferences file "gw_mac".
 */
public class Zksmart extends Application {

	/**
	 * Set in onCreate, so it is null until the application exists; SendDataRunnable reads the
	 * saved gateway values through it.
	 */
	public static Zksmart zksmart;
	private final List<Activity> activitys = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		zksmart = this;
	}

	public void addActivitys(Activity activity) {
		activitys.add(activity);
	}

	/**
	 * A saved value such as "gwMac" or "SID", or "" when none was saved.
	 */
	public String getShareVlues(String key) {
		return getSharedPreferences("gw_mac", MODE_PRIVATE).getString(key, "");
	}
}
