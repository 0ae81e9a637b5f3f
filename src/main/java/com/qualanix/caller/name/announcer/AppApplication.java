/*
 * Keeps the application Context in a static field at startup so other classes can reach it through
 * getAppContext. It then sets up the purchase helper only when no purchase is recorded.
 */
package com.qualanix.caller.name.announcer;

import android.app.Application;
import android.content.Context;

import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.PurchaseHelper;

public class AppApplication extends Application {
	private static Context appContext;

	private void initSdk() {
		if (!AnnouncerPrefs.isPurchased(appContext)) {
			PurchaseHelper.getInstance().init(appContext);
		}

	}

	private static void setAppContext(Context context) {
		appContext = context;
	}

	private void releaseResources() {

	}

	/**
	 * Returns null until onCreate has run, because only onCreate sets the field.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setAppContext(getApplicationContext());

		String storeUrl = "http://play.google.com/store/apps/details?id=" + appContext.getPackageName();

		initSdk();


	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		releaseResources();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		releaseResources();
	}

}
