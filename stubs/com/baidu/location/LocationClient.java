// 替身：代替百度定位 SDK（仓库里没有）的 LocationClient。
// start() 取 Android LocationManager 最近的位置（GPS，其次网络），交给注册的监听；
// 没有位置时交出 TypeServerError。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// 本替身不用定位参数
	}

	/**
	 * Calls the listeners once, on the calling thread, with Android's raw coordinates. Baidu's
	 * client instead runs its own service and calls back later.
	 */
	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		BDLocation result = new BDLocation(BDLocation.TypeServerError, 0, 0);
		Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location fix = gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (fix != null) {
			int type = gps != null ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
			result = new BDLocation(type, fix.getLatitude(), fix.getLongitude());
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(result);
		}
	}

	public void stop() {
		// 每次 start() 只取一次位置，没有要停的
	}
}
