/*
 * Runs a four-page first-launch walkthrough in a ViewPager, where page two holds toggle buttons
 * for Bluetooth and location and page four holds the start button. The flags bleStatus and
 * navStatus are seeded in initActions from the adapter and the location providers. They are then
 * changed by the toggle clicks and by onActivityResult when the system screens return. The start
 * button opens IndexActivity only when both flags are true and the first-run status was stored;
 * otherwise it jumps back to page two and toasts which feature is off. A device with no Bluetooth
 * adapter gets a toast and the screen closes.
 */
package com.calromex.activity;

import android.annotation.SuppressLint;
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
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calromex.AppCache;
import com.calromex.R;
import com.calromex.adapter.GuideViewPagerAdapter;
import com.calromex.framework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：引导页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult, so the two
     * must stay distinct.
     */
    private final static int REQUEST_ENABLE_BT = 2;		//启动蓝牙请求码
    private final static int REQUEST_ENABLE_NAV = 3;	    //启动定位功能请求码

    /**
     * Filled in page order in initWidgets, so index 1 is the toggle page that the start button
     * returns to.
     */
    private List<View> views;							//引导页面集合
    private ViewPager vp;								//引导页View封装
    private GuideViewPagerAdapter vpAdapter;            //引导页控制器

    private BluetoothManager bluetoothManager; 					//蓝牙管理器
    private BluetoothAdapter bluetoothAdapter;						//蓝牙适配器

    private LocationManager locationManager;				//位置信息管理器

    private Button btn_ble;								//蓝牙状态按钮
    private Button btn_nav;								//定位状态按钮
    private Button btn_start;							//引导页启动按钮

    /**
     * Both flags start false, so the start button refuses until initActions or a later toggle or
     * result sets them.
     */
    private boolean bleStatus = false;					//蓝牙状态参数，以提供给后续功能使用
    private boolean navStatus = false;					//导航状态参数，以提供给后续功能使用


    @Override
    protected int getLayoutId() {
        return R.layout.guide_layout;
    }

    @Override
    protected void initListens() {
        vp.setOnPageChangeListener(this);

        //监听蓝牙启动按钮
        btn_ble.setOnClickListener(this);
        //监听定位按钮
        btn_nav.setOnClickListener(this);
        //监听启动按钮
        btn_start.setOnClickListener(this);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initWidgets() {
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();

        //创建引导页
        View view1 = inflater.inflate(R.layout.guide_firstuse_1, null);
        View view2 = inflater.inflate(R.layout.guide_firstuse_2, null);
        View view3 = inflater.inflate(R.layout.guide_firstuse_3, null);
        View view4 = inflater.inflate(R.layout.guide_firstuse_4, null);

        //将引导页添加进views
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        vpAdapter = new GuideViewPagerAdapter(views);
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);

        // These buttons live inside the inflated page views rather than the activity layout, so
        // they are looked up on view2 and view4 directly; initListens depends on them being set
        // here.
        btn_ble = (Button) view2.findViewById(R.id.btn_guide_two_bluetooth);
        btn_nav = (Button) view2.findViewById(R.id.btn_guide_two_navigation);
        btn_start = (Button) view4.findViewById(R.id.btn_guide_confirm);

        //获取蓝牙和定位管理器
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter here means the device has no Bluetooth, which initActions checks before
        // anything else uses it.
        bluetoothAdapter = bluetoothManager.getAdapter();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void initActions() {
        //当前设备不支持蓝牙
        if( bluetoothAdapter == null )
        {
            //弹出提示
            Toast.makeText(this, R.string.ble_hardware_error, Toast.LENGTH_SHORT).show();

            //关闭当前界面
            this.finish();

            // Returning keeps the rest of this method from calling isEnabled on the null adapter.
            return;
        }

        //根据返回的蓝牙状况来直接判断蓝牙按钮的状态
        bleStatus = bluetoothAdapter.isEnabled();

        //根据返回的GPS/网络状况来直接判断定位按钮的状态
        navStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if( bleStatus )
        {
            btn_ble.setBackgroundResource(R.drawable.btn_check_on);
        }else{
            btn_ble.setBackgroundResource(R.drawable.btn_check_off);
        }

        if( navStatus )
        {
            btn_nav.setBackgroundResource(R.drawable.btn_check_on);
        }else{
            btn_nav.setBackgroundResource(R.drawable.btn_check_off);
        }
    }

    @Override
    protected void initPageSetting() {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Closes the guide without writing the first-run status that only the start button
        // records.
        finish();
    }

    /**
     * 当有返回结果时
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Bluetooth case trusts resultCode, while the location case ignores it and reads the
        // providers again, since the settings screen is only opened for the user to change them.
        switch (requestCode)
        {
            // 蓝牙状态改变
            case REQUEST_ENABLE_BT:
                //蓝牙未启动
                if ( resultCode != Activity.RESULT_OK ) {
                    //设置蓝牙按钮为关闭
                    bleStatus = false;
                    btn_ble.setBackgroundResource(R.drawable.btn_check_off);
                    Toast.makeText(getApplicationContext(), R.string.ble_open_no, Toast.LENGTH_SHORT).show();
                }else{
                    //设置蓝牙按钮为开启
                    bleStatus = true;
                    btn_ble.setBackgroundResource(R.drawable.btn_check_on);
                    Toast.makeText(getApplicationContext(), R.string.ble_open_yes, Toast.LENGTH_SHORT).show();
                }
                break;

            // 定位功能启动状态改变
            case REQUEST_ENABLE_NAV:
                //判断定位状态
                boolean status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                //根据定位状态设置按钮
                if( status )
                {
                    //button按钮设置为开启
                    navStatus = true;
                    btn_nav.setBackgroundResource(R.drawable.btn_check_on);
                    Toast.makeText(getApplicationContext(), R.string.nav_open_yes, Toast.LENGTH_SHORT).show();
                }else{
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
     *
     * 检测蓝牙当前是否打开：未打开时询问是否启动，已打开时关闭蓝牙
     * 返回蓝牙状态参数的新值
     */
    private boolean isBluetoothEnable()
    {
        // When Bluetooth is off, this returns false at once after showing the dialog; a true value
        // only arrives later through onActivityResult with REQUEST_ENABLE_BT.
        boolean state = bluetoothAdapter.isEnabled();

        //当蓝牙处于关闭时，则弹出dialog框询问是否启动
        if( !state )
        {
            //弹出dialog框，提示用户是否确认启动蓝牙
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // The negative button is the one that requests enabling, and the positive button
            // declines.
            dialog.setNegativeButton(R.string.ble_start, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //启动蓝牙
                    Intent intent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
                    //启动状态并监听返回状态
                    startActivityForResult(intent, REQUEST_ENABLE_BT);
                }
            })
                    .setPositiveButton(R.string.msg_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(GuideActivity.this, R.string.ble_open_dialog_no, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setTitle(R.string.ble_ask);
            dialog.show();
        }else{
            //蓝牙已打开时，设置蓝牙按钮为关闭
            bleStatus = false;
            // With Bluetooth already on, a tap turns it off: the adapter is disabled, the button
            // shows off, and false is returned, so the button acts as a toggle.
            btn_ble.setBackgroundResource(R.drawable.btn_check_off);
            Toast.makeText(GuideActivity.this, R.string.ble_is_stop, Toast.LENGTH_SHORT).show();
            //关闭蓝牙功能
            bluetoothAdapter.disable();
            state = false;
        }

        return state;
    }

    /**
     *
     * 检测当前定位是否打开，并进入系统定位设置
     * true -- 已打开
     * false -- 未打开
     */
    private boolean isNavigationEnable()
    {
        // The value is read before the settings screen opens, so it reflects the old state; e.g.
        // location off, user enables it, this returns false and onActivityResult later sets
        // navStatus to true.
        boolean status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        //进入系统设置
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_ENABLE_NAV);

        return status;
    }

    /**
     *
     * 对点击事件做处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // 蓝牙状态
            case R.id.btn_guide_two_bluetooth:
                // The returned value overwrites bleStatus, so while the enable dialog is pending
                // the flag stays false until the result comes back.
                bleStatus = isBluetoothEnable();
                break;

            case R.id.btn_guide_two_navigation:
                // Every tap opens the system location settings, whether location is on or off.
                navStatus = isNavigationEnable();
                break;

            case R.id.btn_guide_confirm:
                //当蓝牙和定位都开启时，直接进入应用首页
                if( bleStatus && navStatus )
                {
                    //向spf写入是否首次启动!
                    if( AppCache.APP.putAppFirstRunStatus(this) )
                    {
                        startActivity(IndexActivity.class);
                        finish();
                    }
                }else{
                    //将页面强制转跳到第二页
                    vp.setCurrentItem(1);

                    //当蓝牙和定位都没开启时，要弹出蓝牙和定位都没开启的Toast
                    if( !bleStatus && !navStatus )
                    {
                        // At least one flag is false here, so exactly one of these three toasts is
                        // shown.
                        Toast.makeText(getApplicationContext(), R.string.ble_nav_both_not_start, Toast.LENGTH_SHORT)
                                .show();
                    }
                    //如果只有蓝牙没开启，那么加蓝牙的toast
                    else if( !bleStatus )
                    {
                        Toast.makeText(getApplicationContext(), R.string.ble_not_start, Toast.LENGTH_SHORT).show();
                    }
                    //如果只有{定位}没开启
                    else if ( !navStatus )
                    {
                        Toast.makeText(getApplicationContext(), R.string.nav_not_start, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

}
