/*
 * Receives a BaiduCam command reply, turns it into a cmsCmdStruct or a connection-error text, and
 * posts the outcome to the captured Handler as one Message. A result of 0 carries the parsed
 * struct, and -1 carries the localized "tip_dev_conn_err" string.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class cmsMenu$30$1 implements BaiduCam.OnCommandResultListener {
    final cmsMenu$30 this$2;
    private final Context val$context;
    private final Handler val$handler;

    cmsMenu$30$1(cmsMenu$30 this$2, Context context, Handler handler) {
        this.this$2 = this$2;
        this.val$context = context;
        this.val$handler = handler;
    }

    public void onCommandCallback(int resStatus, String userData, String errMsg) {
        cmsCmdStruct cmsData = new cmsCmdStruct();
        Message msg = new Message();
        // A nonzero status or the substring "error" anywhere in the reply rejects it before any
        // JSON parsing; the match is case-sensitive.
        if (resStatus != 0 || userData.indexOf("error") >= 0) {
            String strErrTip = this.val$context.getString(cmsUtils.getRes(this.val$context, "tip_dev_conn_err", "string"));
            msg.what = -1;
            msg.obj = strErrTip;
        } else {
            try {
                JSONObject cmsuserData = new JSONObject(userData);
                // The byte cast keeps only the low 8 bits, so a main_cmd of 300 becomes 44.
                cmsData.cmsMainCmd = (byte) cmsuserData.getInt("main_cmd");
                cmsData.cmsSubCmd = (byte) cmsuserData.getInt("sub_cmd");
                cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
                msg.what = 0;
                msg.obj = cmsData;
            } catch (Exception e) {
                msg.obj = this.val$context.getString(cmsUtils.getRes(this.val$context, "tip_dev_conn_err", "string"));
                msg.what = -1;
                e.printStackTrace();
            }
        }
        // Every path reaches this send, so each callback yields exactly one message.
        this.val$handler.sendMessage(msg);
    }
}
