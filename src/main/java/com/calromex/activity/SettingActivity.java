/*
 * Gates entry to IndexActivity on Bluetooth being on and on location being available from either
 * the GPS or the network provider. initActions reads both states, paints each toggle button on or
 * off, and jumps straight to IndexActivity when both already hold. It quits instead when the
 * device has no Bluetooth adapter. Button taps ask to enable Bluetooth, switch it off, or open the
 * system location settings, and the outcomes come back through onActivityResult. That method
 * updates bleStatus and navStatus, which the confirm button checks.
 */
package com.calromex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calromex.R;
import com.calromex.framework.activity.BaseActivity;

/**
 * 蓝牙状态检查界面
 */
public class SettingActivity extends BaseActivity {
	/**
	 * These request codes let onActivityResult tell the Bluetooth prompt apart from the location
	 * settings screen.
	 */
	private static final int REQUEST_ENABLE_BT = 2; // 蓝牙标志请求码
	private static final int REQUEST_ENABLE_NAV = 3;// 定位标志请求码
	private Button btn_start;	//启动按钮
	private Button btn_ble;	//蓝牙开关
	private Button btn_nav;	//定位开关
	/**
	 * These hold the last known states. They are refreshed in initActions, onActivityResult and on
	 * button taps, but not by system broadcasts.
	 */
	private boolean bleStatus = false;			//蓝牙开关状态
	private boolean navStatus = false;				//定位开关状态
	private BluetoothManager bluetoothManager; 	//蓝牙管理器
	private BluetoothAdapter bluetoothAdapter;	//蓝牙适配器类
	private LocationManager locationManager;	//导航管理器
	
	@Override
	protected int getLayoutId() {
		return R.layout.setting_layout;
	}

	@Override
	protected void initListens() {
		btn_ble.setOnClickListener(this);
		btn_nav.setOnClickListener(this);
		btn_start.setOnClickListener(this);
	}

	@Override
	protected void initWidgets() {
		 btn_ble=(Button)findViewById(R.id.btn_setting_bluetooth);
		 btn_nav=(Button)findViewById(R.id.btn_setting_navigation);
		 btn_start=(Button)findViewById(R.id.btn_setting_confirm);
		 //取得蓝牙管理器  
		 this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);  
	     //取得蓝牙适配器Adapter的引用  

	     this.bluetoothAdapter = bluetoothManager.getAdapter();  
	     this.locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public boolean handleMessage(Message msg) {

		 return false;
	}

	@Override
	public void initActions() {
		
		//检查手机是否提供完整的蓝牙硬件功能
		if(bluetoothAdapter == null) {
			// No adapter means no Bluetooth hardware, so the screen closes after the toast.
			Toast.makeText(this, R.string.ble_hardware_error, Toast.LENGTH_SHORT).show();
			//不软件功能不完整之后，直接退出应用。 
			finish();
			return;
		}
		
		//查看手机的蓝牙是否开机,检查定位功能是否打开
		bleStatus = bluetoothAdapter.isEnabled();
		// Either provider counts as location on: GPS off with network on gives true.
		navStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		//根据蓝牙状态设置蓝牙图标背景
		if (bleStatus) {
			btn_ble.setBackgroundResource(R.drawable.btn_check_on);
		}else {
			btn_ble.setBackgroundResource(R.drawable.btn_check_off);
		}
		//根据定位状态设置导航功能图标背景
		if (navStatus) {
			btn_nav.setBackgroundResource(R.drawable.btn_check_on);
		}else {
			btn_nav.setBackgroundResource(R.drawable.btn_check_off);
		}
		
		//两者都开启的情况直接跳转到主页，消息提示框不在此作提示
		if(bleStatus && navStatus){
			
			// When both are already enabled, this screen is skipped entirely.
			startActivity(IndexActivity.class);
			finish();
		}
	}

	@Override
	protected void initPageSetting() {
		
	}
	
	/**
	 * 设置检查页面用于获取活动运行结果
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	switch (requestCode) {
	case REQUEST_ENABLE_BT:
		// The system enable-Bluetooth dialog reports RESULT_OK only when the user accepts.
		if (resultCode == Activity.RESULT_OK) {
			bleStatus = true;
			btn_ble.setBackgroundResource(R.drawable.btn_check_on);
			Toast.makeText(getApplicationContext(), R.string.ble_open_yes, Toast.LENGTH_SHORT).show();
		} else {
			bleStatus = false;
			btn_ble.setBackgroundResource(R.drawable.btn_check_off);
			Toast.makeText(getApplicationContext(), R.string.ble_open_no, Toast.LENGTH_SHORT).show();
		}
		break;
	case REQUEST_ENABLE_NAV:// 定位标志请求码
		// resultCode is ignored here. The providers are queried again to see what the user changed
		// in settings.
		boolean status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (status) {
			navStatus = true;
			btn_nav.setBackgroundResource(R.drawable.btn_check_on);
			Toast.makeText(getApplicationContext(), R.string.nav_open_yes, Toast.LENGTH_SHORT).show();
		} else {
			navStatus = false;
			btn_nav.setBackgroundResource(R.drawable.btn_check_off);
			Toast.makeText(getApplicationContext(), R.string.nav_open_no, Toast.LENGTH_SHORT).show();
		}
		
		break;
	default:
		break;
	}
	}
	/**
	 * 点击蓝牙时用于判断蓝牙开启的事件监听
	 * @return 蓝牙状态参数的新值
	 */
	private boolean isBluetoothEnable() {
		// 查看是否开启蓝牙
		boolean status = bluetoothAdapter.isEnabled();
		// When Bluetooth is off, a dialog offers to turn it on; the enable action sits on the
		// negative button. The answer arrives later, so this call still returns false and
		// bleStatus is set in onActivityResult.
		if (!status){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder
	    	.setNegativeButton(R.string.ble_start, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//开启蓝牙请求
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			})
			.setPositiveButton(R.string.msg_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.ble_open_dialog_no, Toast.LENGTH_SHORT).show();
				}
			}).setTitle(R.string.ble_ask);
			builder.show();
		} else {
			// Tapping while Bluetooth is on switches it off, so the button works as a toggle.
			bleStatus = false;
			btn_ble.setBackgroundResource(R.drawable.btn_check_off);
			Toast.makeText(getApplicationContext(), R.string.ble_is_stop, Toast.LENGTH_SHORT).show();
			// 关闭蓝牙
			bluetoothAdapter.disable();
			status = false;
		}
		return status;
	}
	/**
	 * 点击定位时用于判断定位开启的事件监听
	 * @return 点击时定位是否已开启
	 */
	private boolean isNavigationEnable(){
		// Returns the state before the settings screen opens. The REQUEST_ENABLE_NAV case then
		// overwrites navStatus with the state after the user returns.
		boolean status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, REQUEST_ENABLE_NAV); // 设置完成后返回到原来的界面
		return status;
	}
	
	@Override
	public void onBackPressed() { 
		// Back simply closes this screen.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_bluetooth:
			bleStatus = isBluetoothEnable();	
			break;
		case R.id.btn_setting_navigation:
			navStatus = isNavigationEnable();
			break;
		case R.id.btn_setting_confirm:
			// Only both flags true lets the user proceed. Otherwise one toast names what is
			// missing, with both-off checked first.
			if(bleStatus && navStatus){
				startActivity(IndexActivity.class);	
				finish();
			}
			else if(!bleStatus && !navStatus){
				Toast.makeText(getApplicationContext(), R.string.ble_nav_both_not_start, Toast.LENGTH_SHORT).show();
			}
			else if(!bleStatus){
				Toast.makeText(getApplicationContext(), R.string.ble_not_start, Toast.LENGTH_SHORT).show();
			}
			else if(!navStatus){
				Toast.makeText(getApplicationContext(), R.string.nav_not_start,Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
