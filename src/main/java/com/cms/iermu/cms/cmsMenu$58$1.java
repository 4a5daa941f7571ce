/*
 * Logs a device's command reply, then re-issues the motion-detection setting through
 * cmsMenu.setMotionDetect for that device.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.CheckBox;

import com.baidu.baiducam.camapi.BaiduCam;

class cmsMenu$58$1 implements BaiduCam.OnCommandResultListener {
    final cmsMenu$58 this$2;
    private final CheckBox val$ckAlmOn;
    private final BaiduCam val$cmsRtmpCtrl;
    private final String val$strDevID;
    private final Context val$context;
    private final Handler val$handler;

    cmsMenu$58$1(cmsMenu$58 this$2, String str, Context context, Handler handler, BaiduCam baiduCam, CheckBox checkBox) {
        this.this$2 = this$2;
        this.val$strDevID = str;
        this.val$context = context;
        this.val$handler = handler;
        this.val$cmsRtmpCtrl = baiduCam;
        this.val$ckAlmOn = checkBox;
    }

    public void onCommandCallback(int resStatus, String userData, String errorInfo) {
        // The status argument is ignored; any non-null reply, including an error reply, triggers
        // the follow-up call.
        if (userData != null) {
            Log.d("tanhx", "from " + this.val$strDevID + " callback msg is " + userData);
            // The checkbox is read when the callback runs, not when the listener is built, so
            // later toggles are honoured.
            cmsMenu.setMotionDetect(this.val$context, this.val$handler, this.val$cmsRtmpCtrl, this.val$strDevID, this.val$ckAlmOn.isChecked());
        }
    }
}
