/*
 * Contract for handlers of pushed item lists, with or without the current screen helper.
 */
package com.syvitia.android.utils.push.delivery;

import com.syvitia.android.bean.WebSocketServiceHelper;

import java.util.List;

public interface PushDelivery {

	public void handlerDatas(List<?> msgs);

	public void handlerDatas(List<?> msgs, WebSocketServiceHelper helper);
}
