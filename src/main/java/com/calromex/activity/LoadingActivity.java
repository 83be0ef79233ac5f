/*
 * Splash screen that waits three seconds and then, on API 18 or higher, opens the guide on first
 * run or the settings screen otherwise, and finishes. Below API 18 it only shows an
 * unsupported-version toast.
 */
package com.calromex.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.calromex.AppCache;
import com.calromex.R;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.utils.ToastUtil;

public class LoadingActivity extends BaseActivity {

	@Override
	public void initActions() {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 99999:// 启动等待结束
			// On older systems finish() is not called, so the splash screen stays open.
			if (Build.VERSION.SDK_INT>=18){// 仅支持4.3及以上系统
				if (AppCache.APP.getAppFirstRunStatus(this)) {
                    startActivity(GuideActivity.class);
                } else {
                    startActivity(SettingActivity.class);
                }
				finish();
			}else{
				ToastUtil.show(getApplicationContext(), getString(R.string.app_unsupported_version));
			}
			break;
		}
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.loading_layout;
	}

	@Override
	protected void initWidgets() {
		
	}

	@Override
	protected void initListens() {
		
	}

	@Override
	protected void initPageSetting() {
		// The handler uses this activity as its callback, so the delayed 99999 message is
		// delivered to handleMessage.
		handler = new Handler(this);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 99999;
				handler.sendMessage(msg);
			}
		}, 3000);
	}
}
