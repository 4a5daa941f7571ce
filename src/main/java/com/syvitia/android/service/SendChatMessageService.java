/*
 * Runs one background loop that drains two queues held by MessageQueueManager, a text queue and a
 * file queue, and posts each message to the server. When neither queue has anything, the loop
 * sleeps on a lock. onStartCommand moves earlier failures back into the send queues, starts the
 * loop only once and then wakes it. onDestroy clears the running flag and wakes the loop so it can
 * exit. Every server reply passes through handleResult, which stores an accepted message in the
 * database and broadcasts the outcome either way.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.manager.MessageQueueManager;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.net.handler.SendMessageHandler;
import com.syvitia.android.net.upload.ProgressMultipartEntity;
import com.syvitia.android.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Sends the chat messages waiting in MessageQueueManager, text ones and picture ones, one at a
 * time and in order. A sent message is saved as the server returns it and reported with
 * "send_message_success" 1048581; a failed one goes to its retry queue, is reported with 1048580,
 * and is queued again on the next start (NetworkChangedReceiver starts the service when the
 * network comes back).
 */
public class SendChatMessageService extends Service {

    private static final String TAG = SendChatMessageService.class.getSimpleName();

    /**
     * How long the send loop waits for new messages when both queues are empty.
     */
    private static final long IDLE_WAIT = 1000;

    /**
     * Monitor shared by the loop's idle wait and the notify calls in onStartCommand and onDestroy.
     * A notify only ends a wait already in progress, so the one-second timeout is what catches
     * messages queued while the loop was busy sending.
     */
    private final Object mLock = new Object();

    /**
     * volatile because the main thread writes it and the loop reads it on a pool thread; while it
     * is true, onStartCommand does not start a second loop.
     */
    private volatile boolean mIsRunning = false;

    private MessageQueueManager mMessageQueueManager;

    private GroupsChatDbUtils mGroupsChatDbUtils;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When the system recreates this sticky service in a new process, AppContext may not be
        // set up yet, so it is initialized before anything uses it.
        if (AppContext.getInstance() == null) {
            AppContext.initialize(getApplicationContext());
        }
        mMessageQueueManager = MessageQueueManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no logged-in account nothing is queued or started, and the system will not recreate
        // the service for this start.
        if (!AppContext.getInstance().mAccountManager.isHasLogined()) {
            return START_NOT_STICKY;
        }
        // Requeueing runs on every start, before the wake-up below, so messages that failed
        // earlier go out as soon as the loop wakes.
        requeueRetryMessages();
        if (!mIsRunning) {
            mIsRunning = true;
            // The database helper is created only when a loop starts; handleResult uses it on the
            // loop thread.
            mGroupsChatDbUtils = new GroupsChatDbUtils();
            ThreadPoolManager.getInstance().addTask(new SendRunnable());
        }
        synchronized (mLock) {
            mLock.notify();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsRunning = false;
        synchronized (mLock) {
            mLock.notify();
        }
    }

    /**
     * Moves every failed message back to the end of its send queue.
     */
    private void requeueRetryMessages() {
        // Each pass takes the head of a retry queue and appends it to the matching send queue,
        // until the retry queue reports empty.
        while (!mMessageQueueManager.isMessageRetryQueueNull()) {
            mMessageQueueManager.sendMessage(mMessageQueueManager.getRetryMessage());
        }
        while (!mMessageQueueManager.isFileRetryQueueNull()) {
            mMessageQueueManager.sendFileMessage(mMessageQueueManager.getRetryFile());
        }
    }

    class SendRunnable implements Runnable {
        @Override
        public void run() {
            while (mIsRunning) {
                boolean hasSent = false;
                // The head is removed only after sendTextMessage returns, so it stays at the front
                // for the whole send. A failed message leaves this queue and waits in the retry
                // queue instead.
                GroupsChat chat = mMessageQueueManager.getMessage();
                if (chat != null) {
                    sendTextMessage(chat);
                    mMessageQueueManager.removeFirst();
                    hasSent = true;
                }
                // A text message and a file message can both go out in one pass, so neither queue
                // waits for the other to empty.
                GroupsChat fileChat = mMessageQueueManager.getFileMessage();
                if (fileChat != null) {
                    sendFileMessage(fileChat);
                    mMessageQueueManager.removeFirstFile();
                    hasSent = true;
                }
                // Sleeps only when both queues were empty, until a notify or for IDLE_WAIT, which
                // is 1000 ms.
                if (!hasSent) {
                    synchronized (mLock) {
                        try {
                            mLock.wait(IDLE_WAIT);
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop; with the flag false, the next
                            // onStartCommand starts a new one.
                            mIsRunning = false;
                        }
                    }
                }
            }
        }
    }

    private void sendTextMessage(GroupsChat chat) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("cgroup_id", "" + chat.getCg_id());
        // A null text is sent as an empty message rather than left out.
        params.put("message", chat.getText() == null ? "" : chat.getText());
        String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/chats", params);
        if (!handleResult(chat, result)) {
            mMessageQueueManager.putRetryMessageQueue(chat);
        }
    }

    private void sendFileMessage(final GroupsChat chat) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("cgroup_id", "" + chat.getCg_id());
        // The listener receives the bytes sent so far, which updateUploadPercent turns into a
        // percent stored on chat.
        String result = AppContext.getInstance().mNetManager.uploadChatMedia("chat_groups/chats", params,
                new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        updateUploadPercent(chat, num);
                    }
                }, chat);
        if (!handleResult(chat, result)) {
            mMessageQueueManager.putRetryFileQueue(chat);
        }
    }

    /**
     * Keeps the upload percent in the message and broadcasts it each time it changes.
     */
    private void updateUploadPercent(GroupsChat chat, long transferred) {
        long total = chat.image.filelength;
        // A file length of zero or less would mean dividing by zero, so no percent is reported in
        // that case.
        if (total <= 0) {
            return;
        }
        // Worked example: 150 of 400 bytes gives 150*100/400 = 37. The long arithmetic keeps
        // transferred*100 from overflowing, and min caps the result at 100 if more bytes are
        // counted than filelength.
        int percent = (int) Math.min(100, transferred * 100 / total);
        // getAndSet stores the new percent and returns the old one, so a broadcast goes out only
        // when the whole percent changes, for example once going from 37 to 38, not on every
        // buffer written.
        if (chat.progress.getAndSet(percent) != percent) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("groups_chat", chat);
            bundle.putInt("percent", percent);
            AppContext.getInstance().sendBroadcast("update_filechat_uploadpercent", 1048581, bundle);
        }
    }

    /**
     * True when the server took the message (code e0000 with the stored message in data).
     */
    private boolean handleResult(GroupsChat chat, String result) {
        SendMessageHandler handler = null;
        // A null or empty reply and unparsable JSON both leave handler null, which counts as a
        // failure below.
        if (!TextUtils.isEmpty(result)) {
            try {
                handler = new Gson().fromJson(result, SendMessageHandler.class);
            } catch (JsonSyntaxException e) {
                LogUtils.e(TAG, "send chat message result " + e);
            }
        }
        Bundle bundle = new Bundle();
        if (handler != null && "e0000".equalsIgnoreCase(handler.code) && handler.data != null) {
            GroupsChat sent = handler.data;
            // The sender matches its own copy by local_id, which the server does not know.
            sent.setLocal_id(chat.getLocal_id());
            List<GroupsChat> list = new ArrayList<GroupsChat>();
            list.add(sent);
            // The stored row is the server's copy carrying the local id.
            mGroupsChatDbUtils.batchInsertGroupsChat(list);
            bundle.putSerializable("groups_chat", sent);
            AppContext.getInstance().sendBroadcast("send_message_success", 1048581, bundle);
            return true;
        }
        // On failure the broadcast carries the original local message, unchanged.
        bundle.putSerializable("groups_chat", chat);
        AppContext.getInstance().sendBroadcast("send_message_success", 1048580, bundle);
        return false;
    }
}
