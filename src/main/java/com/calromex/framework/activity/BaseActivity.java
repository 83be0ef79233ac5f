/*
 * Subclasses supply the layout id and the init hooks. The handler is created before any hook runs,
 * so the hooks may already post to it. A layout id of 0 skips setContentView, so such a subclass
 * must set its own view before initWidgets looks anything up.
 */
package com.calromex.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Base of the app's screens: sets the content view from getLayoutId(), creates the screen's
 * handler (messages go to handleMessage), then runs the init hooks in order.
 */
public abstract class BaseActivity extends Activity implements Handler.Callback,
		View.OnClickListener {

	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getLayoutId();
		if (layoutId != 0) {
			setContentView(layoutId);
		}
		handler = new Handler(this);
		initWidgets();
		initListens();
		initActions();
		initPageSetting();
	}

	protected abstract int getLayoutId();

	protected abstract void initWidgets();

	protected abstract void initListens();

	public abstract void initActions();

	/**
	 * An optional last setup step that does nothing by default.
	 */
	protected void initPageSetting() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Not handled by default. Returning false lets Handler fall back to its own handleMessage.
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
