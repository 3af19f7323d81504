/*
 * Robolectric tests for start-up: the splash screen's delay and target, then the guide's four
 * pages. The splash picks GuideActivity or MainActivity from the start key in SpUtil, which the
 * first start writes. The host is set to port 1 of the loopback address, so every URL the app
 * builds uses it.
 */
package com.sytazo.yunzhidao;

import static org.junit.Assert.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;

import com.sytazo.yunzhidao.activity.GuideActivity;
import com.sytazo.yunzhidao.activity.MainActivity;
import com.sytazo.yunzhidao.activity.StartPageActivity;
import com.sytazo.yunzhidao.constants.Contant;
import com.sytazo.yunzhidao.tools.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** 任务 1（启动）和 2（引导） */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		// Set before each test because the host is held by Contant, and a portal test may have
		// changed it.
		Contant.setHost("127.0.0.1:1");
	}

	@Test
	public void firstStartOpensGuideAfterThreeSecondsAndStoresVersion() {
		StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).create().get();
		// Passing a duration advances the clock. Nothing starts at 2999 ms, and the next
		// millisecond, 3000 ms in all, starts the guide.
		ShadowLooper.idleMainLooper(2999, MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// The first start records start = 1, which sends later starts straight to MainActivity.
		assertEquals("1", SpUtil.getStance(splash).get("start"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterStartOpensMainAfterOneSecond() {
		// Written before the splash is built, so it takes the later-start path.
		SpUtil.getStance(RuntimeEnvironment.getApplication()).put("start", "1");
		StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).create().get();
		// Later starts wait 1000 ms instead of 3000.
		ShadowLooper.idleMainLooper(999, MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void guideShowsFourPagesThenMain() {
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		View container = guide.findViewById(R.id.guide_container);
		int[] backgrounds = {R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three, R.drawable.guide_four};
		int[] captions = {R.drawable.font_one, R.drawable.font_two, R.drawable.font_three, R.drawable.font_four};
		for (int page = 0; page < 4; page++) {
			// Fragment commits run asynchronously, so the looper is idled before this page's
			// images are checked and the container is tapped to advance.
			ShadowLooper.idleMainLooper();
			View root = ((android.view.ViewGroup) container).getChildAt(0);
			ImageView caption = root.findViewById(R.id.iv_font);
			assertEquals(backgrounds[page], shadowOf(root.getBackground()).getCreatedFromResId());
			assertEquals(captions[page], shadowOf(caption.getBackground()).getCreatedFromResId());
			// No activity may start before the fourth tap.
			assertNull(shadowOf(guide).getNextStartedActivity());
			container.performClick();
		}
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// MainActivity is started from the guide's own intent. Its first URL shows a slash added
		// after the host and a path that begins with another slash.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		WebView web = main.findViewById(R.id.wvManager);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:1//front/index.jhtml?_="));
	}
}
