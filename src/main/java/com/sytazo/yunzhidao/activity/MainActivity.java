/*
 * Runs the app's web pages inside one WebView and adds the native features those pages need: two
 * bottom navigation bars, location, camera and gallery uploads, QR scanning, sharing, WeChat
 * payment and self-update. Page script reaches native code through JsToNative and the IndexAndN
 * callback. Navigation, location, share and download events are posted to a single handler, which
 * does the WebView and dialog work in one place. Flags such as isIndex and isNeg are set before a
 * page loads and read in onPageFinished to switch nav bars. tempFile is shared across the camera,
 * crop and upload steps, and mVersionCode is shared across the update check, download and install.
 */
package com.sytazo.yunzhidao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.sytazo.yunzhidao.R;
import com.sytazo.yunzhidao.applications.LocationApplication;
import com.sytazo.yunzhidao.callback.JsToNative;
import com.sytazo.yunzhidao.constants.Contant;
import com.sytazo.yunzhidao.network.HttpUtils;
import com.sytazo.yunzhidao.server.LocationService;
import com.sytazo.yunzhidao.tools.FileUtil;
import com.sytazo.yunzhidao.tools.FilesUtils;
import com.sytazo.yunzhidao.tools.ImageUtil;
import com.sytazo.yunzhidao.tools.SpUtil;
import com.dzt.zxingdemo.CaptureActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also listens to layout changes on its root view so it can tell when the soft
 * keyboard opens or closes and hide the nav bars while it is open.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends BaseActivity implements View.OnLayoutChangeListener{

	/**
	 * Pixel threshold for keyboard detection, set in onCreate to one third of the screen height;
	 * for a 1920 px screen it is 640, so the bottom edge must move by more than 640 px.
	 */
	private int keyHeight;
	/**主页的请求码*/
	private final static int FILECHOOSER_RESULTCODE = 1 ;
	/**
	 * The camera writes its picture into tempFile, and the result then goes to cropping rather
	 * than straight to upload.
	 */
	private final static int CAMERA_REQUEST_CODE = 2;
	/**
	 * Result of the crop activity; the cropped image in tempFile is uploaded.
	 */
	private final static int RESULT_REQUEST_CODE = 3; 
	/**
	 * Used both by the header button and by the page-triggered decode(); either way the scanned
	 * text returns to the page.
	 */
	private final static int SCAN_CODE = 16;
	/**
	 * Also used as a handler message code, not only as a request code, so its value must not match
	 * any other handler "what" value.
	 */
	private final static int SHARE_REQUEST_CODE = 11;
	private static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Handler message code for a location fix; it must stay distinct from the other "what" values
	 * because the handler compares each with ==.
	 */
	private static final int LOCATION = 10;
	
	private LinearLayout mLLIndex,mLLShare;
	private LinearLayout mLLManager,mLLMine;
	private LinearLayout mLLNegC,mLLFw,mLLNeg,mLLYu,mLLFood;
	private ImageView mIndexImg,mShareImg,mManagerImg,mMineImg;
	private TextView mIndexTv,mShareTv,mManagerTv,mMineTv;
	private ImageView mNegCImg,mFwImg,mNegImg,mYuImg,mFoodImg;
	private TextView mNegCTv,mFwTv,mNegTv,mYuTv,mFoodTv;
	
	protected LinearLayout mLlIndex;
	protected LinearLayout mLltwo;
	/**
	 * Highlighted first-level tab, 1 to 4; showNav compares against it to decide what to
	 * un-highlight.
	 */
	private int position = 1;//导航条默认显示第一个
	/**
	 * Zero means no second-level tab is highlighted yet, so the first showTwoNav only highlights
	 * and restores nothing.
	 */
	private int twoPosition = 0;
	/**
	 * Previous tab positions, pushed when moving to a non-home tab and replaced with an empty list
	 * when returning to the home or street-community tab.
	 */
	private List<Integer> status;
	/**
	 * True while back presses are handled normally. checkQuit sets it false for three seconds, and
	 * during that window onKeyDown falls through to the default back handling.
	 */
	private boolean isFrist = true;
	/**
	 * Set by toIndexs and cleared by onPageFinished once the first-level nav has been shown for
	 * the loaded page.
	 */
	private boolean isIndex;
	
	private static final int NEG = 5;
	private static final int INDEX = 4;
	private static final int BACK = 6;
	private static final int LOCAL = 7;
	private static final int NOLOCAL = 8;
	
	/**
	 * The only WebView; every tab, callback and JavaScript result goes through it.
	 */
	private WebView mWvManager;
	private ProgressBar mPbManager;
	
	private WebBackForwardList mWebBackForwardList;
	/**
	 * Set by the NEG message so that the next onPageFinished swaps to the second-level nav with
	 * its first item highlighted.
	 */
	private boolean isNeg;

	private LocationService locationService;
	
	private com.sytazo.yunzhidao.callback.Callback callback;
	/**
	 * Written by the location listener and read by the polling thread started from the
	 * surrounding-area tab.
	 */
	private boolean isLocateSuccess;
	/**
	 * Set when the LOCATION message has loaded the surrounding page with coordinates; the polling
	 * thread reads it so it does not also post NOLOCAL.
	 */
	private boolean isYwLoad;
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	
	private static final int DOWN_UPDATE = 20;
    private static final int DOWN_OVER = 21;
    /**
     * Records which nav bar was hidden when the keyboard opened, 0 for first level and 1 for
     * second, so the same bar comes back when it closes.
     */
    private int meunIndex = 0;//主页菜单显示的位置
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			
			if (what == INDEX) {
				toIndexs();
			}
			// Clears the tab history, loads the street-community page and lets onPageFinished
			// switch to the second-level nav.
			if (what == NEG) {
				status = new ArrayList<Integer>();
				mWvManager.loadUrl(Contant.negCUrl);
				isNeg = true;
			}
			if (what == BACK) {
				// Reads the URL of the current history entry. Tab root pages return to a root page
				// instead of going back, the neighbour index returns home, the login or front
				// index asks to quit, and any other page goes back one step.
				mWebBackForwardList = mWvManager.copyBackForwardList();
				if(mWebBackForwardList.getCurrentIndex()>0){
					String url = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()).getUrl();
					// For example, ".../front/my/index.html" with the first-level bar visible
					// reloads home, while the same match with the second-level bar visible reloads
					// the street-community page and highlights its first item.
					if(url.contains("/front/neighbor/share.") ||url.contains("/front/neighbor/mynlist.") || url.contains("/front/neighbor/market.") || url.contains("/front/neighbor/cate.") || url.contains("/front/my/index.") || url.contains("/front/housekeeper/index.")){
						if(mLlIndex.isShown()){
							toIndexs();
							status = new ArrayList<Integer>();
						} 
						if(mLltwo.isShown()){
							mWvManager.loadUrl(Contant.getNegCUrl());
							showTwoNav(1);
							status = new ArrayList<Integer>(); 
						}
					}else if(url.contains("/front/neighbor/index.")){
						toIndexs();
						
					}else if(url.contains("http://www.portal.example/login.") || url.contains("/front/index.")){
						System.out.println("---------------> inin in ");
						// Only asks to quit while not already inside the three-second exit window.
						if(isFrist){
							checkQuit();
						}
					}else{
						mWvManager.goBack();
					}
				}
			}
			// The "locate" preference tells who started locating. If it is null, a page started it
			// through locale(), so the fix goes to netcallback; for latitude 31.2 and longitude
			// 121.5 that is "javascript:netcallback(31.2,121.5);". Otherwise the surrounding-area
			// tab started it, so that page is loaded with the coordinates.
			if (what == LOCATION) {
				//定位成功后
				String isOn = SpUtil.getStance(MainActivity.this).get("locate");
				if(isOn == null){
					mWvManager.loadUrl("javascript:netcallback("+latitude+","+longitude+");");
				}else{
					SpUtil.getStance(MainActivity.this).put("locate", null);
					mWvManager.loadUrl(Contant.getYwUrl()+"&longitude="+longitude+"&latitude="+latitude);
					isYwLoad = true;
					isLocateSuccess = false;
				}
				// Locating is one-shot: the service is stopped after every fix handled here.
				locationService.stop();
			}
			// Builds a system share chooser from msgTitle, msgText and file, which shareMsg set
			// before posting. A null file gives plain text, and an existing regular file is
			// attached as a stream. A file that is set but missing leaves the type unset.
			if (what == SHARE_REQUEST_CODE) {
				Intent intent=new Intent(Intent.ACTION_SEND);
				if(file == null){
					intent.setType("text/plain");
				}else{
					if(file.exists() && file.isFile()){
			            intent.setType("*/*");  
			            Uri u = Uri.fromFile(file);  
			            intent.putExtra(Intent.EXTRA_STREAM, u);  
					}
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);  
				intent.putExtra(Intent.EXTRA_TEXT, msgText);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "分享"));
			}
			// Posted when the polling thread got neither a fix nor a page load, so the surrounding
			// page opens without coordinates.
			if(what == NOLOCAL){
				mWvManager.loadUrl(Contant.getYwUrl());
			}
			if(what == DOWN_UPDATE){
				// arg1 holds a download percentage computed in UpdateManager; mProgress was
				// assigned in showDownloadDialog before the download started.
				mProgress.setProgress(msg.arg1);
			}
			if(what == DOWN_OVER){
				// The file name must be built the same way as in UpdateManager and updateVersion,
				// from mVersionCode plus the fixed suffix.
				File apkfile = FilesUtils.getDiskCacheDir(MainActivity.this, mVersionCode+"NaQuHua.apk");
				if(apkfile.exists()){
					installApk(apkfile);
				}
			}
		};
	};

	/**
	 * 地图定位结果的回调
	 */
	private BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only null results and server-error results are ignored; any other result type is
			// taken as a fix and posted as LOCATION.
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
	            latitude = location.getLatitude();
	            //获取纬度信息
	            longitude = location.getLongitude();    //获取经度信息
	            Log.i("location:","getLatitude:"+location.getLatitude());
	            Log.i("location","getLongitude"+location.getLongitude());
	            isLocateSuccess = true;
	            Message msg = Message.obtain();
				msg.what = LOCATION;
				handler.sendMessage(msg);
	        }
		}
	};

    private String activityTitle;
	private double longitude;
	private double latitude;
	private IWXAPI api;
	/**
	 * Remote version string from the update check; it is compared as an integer and also forms
	 * part of the cached APK's file name.
	 */
	private String mVersionCode;
	/**
	 * Shared between camera(), cropPhoto and the upload steps; each step reassigns it, so
	 * onActivityResult always reads the file written by the most recent step.
	 */
	private File tempFile;
	/**
	 * True when the server reports a higher version code than the installed one; the page can read
	 * it through isUpdate(), and it makes the about page open the update dialog.
	 */
	private boolean isUpdate = false;

	private ValueCallback<Uri> mUploadMessage;

	private ProgressBar mProgress;
	
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";

	/**
	 * Path relative to Contant.getHost(), joined to it in downRunable.
	 */
	private String mDownUrl;

	/**
	 * msgText, msgTitle and file are set by shareMsg before it posts SHARE_REQUEST_CODE, because
	 * the handler reads them when building the intent.
	 */
	private String msgText;

	private String msgTitle;

	private File file;

	private View activityRootView;

	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById; findView must run before init, which uses
		// mWvManager.
		setContentView(R.layout.activity_manager);
		
		// Used only by wxPaying to send the PayReq built from the server's order response.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		activityRootView = findViewById(R.id.root);
		activityRootView.addOnLayoutChangeListener(this);
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
		// Example: a 1920 px tall screen gives 640, so a keyboard taking 800 px counts as opened.
		keyHeight = screenHeight/3;//阀值设置为屏幕高度的1/3
		
		findView();
		init();
		
		updateVersion();
		
		// This button opens the QR scanner, not sharing; its result arrives in onActivityResult
		// under SCAN_CODE.
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentse = new Intent(MainActivity.this, CaptureActivity.class);
				startActivityForResult(intentse, SCAN_CODE);
			}
		});
	}

	@Override
	protected void findView() {
		mWvManager = (WebView) findViewById(R.id.wvManager);
		mPbManager = (ProgressBar) findViewById(R.id.pbManager);
		//一级的
		mLlIndex = (LinearLayout) findViewById(R.id.llNavManager);
		//二级的
		mLltwo = (LinearLayout) findViewById(R.id.llNavN);
		
		mLLIndex=(LinearLayout) findViewById(R.id.navIndex);
		mLLIndex.setOnClickListener(new ManagerOnClickListener());
		mIndexImg=(ImageView) findViewById(R.id.navIndex_img);
		mIndexTv=(TextView) findViewById(R.id.navIndex_tv);
		
		mLLShare=(LinearLayout) findViewById(R.id.navShare);
		mLLShare.setOnClickListener(new ManagerOnClickListener());
		mShareImg=(ImageView) findViewById(R.id.navShare_img);
		mShareTv=(TextView) findViewById(R.id.navShare_tv);
		
		mLLManager=(LinearLayout) findViewById(R.id.navManager);
		mLLManager.setOnClickListener(new ManagerOnClickListener());
		mManagerImg=(ImageView) findViewById(R.id.navManager_img);
		mManagerTv=(TextView) findViewById(R.id.navManager_tv);
		
		mLLMine=(LinearLayout) findViewById(R.id.navMine);
		mLLMine.setOnClickListener(new ManagerOnClickListener());
		mMineImg=(ImageView) findViewById(R.id.navMine_img);
		mMineTv=(TextView) findViewById(R.id.navMine_tv);
		
		
		//二级
		//街道社区
		mLLNegC=(LinearLayout) findViewById(R.id.navNegC);
		mLLNegC.setOnClickListener(new ManagerOnClickListener());
		mNegCImg=(ImageView) findViewById(R.id.navNegC_img);
		mNegCTv=(TextView) findViewById(R.id.navNegC_tv);
		
		//服务
		mLLFw=(LinearLayout) findViewById(R.id.navFw);
		mLLFw.setOnClickListener(new ManagerOnClickListener());
		mFwImg=(ImageView) findViewById(R.id.navFw_img);
		mFwTv=(TextView) findViewById(R.id.navFw_tv);
		
		//小区
		mLLNeg=(LinearLayout) findViewById(R.id.navNeg);
		mLLNeg.setOnClickListener(new ManagerOnClickListener());
		mNegImg=(ImageView) findViewById(R.id.navNeg_img);
		mNegTv=(TextView) findViewById(R.id.navNeg_tv);
		
		//周边
		mLLYu=(LinearLayout) findViewById(R.id.navYw);
		mLLYu.setOnClickListener(new ManagerOnClickListener());
		mYuImg=(ImageView) findViewById(R.id.navYw_img);
		mYuTv=(TextView) findViewById(R.id.navYw_tv);
		
		//美食
		mLLFood=(LinearLayout) findViewById(R.id.navFood);
		mLLFood.setOnClickListener(new ManagerOnClickListener());
		mFoodImg=(ImageView) findViewById(R.id.navFood_img);
		mFoodTv=(TextView) findViewById(R.id.navFood_tv);
	}

	@Override
	protected void init() {
		callback = new IndexAndN();
		
		initWebView();
		
		mWvManager.addJavascriptInterface(new JsToNative(this,callback), "androidNative");
		mWvManager.setWebChromeClient(new MyChromeClient());
		
		// 从哪个界面跳转过来的
		getIntent().getStringExtra("from");
		mWvManager.loadUrl(Contant.getIndexUrl());

		status = new ArrayList<Integer>();
		
		// Snapshot of history at startup; the BACK message takes a fresh copy every time it runs.
		mWebBackForwardList = mWvManager.copyBackForwardList();
	}
	
	/**
	 * 显示导航条
	 * @param i
	 */
	private void showNav(int i){
		if (i != position) {
			if (position == 1) {
				mIndexImg.setBackgroundResource(R.drawable.i1_1);
				mIndexTv.setTextColor(getResources().getColor(R.color.white));
			}
			if (position == 2) {
				mShareImg.setBackgroundResource(R.drawable.i1_2);
				mShareTv.setTextColor(getResources().getColor(R.color.white));
			}
			if (position == 3) {
				mManagerImg.setBackgroundResource(R.drawable.i1_3);
				mManagerTv.setTextColor(getResources().getColor(R.color.white));
			}
			if (position == 4) {
				mMineImg.setBackgroundResource(R.drawable.i1_4);
				mMineTv.setTextColor(getResources().getColor(R.color.white));
			}
			
			if (i == 1) {
				mIndexImg.setBackgroundResource(R.drawable.i1_1_o);
				mIndexTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			if (i == 2) {
				mShareImg.setBackgroundResource(R.drawable.i1_2_o);
				mShareTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			if (i == 3) {
				mManagerImg.setBackgroundResource(R.drawable.i1_3_o);
				mManagerTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			if (i == 4) {
				mMineImg.setBackgroundResource(R.drawable.i1_4_o);
				mMineTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			
			position = i;
		}
	}
	
	/**显示二级*/
	private void showTwoNav(int i){
		if (i != twoPosition) {
			if (twoPosition == 1) {
				mNegCImg.setBackgroundResource(R.drawable.i2_1);
				mNegCTv.setTextColor(getResources().getColor(R.color.white));
			}
			if (twoPosition == 2) {
				mFwImg.setBackgroundResource(R.drawable.i2_2);
				mFwTv.setTextColor(getResources().getColor(R.color.white));
			}
			if (twoPosition == 3) {
				mNegImg.setBackgroundResource(R.drawable.i2_3);
				mNegTv.setTextColor(getResources().getColor(R.color.white));
			}
			if (twoPosition == 4) {
				mYuImg.setBackgroundResource(R.drawable.i2_4);
				mYuTv.setTextColor(getResources().getColor(R.color.white));
			}
			if (twoPosition == 5) {
				mFoodImg.setBackgroundResource(R.drawable.i2_5);
				mFoodTv.setTextColor(getResources().getColor(R.color.white));
			}
			
			if (i == 1) {
				mNegCImg.setBackgroundResource(R.drawable.i2_1_o);
				mNegCTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			if (i == 2) {
				mFwImg.setBackgroundResource(R.drawable.i2_2_o);
				mFwTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			if (i == 3) {
				mNegImg.setBackgroundResource(R.drawable.i2_3_o);
				mNegTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			if (i == 4) {
				mYuImg.setBackgroundResource(R.drawable.i2_4_o);
				mYuTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			if (i == 5) {
				mFoodImg.setBackgroundResource(R.drawable.i2_5_o);
				mFoodTv.setTextColor(getResources().getColor(R.color.nav_manager_font));
			}
			
			twoPosition = i;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWvManager.canGoBack() && isFrist) {
			Message message = Message.obtain();
			message.what = BACK;
			handler.sendMessage(message);
			return true;
		}else if((keyCode == KeyEvent.KEYCODE_BACK) && isFrist){
			checkQuit();
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * The background thread sleeps 3000 ms and then re-enables normal back handling, so a second
	 * press within three seconds gets the default back behaviour.
	 */
	private void checkQuit(){
		Toast.makeText(MainActivity.this, "再按一次退出应用程序!", Toast.LENGTH_SHORT).show();
		isFrist = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
					isFrist = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Cancelled or failed results are ignored for every request code.
		if(resultCode == RESULT_OK){

			// Resolves the picked content URI to a file path through the MediaStore DATA column.
			// The image is scaled by ImageUtil.getimage, written as a JPEG at quality 50 to a new
			// randomly named file, and uploaded.
			if(requestCode == FILECHOOSER_RESULTCODE){
				Uri uri = intent.getData();  
				String[] filePathColumn = { MediaStore.Images.Media.DATA };  
				  
				Cursor cursor = getContentResolver().query(uri, filePathColumn,  
				        null, null, null);  
				cursor.moveToFirst();  
				  
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
				String picturePath = cursor.getString(columnIndex);  
				cursor.close();  
				
				// 这里是压缩图片
				Bitmap bitmap = ImageUtil.getimage(picturePath);
				tempFile = FileUtil.createFile(UUID.randomUUID()+"");
				try {
					FileOutputStream fos = new FileOutputStream(tempFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.close();
					fos.flush();
					uploadImge(tempFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The capture was written into the tempFile created in camera(); cropPhoto then points
			// tempFile at a new file for the crop output.
			if (requestCode == CAMERA_REQUEST_CODE) {
				//从拍照过来
				cropPhoto(Uri.fromFile(tempFile));
			}
			
			if (requestCode == RESULT_REQUEST_CODE) {
				try {
					uploadImge(tempFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			if (requestCode == SCAN_CODE) {
				// 获取二维码数据，作为字符串字面量传给页面
				String decode = intent.getExtras().getString("result");
				// JSONObject.quote turns the decoded text into a double-quoted, escaped literal,
				// so ab"c becomes "ab\"c" and cannot end the JavaScript call early.
				mWvManager.loadUrl("javascript:qrcode_callback("+JSONObject.quote(decode)+");");
			}
		}
	}
	
	/**
	 * 裁剪图片
	 * @param uri  文件地址
	 */
	public void cropPhoto(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		tempFile = FileUtil.createFile(UUID.randomUUID()+"");
		intent.putExtra("output", Uri.fromFile(tempFile));
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	@Override
	protected void onStart() {
		// 获取locationservice实例
		locationService = ((LocationApplication) getApplication()).locationService;
		// 注册监听
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 取消注册监听
		locationService.unregisterListener(mListener); 
		locationService.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Loads home and sets isIndex, so that after the load onPageFinished shows the first-level bar
	 * with its first item highlighted.
	 */
	private void toIndexs() {
		mWvManager.loadUrl(Contant.getIndexUrl());
		isIndex = true;
	}
	
	/**
	 * 菜单的点击事件
	 */
	class ManagerOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.navIndex:
				//首页
				status = new ArrayList<Integer>();
				showNav(1);
				mWvManager.loadUrl(Contant.getIndexUrl());
				break;
			case R.id.navShare:
				status.add(position);
				showNav(2);
				mWvManager.loadUrl(Contant.getFwUrl());
				break;
			case R.id.navManager:
				//服务
				status.add(position);
				showNav(3);
				mWvManager.loadUrl(Contant.getManagerUrl());
				break;
			case R.id.navMine:
				//我的
				status.add(position);
				showNav(4);
				mWvManager.loadUrl(Contant.getMineUrl());
				break;
			case R.id.navNegC:
				//街道社区
				status = new ArrayList<Integer>();
				showTwoNav(1);
				mWvManager.loadUrl(Contant.getNegCUrl());
				break;
			case R.id.navFw:
				//服务
				status.add(twoPosition);
				showTwoNav(2);
				mWvManager.loadUrl(Contant.getFwUrl());
				break;
			case R.id.navNeg:
				//小区
				status.add(twoPosition);
				showTwoNav(3);
				mWvManager.loadUrl(Contant.getNegUrl());
				break;
			case R.id.navYw:
				//周边
				locationService.start();//定位SDK
				status.add(twoPosition);
				showTwoNav(4);
				//开始监听
				SpUtil.getStance(MainActivity.this).put("locate", "locate");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Waits at most 10 times 10 ms, about 100 ms, for a fix or a page load
						// before falling back to NOLOCAL. A fix that arrives later still finds
						// "locate" set, so the page is then loaded again with coordinates.
						for (int tmp = 0; tmp < 10; tmp++) {
							if(isLocateSuccess || isYwLoad){
								return;
							}else{
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						if(!isLocateSuccess && !isYwLoad){
							Message message = Message.obtain();
							message.what = NOLOCAL;
							handler.sendMessage(message);
						}
						// Cleared so the next tap on this tab waits afresh.
						isYwLoad = false;
					}
				}).start();
				break;
			case R.id.navFood:
				//美食
				status.add(twoPosition);
				showTwoNav(5);
				mWvManager.loadUrl(Contant.getFoodUrl());
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * JavaScript alert() is shown as a toast and confirmed at once, so the page never waits on a
	 * native dialog.
	 */
	class MyChromeClient extends WebChromeClient{

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}
	}
	
	/**
	 * Callback handed to JsToNative. Its navigation methods only post handler messages and leave
	 * the WebView work to the handler; the media, scan and payment methods start their activity or
	 * request directly.
	 */
	class IndexAndN implements com.sytazo.yunzhidao.callback.Callback{

		/**
		 * 到主页
		 */
		@Override
		public void toIndex() {
			Message message = Message.obtain();
			message.what = INDEX;
			handler.sendMessage(message);
		}

		public void toN() {
			Message message = Message.obtain();
			message.what = NEG;
			handler.sendMessage(message);
		}

		@Override
		public void back() {
			Message message = Message.obtain();
			message.what = BACK;
			handler.sendMessage(message);
		}

		@Override
		public void locale() {
			// Unlike the surrounding-area tab, this leaves "locate" unset, so the fix is passed to
			// the page's netcallback.
			locationService.start();
		}

		@Override
		public void camera() {
			tempFile = FileUtil.createFile("pic");
			// If no file could be created, the camera is not opened and the call only logs.
			if (tempFile == null) {
				Log.i(TAG, "文件为空");
			} else {
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri outputFileUri = Uri.fromFile(tempFile);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						outputFileUri);
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			}
			
		}

		@Override
		public void picture() {
			// Gallery pick of any image; the chosen URI is handled under FILECHOOSER_RESULTCODE.
			Intent i = new Intent(Intent.ACTION_PICK, null);  
			i.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
			startActivityForResult(i, FILECHOOSER_RESULTCODE);
		}

		@Override
		public void share(String title, String content, String imgUrl, String url) {
			Log.i(TAG, "title=" + title + "  text=" + content + "  imgUrl=" + imgUrl + "  url=" + url);
			showShare(title, content, imgUrl, url);
		}
		
		@Override
		public void wxPay(String price, String orderId) {
			Log.i(TAG,"orderId-pay:" +orderId);
			// The order id is trimmed before it is stored and sent with the payment request.
			wxPaying(price,orderId.trim());
		}

		@Override
		public void decode() {
			Intent intentse = new Intent(MainActivity.this, CaptureActivity.class);
			startActivityForResult(intentse, SCAN_CODE);
		}

		@Override
		public String getLogin() {
			JSONObject jsonObject = new JSONObject();
			try {
				String userName = SpUtil.getStance(MainActivity.this).get("appUserName");
				if(userName == null){
					userName = "";
				}
				Log.i(TAG, "getuserName"+userName);
				String pwd = SpUtil.getStance(MainActivity.this).get("appPwd");
				if(pwd == null){
					pwd = "";
				}
				jsonObject.put("appUserName", userName);
				jsonObject.put("appPwd", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}

		@Override
		public void putLogin(String userName, String pwd) {
			Log.i(TAG,"userName:"+userName);
			SpUtil.getStance(MainActivity.this).put("appUserName",userName);
			SpUtil.getStance(MainActivity.this).put("appPwd",pwd);
		}

		@Override
		public String getVersion() {
			return getVersionMsg();
		}

		@Override
		public boolean isUpdate() {
			return isUpdate;
		}

	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if(oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight){
				// 把导航条隐藏 
				if(mLLIndex.isShown()){
					mLlIndex.setVisibility(View.GONE);
					meunIndex = 0;
				}
				if(mLltwo.isShown()){
					mLltwo.setVisibility(View.GONE);
					meunIndex = 1;
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWvManager.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
				mWvManager.setLayoutParams(layoutParams);
			}else if(oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight){
				if(meunIndex == 0){
					mLlIndex.setVisibility(View.VISIBLE);
				}
				if(meunIndex == 1){
					mLltwo.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWvManager.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, FileUtil.Dp2Px(MainActivity.this, 50));
				mWvManager.setLayoutParams(layoutParams);
				
			}
	}
	
	/**
	 * 设置 webview 的js执行与WebViewClient
	 */
	private void initWebView() {
		// Sets the WebViewClient so links load inside this WebView, and enables JavaScript, which
		// the pages and the androidNative bridge depend on.
		WebSettings setting = mWvManager.getSettings();
		// 设置WebViewClient将不调用打开网页的程序
		mWvManager.setWebViewClient(new MyWebViewClient());
		setting.setJavaScriptEnabled(true);
	}
	
	// WebViewClient 中定制加载参数等等
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 当打开的网页中又有新的连接，在新的网页中继续显示
			if (url.contains("tel:")) {
				Uri uri = Uri.parse(url);
				Intent call = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(call);
			} else if(!url.startsWith(Contant.getHost()) && !url.startsWith("http://www.portal.example/")){
				// 站外的网页交给浏览器打开，不让它用到 androidNative
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if(url.contains("front/index")){
				toIndexs();
				view.loadUrl(url);
			}else if(url.contains("/front/my/aboutme.")){
				view.loadUrl(url);
				if(isUpdate){
					showNoticeDialog();
				}
			}else{
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar that onPageStarted showed. isNeg and isIndex are consumed
			// here and cleared, so only the first page finished after they were set switches the
			// nav bars.
			mPbManager.setVisibility(View.GONE);
			// 导航边的处理
			if(isNeg){
				if(mLlIndex.isShown())
					mLlIndex.setVisibility(View.INVISIBLE);
				if(!mLltwo.isShown())
					mLltwo.setVisibility(View.VISIBLE);
				showTwoNav(1);
				isNeg = false;
			}
			if(isIndex){
				if(mLltwo.isShown())
					mLltwo.setVisibility(View.INVISIBLE);
				if(!mLlIndex.isShown())
					mLlIndex.setVisibility(View.VISIBLE);
				showNav(1);
				isIndex = false;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 网页加载前
			mPbManager.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

	}
	
	/**
	 * 上传文件
	 * @param file
	 * @throws FileNotFoundException
	 */
	public void uploadImge(File file) throws FileNotFoundException{
		// Sends the file as multipart field "img". If the JSON reply's "success" reads as "true"
		// (getString turns a JSON true into "true" too), the returned url is passed to the page's
		// colSrc. Throws FileNotFoundException when the file cannot be read.
		RequestParams params = new RequestParams();
		
		params.put("img", file);
		Log.i(TAG,Contant.getUploadUrl());
		HttpUtils.post(Contant.getUploadUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = "";
				try {
					str = new String(responseBody,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					JSONObject jsonObject = new JSONObject(str);
					if(jsonObject.getString("success").equals("true")){
						String imgUrl = jsonObject.getString("url");
						mWvManager.loadUrl("javascript:colSrc('"+imgUrl+"');");
					}else {
						Log.i(TAG, "返回数据失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MainActivity.this, "失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Title and text fall back to fixed strings when null or empty, and the image is set only when
	 * given. One url is used as the title link, the content link and the site link.
	 */
	private void showShare(String title,String text,String imgUrl,String url) {
		Log.i(TAG, "title=" + title + "  text=" + text + "  imgUrl=" + imgUrl + "  url=" + url);
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// title标题
		if (title == null || title.equals("")) {
			oks.setTitle("云知道分享");
		} else {
			oks.setTitle(title);
		}
		oks.setTitleUrl(url);
		oks.setUrl(url);
		oks.setSiteUrl(url);

		// text是分享文本
		if (text == null || text.equals("")) {
			oks.setText("云之道欢迎您！");
		} else {
			oks.setText(text);
		}
		// imageUrl是图片的网络路径
		if (imgUrl != null && !imgUrl.equals("")) {
			oks.setImageUrl(imgUrl);
		}
		oks.setSite(getString(R.string.app_name));
		// 启动分享GUI
		oks.show(this);

	}
	
	/**
	 * Text-only shares post straight away. An http or https image is downloaded, decoded, written
	 * as a JPEG at quality 100 to a random file and then posted. Any other path is used as a local
	 * file. Title and text are stored first because the handler reads them.
	 */
	public void shareMsg(String title,String msgText,String imgPath) {
		this.msgTitle = title;
		this.msgText = msgText;
		if(imgPath == null || imgPath.equals("")){
			 file = null;
			 Message message = Message.obtain();
			 message.what=SHARE_REQUEST_CODE;
			 handler.sendMessage(message);
		}else{
			if(imgPath.contains("http://") || imgPath.contains("https://")){
				HttpUtils.get(imgPath,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if(statusCode == 200){
							Bitmap bm =  BitmapFactory.decodeByteArray(responseBody,0, responseBody.length);
							file = FileUtil.createFile(UUID.randomUUID()+"");
							try {
								FileOutputStream out = new FileOutputStream(file);
								bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Message message = Message.obtain();
							message.what = SHARE_REQUEST_CODE;
							handler.sendMessage(message);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// On a failed image download no share is shown at all.
						error.printStackTrace();
					}
				});
			}else{
				file = new File(imgPath);
				Message message = Message.obtain();
				message.what = SHARE_REQUEST_CODE;
				handler.sendMessage(message);
			}
		}
	}

	//微信支付
	private void wxPaying(String price,String orderId) {
		SpUtil.getStance(MainActivity.this).put("orderId", orderId);
		SpUtil.getStance(MainActivity.this).put("PayWindow", "wxPay");
		Log.i(TAG,Contant.getWxOrder());
		try {
			RequestParams params = new RequestParams();
			params.put("totalFee", price);
			params.put("orderId", orderId);
			HttpUtils.post(Contant.getWxOrder(),params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (responseBody != null && responseBody.length > 0) {
						try {
							String str = new String(responseBody,"UTF-8");
							Log.i(TAG,str);
							JSONObject jsonObject = new JSONObject(str);
							if(jsonObject.getString("result_code").equals("SUCCESS")){
								PayReq req = new PayReq();
								req.appId = jsonObject.getString("appid");
								req.partnerId = jsonObject.getString("mch_id");
								req.prepayId = jsonObject.getString("prepay_id");
								req.nonceStr = jsonObject.getString("nonce_str");
								req.timeStamp = jsonObject.getString("timestamp");
								req.packageValue = jsonObject.getString("packageValue");
								req.sign = jsonObject.getString("sign");
								Toast.makeText(MainActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
								api.sendReq(req);
							}else {
								Log.i(TAG, "返回数据失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						Log.d("PAY_GET", "服务器请求错误");
						Toast.makeText(MainActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(MainActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(MainActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fetches the remote version and compares it as an integer with the installed version code.
	 * Example: remote "12" against installed 11 sets isUpdate. Unless "12" was skipped, it looks
	 * for the cached "12NaQuHua.apk" and installs it if "finish" is "yes"; otherwise it deletes
	 * the file and prompts. A non-numeric version is caught by the last catch, and network failure
	 * is ignored.
	 */
	private void updateVersion() {
		HttpUtils.get(Contant.UPDATE_VERSION,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					try {
						String str = new String(responseBody,"UTF-8");
						Log.i(TAG,str);
						JSONObject jsonObject = new JSONObject(str);
						mVersionCode = jsonObject.getString("andr_version");
						mDownUrl = jsonObject.getString("andr_download");
						String spVersion = SpUtil.getStance(MainActivity.this).get("version");
						if(spVersion == null){
							spVersion = "";
						}
						/* 在这里检出版本信息 */
						if(Integer.valueOf(mVersionCode) > getVersionCode()){
							isUpdate = true;
							if(!spVersion.equals(mVersionCode)){
								File apkfile = FilesUtils.getDiskCacheDir(MainActivity.this, mVersionCode+"NaQuHua.apk");
								if(apkfile.exists()){
									String finish = SpUtil.getStance(MainActivity.this).get("finish");
									if(finish!=null && finish.equals("yes")){
										installApk(apkfile);
									}else{
										apkfile.delete();
										showNoticeDialog();
									}
								}else{
									showNoticeDialog();
								}
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}
	/**
	 * An APK whose package name or signatures differ from this app's is deleted and not installed.
	 * Request code 12 is not handled in onActivityResult.
	 */
	private void installApk(File apkfile) {
		if (!hasOwnSignature(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivityForResult(intent, 12);
	}
	/**
	 * 检查安装包与当前应用的包名和签名是否一致
	 */
	private boolean hasOwnSignature(File apkfile) {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo ownInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
					&& ownInfo.signatures != null
					&& Arrays.equals(archiveInfo.signatures, ownInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			// 获取软件版本号， 
			PackageManager packageManager = getPackageManager();
			PackageInfo  packInfo = packageManager.getPackageInfo(getPackageName(),0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Installed version name, returned to pages through getVersion(); it is empty if the lookup
	 * fails.
	 */
	public String getVersionMsg(){
		String versionName = "";
		try {
			// 获取软件版本名
			PackageManager packageManager = getPackageManager();
			PackageInfo  packInfo = packageManager.getPackageInfo(getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/**
	 * 弹出对话框通知用户更新程序
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog();
					}
				});
		// 跳过此版本
		builder.setNegativeButton("跳过此版本", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SpUtil.getStance(MainActivity.this).put("version", mVersionCode);
						dialog.dismiss();
					}
				});
		noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		downloadDialog = new AlertDialog.Builder(this).create();
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		Window window = downloadDialog.getWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_notice, null);
		window.setContentView(view);
		// 下载条
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		// 下载文件
		downloadApk();
		
	}
	
	/**
	 * The download loop keeps reading only while this is false.
	 */
	private boolean interceptFlag = false;//记录是否取消下载

	/**
	 * 下载apk
	 */
	private void downloadApk(){
        // Runs the download on its own thread because HttpURLConnection does blocking network I/O.
        Thread downLoadThread = new Thread(downRunable);  //线程下载下载任务
        downLoadThread.start();			//执行线程任务
	}
	/**
     * 下载文件线程
     */
    private Runnable downRunable = new Runnable() {
        @Override
        public void run() {
            UpdateManager(Contant.getHost()+mDownUrl,handler);
        }
    };

    /**
     * Clears "finish" first, so an interrupted download never leaves a partial file marked as
     * complete. Identity encoding keeps getContentLength equal to the bytes read, for the progress
     * bar. Reads in 1 KB chunks and posts a percentage after each read; for example, 1,024,000 of
     * 2,048,000 bytes gives 50. A read of zero or less sets "finish" to "yes", closes the dialog
     * and posts DOWN_OVER. Only a 200 response writes the file.
     */
    public void UpdateManager(String mHttpUrl, Handler mHandler) {
    	SpUtil.getStance(this).put("finish", null);
    	try {
    		URL url = new URL(mHttpUrl);
    		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    		conn.setRequestProperty("Accept-Encoding", "identity");
    		conn.connect();
    		if (conn.getResponseCode() == 200) {
    			int length = conn.getContentLength();
    			InputStream is = conn.getInputStream();
    			File ApkFile = FilesUtils.getDiskCacheDir(this, mVersionCode+"NaQuHua.apk");
    			FileOutputStream fos = new FileOutputStream(ApkFile);
    			int count = 0;
    			byte[] buf = new byte[1024];
    			while (!interceptFlag) {
    				int numread = is.read(buf);
    				count+=numread;
    				int progress = (int)(((float)count / length) * 100);
    				Message message = new Message();
    				message.what=DOWN_UPDATE;
    				message.arg1 = progress;
    				mHandler.sendMessage(message);
    				if ( numread <= 0 ) {	
    					SpUtil.getStance(this).put("finish", "yes");
    					downloadDialog.dismiss();
    					Message msg = new Message();
    					msg.what=DOWN_OVER;
    					mHandler.sendMessage(msg);
    					break;
    				}
    				fos.write(buf,0,numread);
    			}
    			fos.close();
    			is.close();
    		}
    	} catch (MalformedURLException e) {
    		e.printStackTrace();
    	} catch(IOException e){
    		e.printStackTrace();
    	}
    }
	
}
