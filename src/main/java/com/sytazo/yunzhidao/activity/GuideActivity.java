/*
 * Shows a run of guide pages one at a time in the guide container, then opens MainActivity after
 * the last one. onCreate finds the container, and init shows page 0 and installs a click listener.
 * Each tap on the container advances page and swaps in the fragment that GuideOneFragment.create
 * builds for that index.
 */
package com.sytazo.yunzhidao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytazo.yunzhidao.R;
import com.sytazo.yunzhidao.fragment.GuideOneFragment;

/**
 * 引导页，点击进入下一页，最后一页之后进入主页
 */
public class GuideActivity extends BaseActivity {
	/**
	 * Number of guide pages; page runs from 0 to PAGES - 1 while a page is shown.
	 */
	private static final int PAGES = 4;
	private int page = 0;//当前显示的页
	private View mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findView();
		init();
	}

	@Override
	protected void findView() {
		mContainer = findViewById(R.id.guide_container);
	}

	@Override
	protected void init() {
		showPage(page);
		mContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page++;
				// With PAGES at 4, taps one to three show pages 1 to 3. The fourth tap makes page
				// 4, so MainActivity starts and finish removes the guide, and back from the main
				// page does not return here.
				if (page < PAGES) {
					showPage(page);
				} else {
					startActivity(new Intent(GuideActivity.this, MainActivity.class));
					finish();
				}
			}
		});
	}

	private void showPage(int i) {
		// replace keeps a single guide fragment in the container instead of stacking them.
		getFragmentManager().beginTransaction()
				.replace(R.id.guide_container, GuideOneFragment.create(i))
				.commit();
	}
}
