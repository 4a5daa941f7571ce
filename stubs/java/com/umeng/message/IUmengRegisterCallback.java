// Stand-in for UMeng push SDK's IUmengRegisterCallback (not served by any registry): told the device
// token when the registration is done.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);
}
