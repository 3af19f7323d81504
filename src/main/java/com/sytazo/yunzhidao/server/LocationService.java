/*
 * Thin wrapper that passes listener registration, options and start/stop to one LocationClient
 * built from the given context.
 */
package com.sytazo.yunzhidao.server;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务，包装百度定位的 LocationClient
 */
public class LocationService {
	private LocationClient client;

	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	/**
	 * Returns a new option holding the library defaults; it changes nothing until it is passed to
	 * setLocationOption.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		return new LocationClientOption();
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
