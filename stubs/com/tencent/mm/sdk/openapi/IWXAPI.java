// 替身：代替微信 SDK（旧包名，仓库里没有；是支付服务）的 IWXAPI。
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	/**
	 * The WeChat SDK's sendReq takes any BaseReq, not only PayReq.
	 */
	boolean sendReq(PayReq req);
}
