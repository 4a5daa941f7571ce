package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.GroupData;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.net.handler.GroupChatSessionHandler;
import com.syvitia.android.utils.LogUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

/**
 * Once started, this service keeps asking the server for group chat state and broadcasts the total
 * unread count. Each round runs on the thread pool, and each round schedules the next one.
 */
public class ChatRefreshService extends Service {

    public GroupDbUtils mDbUtils = new GroupDbUtils();

    private static int REFRESHCAHT = 0;

    Handler mRefreshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler only passes the round to the pool, so the network and database work stay
            // off the main thread.
            ThreadPoolManager.getInstance().addTask(new RefreshRunnable());
        }
    };

    private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command triggers one immediate round, and each round keeps rescheduling
        // itself, so every start begins its own repeating chain.
        mRefreshandler.sendEmptyMessage(REFRESHCAHT);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取聊天记录
     */
    private String getChartGroupDatas(List<Groups> groups) {
        // TreeMap keeps the parameters ordered by key. Groups with no stored chat are left out.
        // With no groups at all, the request is sent without parameters.
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (groups != null && groups.size() > 0) {
            for (Groups group : groups) {
                int chat_id = getLastGroupsChatCid(group.getG_cgroup_id());
                if (chat_id != -1) {
                    // For example, group 12 whose newest stored chat id is 340 adds "cg_12" =
                    // "340".
                    params.put("cg_" + group.getG_cgroup_id(), "" + chat_id);
                }
            }
        }
        String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups", params);
        return result;
    }

    private int getLastGroupsChatCid(Long groupId) {
        GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(groupId.intValue());
        // -1 marks a group with no stored chat, so the caller skips it.
        return mChat != null ? mChat.getG_chat_id().intValue() : -1;
    }

    /**
     * Sums the unread counts of the returned groups. A null handler, missing data or an empty list
     * gives 0.
     */
    private int handlerResult(GroupChatSessionHandler handler) {
        int allunreads = 0;
        if (handler != null && handler.data != null) {
            GroupData alldata = handler.data;
            if (alldata.data != null && alldata.data.size() > 0) {
                for (Groups group : alldata.data) {
                    allunreads += group.getUnread().intValue();
                }
            }
        }
        return allunreads;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRefreshandler.removeMessages(REFRESHCAHT);
        // Once the field is null, a round that is still running will not reschedule, and the chain
        // ends.
        mRefreshandler = null;
    }

    /**
     * 聊天记录请求塞选 任务处理
     */
    class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            String result = getChartGroupDatas(mDbUtils.queryAllDatas());
            LogUtils.d("RefreshRunnable","result = "+result);
            try {
                // Gson returns null for a null result, which still broadcasts 0 unread. Any
                // exception here skips both the broadcast and the reschedule, and the repeating
                // refresh stops.
                GroupChatSessionHandler handler = new Gson().fromJson(result, GroupChatSessionHandler.class);
                Bundle bundle = new Bundle();
                bundle.putInt("groupchat_unreads",handlerResult(handler));
                AppContext.getInstance().getBroadcast().sendBroadcast("groupchat_refresh", 1048577,bundle);
                if (mRefreshandler!=null){
                    // The next round runs 2*60*1000 = 120000 ms later. The what value 0 equals
                    // REFRESHCAHT, so onDestroy can remove this message.
                    mRefreshandler.sendEmptyMessageDelayed(0,2*60*1000);
                }
            } catch (Exception e) {
            }
        }
    }
}
