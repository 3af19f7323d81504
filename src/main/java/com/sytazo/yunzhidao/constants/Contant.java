/*
 * Holds the server base address and the page, upload, payment and update URLs built from it, all
 * as mutable static fields. Getters for browsable pages append "?_=" plus the current time in
 * milliseconds, so each call yields a distinct URL. The payment, order-list and upload getters
 * return the plain address. setHost rebuilds every URL from a new host, so it must run before any
 * URL is read for the change to take effect.
 */
package com.sytazo.yunzhidao.constants;

import java.util.Date;

public class Contant {
	/**
	 * Fields are set once at class load from this default; the other fields follow a new host only
	 * through setHost.
	 */
	private static String host="http://www.host.example/";
	public static String indexUrl=host+"/front/index.jhtml";
	public static String mineUrl=host+"/front/my/index.jhtml";
	public static String managerUrl=host+"/front/housekeeper/index.jhtml";
	public static String areaUrl=host+"/front/community/index.jhtml";
	public static String expressUrl=host+"/express/index.jhtml";
	public static String shareUrl=host+"/front/community/index.jhtml";
	public static String negCUrl=host+"/front/neighbor/index.jhtml";
	public static String fwUrl=host+"/front/neighbor/share.jhtml";
	public static String negUrl=host+"/front/neighbor/mynlist.jhtml";
	public static String ywUrl=host+"/front/neighbor/market.jhtml";
	public static String foodUrl=host+"/front/neighbor/cate.jhtml";
	//图片的上传
	public static String uploadUrl=host+"/admin/imgUpLoder/singleImgSave.do";
	public static String appID="YOUR_WECHAT_APP_ID";
	public static String wxOrder=host+"/weixinpay/weixin_app.jhtml";
	public static String orderList=host+"/weixinpay/app_return.jhtml";
	public static String  UPDATE_VERSION =host+"/getVersion.jhtml";
	public static String getOrderList() {
		return orderList;
	}
	public static String getIndexUrl() {
		// Date().getTime() is epoch milliseconds, so two calls within the same millisecond return
		// the same URL.
		return indexUrl+"?_="+new Date().getTime();
	}
	public static String getMineUrl() {
		return mineUrl+"?_="+new Date().getTime();
	};
	public static String getManagerUrl() {
		return managerUrl+"?_="+new Date().getTime();
	};
	public static String getAreaUrl() {
		return areaUrl+"?_="+new Date().getTime();
	};
	public static String getExpressUrl() {
		return expressUrl+"?_="+new Date().getTime();
	};
	public static String getShareUrl() {
		return shareUrl+"?_="+new Date().getTime();
	};
	public static String getNegCUrl() {
		return negCUrl+"?_="+new Date().getTime();
	};
	public static String getFwUrl() {
		return fwUrl+"?_="+new Date().getTime();
	};
	public static String getNegUrl() {
		return negUrl+"?_="+new Date().getTime();
	};
	public static String getYwUrl() {
		return ywUrl+"?_="+new Date().getTime();
	}
	public static String getWxOrder() {
		return wxOrder;
	};
	public static String getFoodUrl() {
		return foodUrl+"?_="+new Date().getTime();
	};
	public static String getUploadUrl() {
		return uploadUrl;
	}

	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		Contant.host = "http://"+host+"/";
		Contant.indexUrl=Contant.host+"/front/index.jhtml";
		mineUrl=Contant.host+"/front/my/index.jhtml";
		managerUrl=Contant.host+"/front/housekeeper/index.jhtml";
		areaUrl=Contant.host+"/front/community/index.jhtml";
		expressUrl=Contant.host+"/express/index.jhtml";
		shareUrl=Contant.host+"/front/community/index.jhtml";
		negCUrl=Contant.host+"/front/neighbor/index.jhtml";
		fwUrl=Contant.host+"/front/neighbor/share.jhtml";
		negUrl=Contant.host+"/front/neighbor/mynlist.jhtml";
		ywUrl=Contant.host+"/front/neighbor/market.jhtml";
		foodUrl=Contant.host+"/front/neighbor/cate.jhtml";
		//图片的上传
		uploadUrl=Contant.host+"/admin/imgUpLoder/singleImgSave.do";
		wxOrder=Contant.host+"/weixinpay/weixin_app.jhtml";
		orderList=Contant.host+"/weixinpay/app_return.jhtml";
		UPDATE_VERSION=Contant.host+"/getVersion.jhtml";
	}

	public static final String IMAGE_CACHE="ImageCache";
}
