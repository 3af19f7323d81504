/*
 * Robolectric tests for how MainActivity navigates: which portal URL the WebView loads, which of
 * the two bottom bars shows, which tab is marked, what back does, and how the bars react to the
 * keyboard. The WebView loads nothing, so the tests call its WebViewClient directly, and
 * finishLoading plays onPageFinished for the last URL. That is when the bar choice takes effect.
 * JsToNative calls are followed by idleMainLooper before their effect is checked.
 */
package com.sytazo.yunzhidao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytazo.yunzhidao.activity.MainActivity;
import com.sytazo.yunzhidao.callback.JsToNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 任务 3（主页和一级导航）、4（二级导航）、5（返回）和 13（键盘） */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends PortalTestCase {
	private MainActivity main;
	private WebView web;
	private WebViewClient client;
	private JsToNative bridge;

	@Before
	public void setUp() throws Exception {
		main = startMain(1);
		web = main.findViewById(R.id.wvManager);
		client = shadowOf(web).getWebViewClient();
		bridge = (JsToNative) shadowOf(web).getJavascriptInterface("androidNative");
	}

	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private void finishLoading() {
		client.onPageFinished(web, loaded());
	}

	private boolean shown(int id) {
		return main.findViewById(id).isShown();
	}

	/** 导航项：点击的 view、图、文字、原图、选中图、加载的页面 */
	private static final Object[][] FIRST_BAR = {
		{R.id.navIndex, R.id.navIndex_img, R.id.navIndex_tv, R.drawable.i1_1, R.drawable.i1_1_o, "/front/index.jhtml"},
		{R.id.navShare, R.id.navShare_img, R.id.navShare_tv, R.drawable.i1_2, R.drawable.i1_2_o, "/front/neighbor/share.jhtml"},
		{R.id.navManager, R.id.navManager_img, R.id.navManager_tv, R.drawable.i1_3, R.drawable.i1_3_o, "/front/housekeeper/index.jhtml"},
		{R.id.navMine, R.id.navMine_img, R.id.navMine_tv, R.drawable.i1_4, R.drawable.i1_4_o, "/front/my/index.jhtml"},
	};
	/**
	 * Rows follow the same layout as FIRST_BAR. The first row loads the same share page as
	 * navShare, and the last row is the neighbour index that toN marks.
	 */
	private static final Object[][] SECOND_BAR = {
		{R.id.navFw, R.id.navFw_img, R.id.navFw_tv, R.drawable.i2_2, R.drawable.i2_2_o, "/front/neighbor/share.jhtml"},
		{R.id.navNeg, R.id.navNeg_img, R.id.navNeg_tv, R.drawable.i2_3, R.drawable.i2_3_o, "/front/neighbor/mynlist.jhtml"},
		{R.id.navFood, R.id.navFood_img, R.id.navFood_tv, R.drawable.i2_5, R.drawable.i2_5_o, "/front/neighbor/cate.jhtml"},
		{R.id.navNegC, R.id.navNegC_img, R.id.navNegC_tv, R.drawable.i2_1, R.drawable.i2_1_o, "/front/neighbor/index.jhtml"},
	};

	private void assertMarked(Object[] tab, boolean marked) {
		View image = main.findViewById((Integer) tab[1]);
		TextView text = main.findViewById((Integer) tab[2]);
		// Index 4 is the marked drawable and index 3 the plain one; the text colour switches
		// between nav_manager_font and white.
		assertEquals(tab[marked ? 4 : 3], shadowOf(image.getBackground()).getCreatedFromResId());
		int color = main.getResources().getColor(marked ? R.color.nav_manager_font : R.color.white);
		assertEquals(color, text.getCurrentTextColor());
	}

	/** 点过每一项：加载它的页面并选中它，上一项恢复原样 */
	private void tapThrough(Object[][] bar) {
		// Starting last at the final row checks that the first tap clears whatever that row
		// showed, which for the second bar is the mark set by toN.
		Object[] last = bar[bar.length - 1];
		for (Object[] tab : bar) {
			main.findViewById((Integer) tab[0]).performClick();
			// startsWith allows any query the app appends, such as the ?_= parameter.
			assertTrue(loaded().startsWith(host + tab[5]));
			assertMarked(tab, true);
			assertMarked(last, false);
			last = tab;
		}
	}

	private void toN() {
		bridge.toN();
		// The effect of toN appears once the main looper runs, and its URL has no ?_= parameter,
		// unlike the index.
		ShadowLooper.idleMainLooper();
		assertEquals(host + "/front/neighbor/index.jhtml", loaded());
		// The bars switch only after the page finishes loading.
		finishLoading();
		assertTrue(shown(R.id.llNavN));
		assertFalse(shown(R.id.llNavManager));
		assertMarked(SECOND_BAR[3], true);
	}

	private void pressBack() {
		// Both down and up are sent, as in a real key press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** 先打开首页，再打开 url */
	private void visit(String url) {
		// The two history entries make url the current page with the index one step back, so a
		// goBack would have somewhere to go.
		shadowOf(web).pushEntryToHistory(host + "/front/index.jhtml");
		shadowOf(web).pushEntryToHistory(url);
	}

	@Test
	public void indexLoadsWithBridgeAndFirstBarTabsLoadTheirPages() {
		assertTrue(loaded().startsWith(host + "/front/index.jhtml?_="));
		assertNotNull(bridge);
		View progress = main.findViewById(R.id.pbManager);
		// The progress bar follows the page lifecycle: visible on onPageStarted, gone on
		// onPageFinished.
		client.onPageStarted(web, loaded(), null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		finishLoading();
		assertEquals(View.GONE, progress.getVisibility());
		assertMarked(FIRST_BAR[0], true);
		tapThrough(FIRST_BAR);

		// tel: links are consumed by returning true and open the dialer with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:02412345678"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02412345678", dial.getDataString());
		// 站内的链接在 WebView 里打开，站外的交给浏览器
		client.shouldOverrideUrlLoading(web, host + "/front/notice/detail.jhtml");
		assertEquals(host + "/front/notice/detail.jhtml", loaded());
		// Links off the portal host open in a browser, and the WebView keeps its current page.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.org/ad.html"));
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.org/ad.html", browse.getDataString());
		assertEquals(host + "/front/notice/detail.jhtml", loaded());

		toN();
		// A link to the index, even with its own query, brings back the first bar once it finishes
		// loading.
		client.shouldOverrideUrlLoading(web, host + "/front/index.jhtml?from=link");
		finishLoading();
		assertTrue(shown(R.id.llNavManager));
		assertFalse(shown(R.id.llNavN));
	}

	@Test
	public void neighbourBarSwapsInAndToIndexBringsBackTheFirstBar() {
		toN();
		tapThrough(SECOND_BAR);
		bridge.toIndex();
		ShadowLooper.idleMainLooper();
		assertTrue(loaded().startsWith(host + "/front/index.jhtml?_="));
		finishLoading();
		assertTrue(shown(R.id.llNavManager));
		assertFalse(shown(R.id.llNavN));
		assertMarked(FIRST_BAR[0], true);
	}

	@Test
	public void backOnIndexAsksOnceThenCloses() {
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Keys other than back are not consumed and show no toast.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertNull(ShadowToast.getTextOfLatestToast());
		// The first back on the index only shows the exit prompt; a second one right after
		// finishes the activity.
		pressBack();
		assertEquals("再按一次退出应用程序!", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backRules() {
		// Pages reached from either bar. Back from any of them goes to a bar's index instead of
		// through WebView history.
		String[] barPages = {"/front/neighbor/share.jhtml", "/front/neighbor/mynlist.jhtml", "/front/neighbor/market.jhtml",
				"/front/neighbor/cate.jhtml", "/front/my/index.jhtml", "/front/housekeeper/index.jhtml"};
		for (String page : barPages) {
			visit(host + page);
			pressBack();
			// From the first bar, back loads the index with a fresh ?_= parameter.
			assertTrue(page, loaded().startsWith(host + "/front/index.jhtml?_="));
			finishLoading();
		}
		toN();
		for (String page : barPages) {
			visit(host + page);
			// After toN, the page's back call returns to the neighbour index instead, and its tab
			// stays marked.
			bridge.back();
			ShadowLooper.idleMainLooper();
			assertTrue(page, loaded().startsWith(host + "/front/neighbor/index.jhtml?_="));
			assertMarked(SECOND_BAR[3], true);
		}
		visit(host + "/front/neighbor/index.jhtml");
		// Back from the neighbour index itself leads to the main index.
		pressBack();
		assertTrue(loaded().startsWith(host + "/front/index.jhtml?_="));

		visit(host + "/front/notice/detail.jhtml");
		pressBack();
		// Other portal pages use WebView history; the count is 1 because none of the earlier backs
		// called goBack.
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		visit("http://www.portal.example/login.jhtml");
		// A page outside the portal host is treated like the index, so back only shows the exit
		// prompt.
		pressBack();
		assertEquals("再按一次退出应用程序!", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void keyboardHidesTheShownBarAndGrowingBackRestoresIt() {
		View root = main.findViewById(R.id.root);
		// Moving root's bottom up by half the screen height is how the test opens a keyboard;
		// moving it back closes it.
		int screen = main.getWindowManager().getDefaultDisplay().getHeight();
		int bottom = root.getBottom();
		toN();
		// Runs once with the neighbour bar shown and once, after toIndex, with the main bar.
		for (int bar : new int[] {R.id.llNavN, R.id.llNavManager}) {
			root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom - screen / 2);
			assertFalse(shown(bar));
			// While the keyboard is up, the WebView's bottom margin drops to 0; it returns to 50
			// when the bar comes back.
			assertEquals(0, ((RelativeLayout.LayoutParams) web.getLayoutParams()).bottomMargin);
			root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom);
			assertTrue(shown(bar));
			assertEquals(50, ((RelativeLayout.LayoutParams) web.getLayoutParams()).bottomMargin);
			bridge.toIndex();
			ShadowLooper.idleMainLooper();
			finishLoading();
		}
	}
}
