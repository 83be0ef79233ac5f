/*
 * Turns in-app push broadcasts into a short toast. It acts only on
 * MessageActivity.MESSAGE_RECEIVED_ACTION, reads the "message" and "extras" strings, and adds an
 * extras line unless JPushExampleUtil.isEmpty reports it empty.
 */
package com.calromex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calromex.activity.MessageActivity;
import com.calromex.utils.JPushExampleUtil;
import com.calromex.utils.ToastUtil;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(MessageActivity.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
            // A missing message extra is shown as the text "message : null".
            String message = intent.getStringExtra("message");
            String extras = intent.getStringExtra("extras");
            StringBuilder showMsg = new StringBuilder();
            showMsg.append("message : " + message + "\n");
            if (!JPushExampleUtil.isEmpty(extras)) {
                showMsg.append("extras : " + extras + "\n");
            }
            ToastUtil.show(context, showMsg.toString());
        }
    }
}
