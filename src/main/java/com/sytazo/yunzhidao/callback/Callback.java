/*
 * Actions the page's JavaScript can ask of the native side; JsToNative forwards each bridge call
 * to one implementation of this interface and returns its result unchanged.
 */
package com.sytazo.yunzhidao.callback;

/**
 * JS调原生方法回调
 */
public interface Callback {
    void toN();
	void toIndex();
	/**
	 * 返回（上一步）
	 */
	void back();
	/**
	 * 定位
	 */
	void locale();
	/**
	 * 启动相机
	 */
	void camera();
	/**
	 * 启动图片选择
	 */
	void picture();
	/**
	 * 分享
	 */
	void share(String title, String text, String imgUrl, String url);
	/**
	 * 微信支付
	 */
	void wxPay(String price, String orderId);
	/**
	 * 扫码
	 */
	void decode();
	/**
	 * 获取登录信息
	 */
	String getLogin();
	/**
	 * 保存登录信息
	 */
	void putLogin(String userName, String pwd);
	/**
	 * 获取版本信息
	 */
	String getVersion();
	/**
	 * 判断是否更新
	 */
	boolean isUpdate();
}
