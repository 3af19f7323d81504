/*
 * Splash screen that picks the guide pages or the main page by comparing the version code saved
 * under the "start" preference key with the installed version code. onCreate posts a delayed
 * message to the handler. The handler opens the chosen activity and finishes the splash. onDestroy
 * drops any message still pending.
 */
package com.sytazo.yunzhidao.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sytazo.yunzhidao.R;
import com.sytazo.yunzhidao.tools.SpUtil;

public class StartPageActivity extends BaseActivity {
	private int FIRST=0;//第一次进入的时候
	private int NOTFIRST=1;//不是第一次进入的时候
	/**
	 * Runs on the main thread, and the version is saved only when the message is delivered, so a
	 * splash closed early shows the guide again on the next launch.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Intent intent=new Intent();
			if(what == FIRST){
				SpUtil.getStance(StartPageActivity.this).put("start",getVersionCode()+"");
				intent.setClass(StartPageActivity.this,GuideActivity.class);
			}else{
				intent.setClass(StartPageActivity.this,MainActivity.class);
			}
			startActivity(intent);
			finish();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		String start = SpUtil.getStance(StartPageActivity.this).get("start");
		// A missing key counts as version 0, so a fresh install always sees the guide; for
		// example, a stored "3" with installed code 4 also picks FIRST and waits 3000 ms.
		start=start==null?"0":start;
		Message message = Message.obtain();
		if(Integer.valueOf(start)<getVersionCode()){
			message.what=FIRST;
			handler.sendMessageDelayed(message, 3000);
		}else{
			message.what=NOTFIRST;
			handler.sendMessageDelayed(message, 1000);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 闪屏时退出，就不再打开引导页或主页
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void init() {

	}
	@Override
	protected void findView() {

	}
	/**
	 * 自动获取版本号
	 FLAG:用来比较版本号
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			versionCode=packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
