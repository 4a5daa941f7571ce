/*
 * Fetches new chat messages for one group and hands them to the rest of the app. A start command
 * carries a group id; the service reads the highest chat id already stored for that group and
 * queues a PollRunnable on the shared thread pool. The runnable asks the server for chats newer
 * than that id. When the reply code is "e0000" and it holds messages, it broadcasts them under
 * "pollmessage_refresh" and then batch-inserts them into the local group chat store. Each start
 * queues its own independent fetch, because the group id and max id are copied into the runnable
 * when it is queued.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.net.handler.MessageHandler;
import com.syvitia.android.utils.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeMap;

public class PollService extends Service {

    private static final String TAG = PollService.class.getSimpleName();

    /**
     * Shared singleton pool; the network fetch runs there instead of on the thread that calls
     * onStartCommand.
     */
    ThreadPoolManager mThreadPoolManager = null;

    /**
     * Holds only the id from the latest start command; each queued runnable keeps its own copy, so
     * a later start does not change a fetch already queued.
     */
    private int mGroupId ;

    private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();

    public PollService() {
        mThreadPoolManager = ThreadPoolManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null){
            // A missing "group_id" extra falls back to 0.
            mGroupId = intent.getIntExtra("group_id",0);
            // Read on the calling thread before queueing; the value becomes the "new" parameter so
            // the server returns only chats after it.
            int maxchatId = mGroupsChatDbUtils.queryMaxGroupsChatId(mGroupId);
            LogUtils.d(TAG,"maxchatId ="+maxchatId);
            PollRunnable runnable = new PollRunnable(mGroupId,maxchatId);
            mThreadPoolManager.addTask(runnable);
        }
        // With START_STICKY the system may recreate the service with a null intent, which the null
        // check above skips.
        return START_STICKY;
    }

    class PollRunnable implements Runnable{

        private int mGroupId;
        private int mMaxChatId;

        public PollRunnable(int groupId,int maxChatId){
           this.mGroupId = groupId;
            this.mMaxChatId = maxChatId;
        }

        @Override
        public void run() {
            TreeMap<String,String> paramsmap = new TreeMap<String,String>();
            paramsmap.put("cgroup_id",""+mGroupId);
            paramsmap.put("new",""+mMaxChatId);
            String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/chats",paramsmap);
            if (!TextUtils.isEmpty(response)){
                MessageHandler handler = new Gson().fromJson(response,MessageHandler.class);
                if (handler.code.equalsIgnoreCase("e0000") && handler.data!=null && handler.data.size()>0){
                    Bundle bundle = new Bundle();
                    // Bundle.putSerializable needs a Serializable, so the list is passed as an
                    // ArrayList.
                    bundle.putSerializable("group_message", (ArrayList) handler.data);
                    // Listeners get the messages from the bundle itself, sent before the batch
                    // insert below runs.
                    AppContext.getInstance().getBroadcast().sendBroadcast("pollmessage_refresh", 1048581,bundle);
                    mGroupsChatDbUtils.batchInsertGroupsChat(handler.data);
                }
            }
        }
    }
}
