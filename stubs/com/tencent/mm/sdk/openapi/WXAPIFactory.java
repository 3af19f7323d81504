// 替身：代替微信 SDK（旧包名，仓库里没有；是支付服务）。
// 这里没有微信：sendReq 只留下收到的请求，回答 false，即没有付款。
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/**
	 * The appId is ignored, and nothing is registered with WeChat.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandIn();
	}

	public static class StandIn implements IWXAPI {
		/** 最后收到的请求 */
		public PayReq lastReq;

		@Override
		public boolean sendReq(PayReq req) {
			lastReq = req;
			// WeChat's own sendReq returns true once the request has been handed to WeChat.
			return false;
		}
	}
}
