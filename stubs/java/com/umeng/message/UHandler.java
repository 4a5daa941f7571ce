// Stand-in for UMeng push SDK's UHandler (not served by any registry): a handler of a push message.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {

    void handleMessage(Context context, UMessage uMessage);
}
