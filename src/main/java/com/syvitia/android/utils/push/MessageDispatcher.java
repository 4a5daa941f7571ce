/*
 * Runs a background thread that takes push batches from a shared blocking queue and hands each
 * batch's group-chat list, with the latest helper, to the delivery registered as
 * "delivery_chatmsg". quit() sets the flag before interrupting, so the interrupted take() ends the
 * loop; an interrupt without the flag just resumes waiting.
 */
package com.syvitia.android.utils.push;

import com.syvitia.android.bean.PushInfo;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.utils.push.delivery.PushDelivery;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class MessageDispatcher extends Thread {
	private BlockingQueue<PushInfo> mPushQueue;

	/**
	 * Volatile so the dispatcher thread sees the flag that quit() sets from another thread.
	 */
	private volatile boolean mQuit = false;

	private Map<String, PushDelivery> mPushDeliverys;

	private WebSocketServiceHelper mHelper;

	public MessageDispatcher() {

	}

	public MessageDispatcher(BlockingQueue<PushInfo> pushQueue,
			Map<String, PushDelivery> pushDeliverys, WebSocketServiceHelper helper) {
		mPushQueue = pushQueue;
		mPushDeliverys = pushDeliverys;
		this.mHelper = helper;
	}
	
	/**
	 * Later batches use the new helper; batches already dispatched keep the old one.
	 */
	public void updateHelper(WebSocketServiceHelper helper){
		this.mHelper = helper;
	}

	@Override
	public void run() {
		super.run();
		while (true) {
			try {
				PushInfo request = mPushQueue.take();

				if (null != request.group_chat && request.group_chat.size() > 0) {
					PushDelivery chatMsgDelivery = mPushDeliverys
							.get("delivery_chatmsg");
					chatMsgDelivery.handlerDatas(request.group_chat, mHelper);
				}

				if (null != request.notices && request.notices.size() > 0) {
				}

				if (null != request.albums && request.albums.size() > 0) {
				}

			} catch (InterruptedException e) {
				if (mQuit) {
					return;
				}
				continue;
			} catch (RuntimeException e) {
				// A batch that fails is dropped so that later batches are still delivered.
				e.printStackTrace();
			}
		}
	}

	public void quit() {
		mQuit = true;
		interrupt();
	}
}
