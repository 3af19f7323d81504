// 替身：代替微信 SDK（旧包名，仓库里没有；是支付服务）的支付请求。
package com.tencent.mm.sdk.modelpay;

/**
 * Unlike the WeChat SDK's PayReq, this extends no BaseReq and has no checkArgs.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
