/*
 * Shows a form for an ID number and a sign code. Pressing submit with both fields non-blank hands
 * a fixed download page to whatever app handles ACTION_VIEW; otherwise a toast asks for both
 * values. The typed values are only checked for emptiness and are never sent anywhere. The title
 * comes from the "layoutTitle" intent extra, and the left title-bar area closes the screen.
 */
package com.calromex.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calromex.R;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.utils.ToastUtil;

/**
 * 公文收条的界面
 */
public class DocumentSignActivity extends BaseActivity {
	private EditText inputIdnum;
	private EditText inputSigncode;
	private Button btnSubmitDocumentSign;
	//标题栏左侧按钮布局
	private LinearLayout layoutTitleLeft;	
	//标题文字
	private TextView title;

	@Override
	public void initActions() {
		// Needs initWidgets to have already run, since title is only assigned there.
		String titleTxt =  getIntent().getStringExtra("layoutTitle");
		title.setText(titleTxt);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.documentsign_layout;
	}

	@Override
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
		btnSubmitDocumentSign.setOnClickListener(this);		// 提交
	}

	@Override
	protected void initWidgets() {
		title = (TextView) findViewById(R.id.tv_title_center);
		layoutTitleLeft = (LinearLayout) findViewById(R.id.layout_title_left);
		btnSubmitDocumentSign = (Button)findViewById(R.id.btn_submit_documentsign);
		inputIdnum = (EditText)findViewById(R.id.input_idnum_documentsign);
		inputSigncode = (EditText)findViewById(R.id.input_signcode_documentsign);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			finish();
			break;
		case R.id.btn_submit_documentsign:
			// Because of trim(), input made only of spaces counts as empty and leads to the toast
			// branch.
			String documentsignIDNumber = inputIdnum.getText().toString().trim();			// 获取输入的证件号
			String documentsignSignCode = inputSigncode.getText().toString().trim();		// 获取输入的签名码

			if ((documentsignIDNumber != null && documentsignSignCode != null) && (documentsignIDNumber.length() > 0 && documentsignSignCode.length() > 0)) {
				String documentsignUrl = "http://docs.example:7080/pub/dzsd/download.htm";

				// Neither entered value is added to the URI, so the opened page is the same
				// whatever the user typed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(documentsignUrl));
				startActivity(intent);
			}
			else {
				ToastUtil.show(getApplicationContext(), "请输入证件号和签名码后再进行签收");
			}
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
