/*
 * One screen serves two functions, chosen by the launching intent: a case-query form that needs a
 * case number and a query password, or a single filing button. BaseActivity drives setup by
 * calling initWidgets, then initListens, then initActions, which reads the extras. Both buttons
 * build their address from AppConstants at tap time and hand it to NewsOrMessageDetailActivity
 * with the FLAG_INDEX flag, reusing the title passed in as "layoutTitle".
 */
package com.calromex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calromex.AppConstants;
import com.calromex.R;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.utils.StringUtil;
import com.calromex.utils.ToastUtil;

/**
 * 案件查询 / 掌上立案的界面。extra "isShowQueryLayout" 为 true 时显示查询表单，
 * 否则显示立案入口；页面都在 NewsOrMessageDetailActivity 中打开。
 */
public class TimerActivity extends BaseActivity {
	//标题栏左侧按钮布局
	private LinearLayout layoutTitleLeft;
	//标题文字
	private TextView title;
	/**
	 * Kept after initActions so openPage can pass the same title on to the detail page. It is null
	 * when the intent carries no title.
	 */
	private String titleTxt;

	//案件查询表单
	private LinearLayout layoutQuery;
	private EditText inputCaseNumber;
	private EditText inputPassword;
	private Button btnQuery;

	//掌上立案
	private LinearLayout layoutFiling;
	private Button btnFiling;

	@Override
	protected int getLayoutId() {
		return R.layout.timer_layout;
	}

	@Override
	protected void initWidgets() {
		title = (TextView) findViewById(R.id.tv_title_center);
		layoutTitleLeft = (LinearLayout) findViewById(R.id.layout_title_left);
		layoutQuery = (LinearLayout) findViewById(R.id.layout_timer_query);
		inputCaseNumber = (EditText) findViewById(R.id.input_casenumber_timer);
		inputPassword = (EditText) findViewById(R.id.input_password_timer);
		btnQuery = (Button) findViewById(R.id.btn_query_timer);
		layoutFiling = (LinearLayout) findViewById(R.id.layout_timer_filing);
		btnFiling = (Button) findViewById(R.id.btn_filing_timer);
	}

	@Override
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
		btnQuery.setOnClickListener(this);		// 查询
		btnFiling.setOnClickListener(this);		// 立案
	}

	@Override
	public void initActions() {
		// getStringExtra returns null when the extra is absent, and TextView then shows an empty
		// title.
		titleTxt = getIntent().getStringExtra("layoutTitle");
		title.setText(titleTxt);
		// A missing extra defaults to false, so the filing layout is shown.
		if (getIntent().getBooleanExtra("isShowQueryLayout", false)) {
			layoutQuery.setVisibility(View.VISIBLE);
			layoutFiling.setVisibility(View.GONE);
		} else {
			layoutQuery.setVisibility(View.GONE);
			layoutFiling.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			finish();
			break;
		case R.id.btn_query_timer:
			String caseNumber = inputCaseNumber.getText().toString().trim();	// 案号
			String password = inputPassword.getText().toString().trim();		// 查询密码
			// Both values were trimmed above, so input made only of spaces is checked as empty.
			if (StringUtil.stringIsNull(caseNumber) || StringUtil.stringIsNull(password)) {
				ToastUtil.show(getApplicationContext(), "请输入案号和查询密码后再进行查询");
				break;
			}
			// Uri.encode escapes both values, so a space or an ampersand in the input cannot break
			// the query string. For example, "A 1" is sent as "A%201".
			openPage(AppConstants.API_GET_CASE_QUERY() + "?caseNumber=" + Uri.encode(caseNumber)
					+ "&password=" + Uri.encode(password));
			break;
		case R.id.btn_filing_timer:
			openPage(AppConstants.API_GET_CASE_FILING());
			break;
		default:
			break;
		}
	}

	/**
	 * 在详情页中打开页面，标题为本界面的标题
	 */
	private void openPage(String url) {
		Intent intent = new Intent(this, NewsOrMessageDetailActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("flag", NewsOrMessageDetailActivity.FLAG_INDEX);
		extras.putSerializable("targetUrl", url);
		extras.putSerializable("title", titleTxt);
		intent.putExtras(extras);
		startActivity(intent);
	}
}
