/*
 * Abstract Activity base that obliges subclasses to provide init and findView hooks.
 */
package com.sytazo.yunzhidao.activity;

import android.app.Activity;

/**   
 * 页面的基类
 */
public abstract class BaseActivity extends Activity {
	protected abstract void init();
	protected abstract void findView();
}
