// 替身：代替 ShareSDK（仓库里没有，是登录和分享服务）的初始化；本替身无需初始化。
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Empty here, while the real ShareSDK sets itself up in this call.
	 */
	public static void initSDK(Context context) {
	}
}
