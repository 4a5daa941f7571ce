/*
 * Handles a BaiduCam command reply by parsing it into a cmsCmdStruct and posting one Message to
 * the captured Handler. A result of 0 carries the struct, -1 carries the localized
 * "tip_dev_conn_err" text, and -2 marks a reply that parsed but declared no parameters.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class cmsMenu$32$1 implements BaiduCam.OnCommandResultListener {
    final cmsMenu$32 this$2;
    private final Context val$context;
    private final Handler val$handler;

    cmsMenu$32$1(cmsMenu$32 this$2, Context context, Handler handler) {
        this.this$2 = this$2;
        this.val$context = context;
        this.val$handler = handler;
    }

    public void onCommandCallback(int resStatus, String userData, String errMsg) {
        cmsCmdStruct cmsData = new cmsCmdStruct();
        Message msg = new Message();
        if (resStatus != 0 || userData.indexOf("error") >= 0) {
            String strErrTip = this.val$context.getString(cmsUtils.getRes(this.val$context, "tip_dev_conn_err", "string"));
            msg.what = -1;
            msg.obj = strErrTip;
        } else {
            try {
                JSONObject cmsuserData = new JSONObject(userData);
                // A param_len of 0 or below skips building the struct, so the reply's main_cmd,
                // sub_cmd and params are never read.
                if (cmsuserData.getInt("param_len") > 0) {
                    cmsData.cmsMainCmd = (byte) cmsuserData.getInt("main_cmd");
                    cmsData.cmsSubCmd = (byte) cmsuserData.getInt("sub_cmd");
                    cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
                    msg.what = 0;
                    msg.obj = cmsData;
                } else {
                    // No obj is set on this path, so the receiver gets -2 with a null payload.
                    msg.what = -2;
                }
            } catch (Exception e) {
                msg.obj = this.val$context.getString(cmsUtils.getRes(this.val$context, "tip_dev_conn_err", "string"));
                msg.what = -1;
                e.printStackTrace();
            }
        }
        this.val$handler.sendMessage(msg);
    }
}
