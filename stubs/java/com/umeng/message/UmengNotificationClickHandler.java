// Stand-in for UMeng push SDK's UmengNotificationClickHandler (not served by any registry): the app only
// takes its class name for a log tag.
package com.umeng.message;

public class UmengNotificationClickHandler {
}
