// 替身：代替百度定位 SDK（仓库里没有）的定位回调接口。
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
