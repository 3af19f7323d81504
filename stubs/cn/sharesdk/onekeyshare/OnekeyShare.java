// 替身：代替 ShareSDK（仓库里没有，是登录和分享服务）的一键分享。
// show() 把标题、文字和链接交给 Android 的分享选择框（ACTION_SEND）。
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String site;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	// 以下几项分享面板不用
	public void setTitleUrl(String titleUrl) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setImageUrl(String imageUrl) {
	}

	/**
	 * Opens Android's own share chooser rather than ShareSDK's platform panel, so the image and
	 * title link are never shared.
	 */
	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url == null || url.isEmpty() ? text : text + " " + url);
		Intent chooser = Intent.createChooser(intent, site);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
