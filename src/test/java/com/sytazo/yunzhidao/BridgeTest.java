/*
 * Robolectric tests for the native calls the page reaches through MainActivity's androidNative
 * JavaScript interface. Each test starts MainActivity against the local PortalServer, takes the
 * JsToNative object registered on the WebView and calls it directly. Outcomes are checked through
 * what the WebView last loaded (javascript: callbacks), activities started for result, toasts, log
 * lines and SpUtil. Network work is awaited with waitFor, and main-thread work is run with
 * ShadowLooper.idleMainLooper.
 */
package com.sytazo.yunzhidao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dzt.zxingdemo.CaptureActivity;
import com.sytazo.yunzhidao.activity.MainActivity;
import com.sytazo.yunzhidao.callback.JsToNative;
import com.sytazo.yunzhidao.constants.Contant;
import com.sytazo.yunzhidao.tools.SpUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import portal.PortalServer;

/** 任务 6 到 11：页面通过 androidNative 调用的本地服务 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends PortalTestCase {
	private MainActivity main;
	private WebView web;
	private JsToNative bridge;

	@Before
	public void setUp() throws Exception {
		// 手机上有外部存储
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = startMain(1);
		web = main.findViewById(R.id.wvManager);
		// The cast ties the tests to the object MainActivity registers under the name
		// androidNative, which is what the page calls.
		bridge = (JsToNative) shadowOf(web).getJavascriptInterface("androidNative");
	}

	/** 手机上的媒体库：Android 把交给相机的文件登记进来，这里原样答回 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Answers any call with a Bundle holding a file Uri made from the path argument, ignoring
		 * the method and extras. The camera part of the picture test registers this class under
		 * MediaStore.AUTHORITY before calling camera.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Returning true reports the provider as created; the query, insert, delete and update
		 * overrides all answer nothing.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Last URL handed to the WebView; native-to-page callbacks show up here as javascript: URLs.
	 */
	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** 门户上的一个请求会失败（404） */
	private void breakPortal() {
		// Keeps the portal's port but adds a /missing prefix, so every request built from the host
		// goes to a path the portal does not serve.
		Contant.setHost("127.0.0.1:" + portal.getPort() + "/missing");
	}

	private File image(String name) throws Exception {
		// Writes a blank 1000×1600 PNG into the temporary folder root. The portal is built over
		// that folder, so the file can also be fetched at host plus its name.
		File file = new File(folder.getRoot(), name);
		ImageIO.write(new BufferedImage(1000, 1600, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private void pick() throws Exception {
		// picture must start a pick activity for result; the rest of this method answers as a
		// gallery would.
		bridge.picture();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		Uri uri = Uri.parse("content://gallery.example/images/7");
		String path = image("photo.png").getPath();
		// Installed before the result is delivered, so a lookup of this Uri's DATA column yields
		// the PNG path. Column 0 is reported only for MediaStore.Images.Media.DATA, and getString
		// returns the path for any column.
		shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			public String getString(int column) {
				return path;
			}

			public void close() {
			}
		});
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** 页面收到的新上传图片地址对应门户存下的文件 */
	private File uploaded(String before) throws Exception {
		// Comparing with before separates a second upload from the first colSrc call; when before
		// is null, any colSrc call counts.
		waitFor(() -> loaded().startsWith("javascript:colSrc('") && !loaded().equals(before));
		String url = loaded().replaceAll("javascript:colSrc\\('(.*)'\\);", "$1");
		assertTrue(url, url.startsWith(host + "upload/"));
		return new File(folder.getRoot(), "upload/" + url.substring((host + "upload/").length()));
	}

	@Test
	public void localeCallsBackWithTheFixAndTheMarketTabLoadsWithIt() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.8);
		fix.setLongitude(123.4);
		// The test supplies only a last known GPS fix, so locale has to answer from it.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		bridge.locale();
		ShadowLooper.idleMainLooper();
		// Latitude comes first in the callback, while the market URL checked below puts longitude
		// first.
		assertEquals("javascript:netcallback(41.8,123.4);", loaded());
		main.findViewById(R.id.navYw).performClick();
		ShadowLooper.idleMainLooper();
		// The fix from locale is remembered and appended to the market URL after its ?_=
		// parameter.
		assertTrue(loaded().startsWith(host + "/front/neighbor/market.jhtml?_="));
		assertTrue(loaded().endsWith("&longitude=123.4&latitude=41.8"));
	}

	@Test
	public void marketTabWithoutFixLoadsTheMarketWithoutPosition() throws Exception {
		main.findViewById(R.id.navYw).performClick();
		waitFor(() -> loaded().contains("/front/neighbor/market.jhtml"));
		// With no fix ever given, the market page loads without longitude or latitude parameters.
		assertFalse(loaded().contains("longitude"));
	}

	@Test
	public void pictureUploadsTheScaledPickAndCameraUploadsTheCrop() throws Exception {
		pick();
		// A picked image follows ImageUtil's rule: max(1000/480, 1600/800) truncates to 2, so the
		// portal stores 500×800.
		BufferedImage stored = ImageIO.read(uploaded(null));
		assertEquals(500, stored.getWidth());
		assertEquals(800, stored.getHeight());

		// Camera path: MediaProvider has to be in place before camera runs.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		bridge.camera();
		IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The output Uri chosen for the photo must reappear as the crop input below.
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// RESULT_OK with no data, which is what a camera writing to EXTRA_OUTPUT returns; the app
		// answers by starting a crop.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		// Writes the crop result the way a crop app would, into the file named by the output
		// extra.
		Files.write(cropped.toPath(), "cropped".getBytes());
		// Remembers the first upload's callback so uploaded waits for a new one.
		String before = loaded();
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The cropped file is uploaded byte for byte, without the scaling applied to picked
		// images.
		assertArrayEquals("cropped".getBytes(), Files.readAllBytes(uploaded(before).toPath()));
	}

	@Test
	public void failedUploadSaysSo() throws Exception {
		// The host is broken before the pick, so the upload fails and the app shows the toast 失败.
		breakPortal();
		pick();
		waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	private Intent shared() {
		// Shares arrive as an ACTION_CHOOSER whose EXTRA_INTENT is the ACTION_SEND; this unwraps
		// the chooser and returns the inner intent.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareHandsTitleTextAndUrlToTheChooserWithDefaultsWhenEmpty() {
		// Given title and text are kept, and the text gets a space and the URL appended; the third
		// argument is not checked.
		bridge.share("物业通知", "停水", "", "http://example.org/n/1");
		ShadowLooper.idleMainLooper();
		Intent send = shared();
		assertEquals("物业通知", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("停水 http://example.org/n/1", send.getStringExtra(Intent.EXTRA_TEXT));

		// Empty title and text are replaced by fixed defaults, still followed by a space and the
		// URL.
		bridge.share("", "", "", "http://example.org/n/2");
		send = shared();
		assertEquals("云知道分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("云之道欢迎您！ http://example.org/n/2", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareMsgSharesTheDownloadedTheLocalOrNoImage() throws Exception {
		// pic.png now sits in the served folder, so host + pic.png can be downloaded.
		image("pic.png");
		main.shareMsg("标题", "内容", host + "pic.png");
		// The remote image is fetched over the network first, so the chooser appears only after
		// that.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent send = shared();
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("内容", send.getStringExtra(Intent.EXTRA_TEXT));
		// The shared stream points at a non-empty local copy of the download.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		File local = image("local.png");
		main.shareMsg("标题", "内容", local.getPath());
		ShadowLooper.idleMainLooper();
		// A local path is shared as its own file Uri.
		assertEquals(Uri.fromFile(local), shared().getParcelableExtra(Intent.EXTRA_STREAM));

		main.shareMsg("标题", "内容", "");
		ShadowLooper.idleMainLooper();
		send = shared();
		// With no image, the share is plain text and carries no stream.
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private PayReq sentPayment() {
		// Reads MainActivity's private api field by reflection and returns the last PayReq
		// recorded there, or null if none was sent.
		return ((WXAPIFactory.StandIn) ReflectionHelpers.getField(main, "api")).lastReq;
	}

	@Test
	public void wxPayStoresTheOrderAndSendsThePortalsPrepay() throws Exception {
		// Blanks around the order id are trimmed before it is stored under orderId.
		bridge.wxPay("0.01", " 42 ");
		assertEquals("42", SpUtil.getStance(main).get("orderId"));
		// The portal is asked for a prepay first, so the PayReq appears only after its answer.
		waitFor(() -> sentPayment() != null);
		PayReq req = sentPayment();
		assertEquals(PortalServer.APP_ID, req.appId);
		assertEquals(PortalServer.MCH_ID, req.partnerId);
		// Every PayReq field is checked against what the portal computes for order 42 and amount
		// 0.01, including the signature over the other six fields.
		assertEquals(PortalServer.prepayId("42", "0.01"), req.prepayId);
		assertEquals(PortalServer.sign(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue), req.sign);
	}

	@Test
	public void wxPaySendsNothingForAnotherCodeAndSaysSoWhenTheRequestFails() throws Exception {
		// An empty order id gets an answer whose logged text contains FAIL, and no payment is sent
		// for it.
		bridge.wxPay("0.01", "");
		waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("FAIL")));
		// After the log line appears, the main looper runs so that anything the handler posted has
		// happened before the test asserts that nothing was sent.
		ShadowLooper.idleMainLooper();
		assertNull(sentPayment());
		breakPortal();
		bridge.wxPay("0.01", "43");
		// With the portal path broken, the request fails and the app shows 服务器请求错误 without sending
		// a payment.
		waitFor(() -> "服务器请求错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(sentPayment());
	}

	/** 扫码页里输入 code 后点确定，结果交回主页 */
	private void scan(IntentForResult request, String code) {
		// The capture activity is built from the same intent main started, so any extras it reads
		// are present.
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		// The code goes into child 0 of the content layout and child 1 is clicked, so this depends
		// on CaptureActivity's layout order.
		ViewGroup layout = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(0)).setText(code);
		layout.getChildAt(1).performClick();
		// Whatever result code and intent CaptureActivity set are handed back to main as the
		// result of that request.
		shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void scannedCodeComesBackQuotedAndAnEmptyOneSendsNothing() {
		bridge.decode();
		// A code with a space and double quotes comes back as a quoted string with the inner
		// quotes escaped.
		scan(shadowOf(main).getNextStartedActivityForResult(), "码 \"A\"");
		assertEquals("javascript:qrcode_callback(\"码 \\\"A\\\"\");", loaded());

		// The share view also opens the scanner. An empty code leaves the earlier callback as the
		// last loaded URL, so nothing reaches the page.
		main.findViewById(R.id.share).performClick();
		scan(shadowOf(main).getNextStartedActivityForResult(), "");
		assertEquals("javascript:qrcode_callback(\"码 \\\"A\\\"\");", loaded());
	}

	@Test
	public void loginVersionUpdateAndToast() throws Exception {
		// Before putLogin, the credentials appear in the JSON as empty strings rather than null.
		assertEquals("{\"appUserName\":\"\",\"appPwd\":\"\"}", bridge.getLogin());
		bridge.putLogin("张三", "pw1");
		assertEquals("{\"appUserName\":\"张三\",\"appPwd\":\"pw1\"}", bridge.getLogin());
		assertEquals("1.0", bridge.getVersion());
		// The update check answers asynchronously. Once its log line appears and the looper runs,
		// isUpdate is false because the portal announces version 1.
		waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("andr_version")));
		ShadowLooper.idleMainLooper();
		assertFalse(bridge.isUpdate());
		bridge.toast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}
}
