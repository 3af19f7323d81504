// 替身：代替 zxing 示例的扫码页（仓库里没有；这里没有相机）。
// 一个输入框和一个按钮：输入的码作为 extra "result" 以 RESULT_OK 返回，输入为空时取消。
package com.dzt.zxingdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		input.setHint("二维码内容");
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = input.getText().toString();
				if (code.isEmpty()) {
					setResult(RESULT_CANCELED);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("result", code));
				}
				finish();
			}
		});
		layout.addView(input);
		layout.addView(ok);
		setContentView(layout);
	}
}
