/*
 * Lets the user choose consulting or complaint support, collects their name, phone and gender
 * once, then logs in as a visitor to the appkefu customer-service SDK and opens a chat with the
 * matching work group. Views are bound in initWidgets, refilled from AppCache.CONSULT in
 * initActions and wired in initListens. onClick drives the flow using flagIsConsult and flagGender
 * as shared state. A receiver registered in onStart and removed in onStop logs SDK connection,
 * message and work-group status broadcasts. handleMessage lets message codes trigger the same taps
 * as the two tiles.
 */
package com.calromex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.appkefu.lib.utils.KFLog;
import com.appkefu.smack.util.StringUtils;
import com.calromex.AppCache;
import com.calromex.R;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.utils.ToastUtil;

public class InteractActivity extends BaseActivity {
    /**
     * Message codes for handleMessage: each one performs a click on the consult or complaint tile,
     * so it runs the same path as a user tap.
     */
    public static final int ACT_MAIN_BUTTON_CONSULT_CLICK = 11000;
    public static final int ACT_MAIN_BUTTON_COMPLAIN_CLICK = 12000;
    private Button btnBack, btnStart;
    private RelativeLayout consultLayout, complainLayout;
    private LinearLayout userinfoLayout;
    private RadioGroup inputGender;
    private EditText inputName, inputPhone;
    private RadioButton inputGenderMan, inputGenderWoman;
    /**
     * True after a tap on the consult tile, false after the complaint tile; when the chat starts
     * it selects the group id and the title.
     */
    private boolean flagIsConsult = false;
    /**
     * True means woman (salutation "女士"), false means man ("先生"); it is kept in step with the
     * radio group and saved with the user details.
     */
    private boolean flagGender = false;

    @Override
    protected int getLayoutId() {
        return R.layout.interact_layout;
    }

    @Override
    protected void initWidgets() {
        consultLayout = (RelativeLayout) findViewById(R.id.interact_consult_layout);
        complainLayout = (RelativeLayout) findViewById(R.id.interact_complain_layout);
        userinfoLayout = (LinearLayout) findViewById(R.id.interact_userinfo_layout);
        btnBack = (Button) findViewById(R.id.btn_interact_userinfo_back);
        btnStart = (Button) findViewById(R.id.btn_interact_userinfo_start);
        inputName = (EditText) findViewById(R.id.interact_nickname);
        inputPhone = (EditText) findViewById(R.id.interact_phone);
        inputGender = (RadioGroup) findViewById(R.id.interact_gender);
        inputGenderMan = (RadioButton) findViewById(R.id.interact_gender_man);
        inputGenderWoman = (RadioButton) findViewById(R.id.interact_gender_woman);
    }

    @Override
    public void initActions() {
        // Start with the two tiles visible and the details form hidden.
        showUserInfoInput(false);
        // When details were saved before, refill the form so that a tile tap can skip typing. A
        // stored gender of true checks the woman button, false checks the man button.
        if (AppCache.CONSULT.getConsultDetailInputStatus(getApplicationContext())) {
            inputName.setText(AppCache.CONSULT.getConsultUsername(getApplicationContext()));
            inputPhone.setText(AppCache.CONSULT.getConsultPhone(getApplicationContext()));
            if (AppCache.CONSULT.getConsultGender(getApplicationContext())) {
                inputGenderWoman.setChecked(true);
            } else {
                inputGenderMan.setChecked(true);
            }
        }
    }


    @Override
    protected void initListens() {
        consultLayout.setOnClickListener(this);
        complainLayout.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        inputGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current selection rather than checkedId; any other id, such as
                // -1 when nothing is checked, leaves flagGender unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.interact_gender_man:
                        flagGender = false;
                        break;
                    case R.id.interact_gender_woman:
                        flagGender = true;
                        break;
                }
            }
        });
    }

    /**
     * Only state 3 triggers an online check, and it always checks the fixed "wgdemo" group. Any
     * other state, including the default 0 used when "new_state" is missing, is ignored.
     */
    private void updateStatus(int status) {
        switch (status) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                // 其余连接状态无需处理
                break;
            case 3:
                KFAPIs.checkKeFuIsOnlineAsync("wgdemo", InteractActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * 接收客服连接状态、消息及工作组在线状态的广播
     */
    private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED")) {
                updateStatus(intent.getIntExtra("new_state", 0));
            } else if (action.equals("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED")) {
                String body = intent.getStringExtra("body");
                String from = intent.getStringExtra("from");

                // Reduces the sender address to its name part; the message is only logged here,
                // not shown.
                from = StringUtils.parseName(from);
                KFLog.d("body:" + body + " from:" + from);
            } else if (action.equals("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
                String onlineStatus = intent.getStringExtra("onlinestatus");
                KFLog.d("客服工作组:" + onlineStatus);
                // Any value other than exactly "online", or none, is logged as offline.
                if ("online".equals(onlineStatus)) {
                    KFLog.d("online");
                } else {
                    KFLog.d("offline");
                }

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        /**
         * 动态注册BroadcastReceiver
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED");
        intentFilter.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED");
        intentFilter.addAction("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
        // Registered in onStart and removed in onStop, so broadcasts arrive only while the
        // activity is started. The two calls must stay paired, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        registerReceiver(mXmppreceiver, intentFilter);

    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(mXmppreceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both tiles first record the chosen mode. If details were saved earlier they click
            // Start programmatically, which uses the refilled fields; otherwise they show the
            // form.
            case R.id.interact_consult_layout:
                flagIsConsult = true;
                if (AppCache.CONSULT.getConsultDetailInputStatus(getApplicationContext())) {
                    // performClick runs onClick for the start button straight away, after
                    // flagIsConsult has been set, so the chat opens for the right group.
                    btnStart.performClick();
                } else {
                    showUserInfoInput(true);
                }
                break;
            case R.id.interact_complain_layout:
                flagIsConsult = false;
                if (AppCache.CONSULT.getConsultDetailInputStatus(getApplicationContext())) {
                    btnStart.performClick();
                } else {
                    showUserInfoInput(true);
                }
                break;
            case R.id.btn_interact_userinfo_back:
                // Hides the form and shows the tiles again; flagIsConsult keeps its last value
                // until another tile is tapped.
                showUserInfoInput(false);
                break;
            case R.id.btn_interact_userinfo_start:
                // 1.判断输入
                String name = inputName.getText().toString();
                String phone = inputPhone.getText().toString();
                String salutation = "先生";
                if (flagGender) {
                    salutation = "女士";
                }
                // Only empty fields are rejected. On rejection nothing is saved and no login
                // happens.
                if (name.equals("") || phone.equals("")) {
                    ToastUtil.show(this, "请输入姓名和联系电话后再连接客服");
                    break;
                } else {// 2.准备启动客服
                    // Details are saved before login, which sets the input flag that later lets
                    // tile taps skip the form.
                    saveUserDetail(name, phone, flagGender);
                    String groupID = null;
                    String title = null;
                    // Consult and complaint differ only in the group id read from AppCache.APP and
                    // in the chat title.
                    if (flagIsConsult) {
                        groupID = AppCache.APP.getAppConsultGroupID(getApplicationContext());
                        title = "咨询答疑";
                    } else {
                        groupID = AppCache.APP.getAppComplainGroupID(getApplicationContext());
                        title = "投诉反馈";
                    }
                    String fromDetail = "该用户来自："
                            + title;
                    // For example, name "Li", phone "123" and the woman button give "Li 女士(123)".
                    String user = name + " " + salutation + "(" + phone + ")";
                    // (1)首先设置访客登录标记名
                    KFAPIs.setTagNickname(user, this);
                    KFAPIs.setTagSex(salutation, this);
                    // (2)访客登录
                    KFAPIs.visitorLogin(this);
                    KFAPIs.checkKeFuIsOnlineAsync(groupID,
                            InteractActivity.this);
                    // (3)启动客服聊天界面
                    KFAPIs.startChat(this,
                            groupID, title, fromDetail, false, 10, false, false, new KFCallBack() {

                                // Each KFCallBack method is left empty, so this activity takes no
                                // action on these chat-screen events.
                                @Override
                                public void OnChatActivityTopRightButtonClicked() {

                                }

                                @Override
                                public void OnECGoodsPriceClicked(String goodsPrice) {

                                }

                                @Override
                                public void OnECGoodsImageViewClicked(String goodsImageurl) {

                                }

                                @Override
                                public void OnECGoodsTitleDetailClicked(String goodsTitle) {

                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Note:true->显示 false->不显示
     *
     * @param flag
     */
    private void showUserInfoInput(boolean flag) {
        // The form and the two tiles are never visible together: showing one set hides the other.
        if (flag) {
            userinfoLayout.setVisibility(View.VISIBLE);
            complainLayout.setVisibility(View.GONE);
            consultLayout.setVisibility(View.GONE);
        } else {
            userinfoLayout.setVisibility(View.GONE);
            complainLayout.setVisibility(View.VISIBLE);
            consultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for the two tile codes; any other code returns false, leaving it
        // unhandled here.
        switch (msg.what) {
            case ACT_MAIN_BUTTON_CONSULT_CLICK:
                consultLayout.performClick();
                break;
            case ACT_MAIN_BUTTON_COMPLAIN_CLICK:
                complainLayout.performClick();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Persists the details to AppCache.CONSULT. putConsultDetailInputStatus marks them as entered,
     * and initActions and the tile taps read that mark.
     */
    private void saveUserDetail(String name, String phone, boolean gender) {
        AppCache.CONSULT.putConsultDetailInputStatus(getApplicationContext());
        AppCache.CONSULT.putConsultUsername(getApplicationContext(), name);
        AppCache.CONSULT.putConsultPhone(getApplicationContext(), phone);
        AppCache.CONSULT.putConsultGender(getApplicationContext(), gender);
    }
}
