/*
 * Builds one LocationService when the process starts and keeps it in a public field, using the
 * application context so it holds no activity.
 */
package com.sytazo.yunzhidao.applications;

import android.app.Application;

import com.sytazo.yunzhidao.server.LocationService;

public class LocationApplication extends Application {
	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		// 定位服务
		locationService = new LocationService(getApplicationContext());
	}
}
