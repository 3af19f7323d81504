/*
 * Robolectric tests for the update check MainActivity runs at start. The portal announces a
 * version, and when it is newer than the app's, a dialog offers to download the APK the portal
 * serves. The tests set what the package manager reports about the downloaded file, so
 * installation can be checked for the app's own package and for another one. They also cover
 * skipping a version and the about page. Server answers are awaited through waitFor on dialogs,
 * started activities, log lines or SpUtil.
 */
package com.sytazo.yunzhidao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;

import com.sytazo.yunzhidao.activity.MainActivity;
import com.sytazo.yunzhidao.tools.FilesUtils;
import com.sytazo.yunzhidao.tools.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

/** 任务 12（更新）和 14（服务器设置） */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends PortalTestCase {
	private static final String PACKAGE = "com.sytazo.yunzhidao";
	/**
	 * Bytes the portal serves as the APK; after the download the cached file must hold exactly
	 * these.
	 */
	private static final byte[] APK = "apk-bytes".getBytes();
	private File apk;
	private ShadowPackageManager packages;

	@Before
	public void setUp() throws Exception {
		File served = new File(folder.getRoot(), "download/app.apk");
		served.getParentFile().mkdirs();
		// Placed at download/app.apk under the folder, the path PortalTestCase gives PortalServer.
		Files.write(served.toPath(), APK);
		// Where the app is expected to save the download: the cache directory FilesUtils picks,
		// under the name 2NaQuHua.apk.
		apk = FilesUtils.getDiskCacheDir(RuntimeEnvironment.getApplication(), "2NaQuHua.apk");
		packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The installed app and the archive from announceArchive get the same signature, so only
		// the package name differs between the install and delete tests.
		packages.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] {new Signature("0a0b")};
	}

	private static AlertDialog waitForNotice() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title tells the update notice apart from other dialogs.
		assertEquals("软件版本更新", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** 等到版本检查的回答已经处理 */
	private static void waitForVersionAnswer() throws InterruptedException {
		// The andr_version log line marks that the check's answer arrived; idling then runs what
		// its handler posted.
		waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("andr_version")));
		ShadowLooper.idleMainLooper();
	}

	private void announceArchive(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] {new Signature("0a0b")};
		// Sets what the package manager reports when the app inspects the file at the download
		// path.
		packages.setPackageArchiveInfo(apk.getPath(), info);
	}

	private void download(AlertDialog notice) {
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming opens a dialog whose layout holds a progress view.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progress));
	}

	@Test
	public void setHostPointsEveryUrlAndTheUpdateCheckAtTheServer() throws Exception {
		MainActivity main = startMain(2);
		WebView web = main.findViewById(R.id.wvManager);
		// With the host set to the portal, both the index URL and the version check go there;
		// version 2 is newer than the app's, so the notice appears.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(host + "/front/index.jhtml?_="));
		waitForNotice();
	}

	@Test
	public void downloadInstallsTheAppsOwnApkAndAnEarlierDownloadAtOnce() throws Exception {
		announceArchive(PACKAGE);
		MainActivity main = startMain(2);
		download(waitForNotice());
		// Once the download completes, installation starts for result as an ACTION_VIEW on the
		// cached file with the package-archive MIME type.
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

		// A second start in the same test reuses the portal; the earlier download is found and
		// installed without another confirmation.
		MainActivity again = startMain(2);
		waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void foreignApkIsDeletedAndNotInstalled() throws Exception {
		announceArchive("com.example.other");
		MainActivity main = startMain(2);
		download(waitForNotice());
		// For another package, the app sets finish to yes and deletes the file; the extra idle
		// ensures no install was started afterwards.
		waitFor(() -> "yes".equals(SpUtil.getStance(main).get("finish")) && !apk.exists());
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void skippedVersionIsNotOfferedAgainButAboutMeOffersIt() throws Exception {
		MainActivity main = startMain(2);
		AlertDialog notice = waitForNotice();
		// Declining stores the announced version under version.
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2", SpUtil.getStance(main).get("version"));

		WebView web = main.findViewById(R.id.wvManager);
		// Opening the about page runs the check again and shows a notice despite the skip.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/front/my/aboutme.jhtml");
		assertNotSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		waitForNotice();

		// Dialogs and logs are cleared so that a third start's answer, and the missing notice, can
		// be observed on their own.
		ShadowAlertDialog.reset();
		ShadowLog.clear();
		startMain(2);
		waitForVersionAnswer();
		// With version 2 stored as skipped, the same announcement no longer opens a notice.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionNotNewerOffersNothing() throws Exception {
		// Version 1 is not newer than the app's, so once the answer is in there is no dialog.
		startMain(1);
		waitForVersionAnswer();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
