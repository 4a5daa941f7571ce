/*
 * Keeps a push WebSocket open for the logged-in user, turns incoming group-chat pushes into queued
 * work and notifications, and serves bound clients through a Messenger. Setup builds the socket
 * manager, queues a retry loop on the thread pool, and starts a MessageDispatcher that drains the
 * push queue into ChatMsgDelivery. Socket callbacks set or clear the volatile isConnect flag and
 * wake the retry loop through retryConnectLock. The loop makes a bounded round of attempts and
 * then parks, and a delayed main-thread message rechecks the socket and may wake it again. Clients
 * register reply Messengers and a WebSocketServiceHelper through the static
 * IncomingMessageHandler, so the client list, helper, DB helper and group-info cache are static
 * state shared by that handler, the socket listener and the notification code. Logout clears
 * isLogin so the loop stops reconnecting until onStartCommand sets it again.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.ChatGroupInfo;
import com.syvitia.android.bean.PushInfo;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.chatgroup.GroupsChatActivity;
import com.syvitia.android.chatgroup.GroupsChatSessionActivity;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.manager.WebSocketManager;
import com.syvitia.android.net.handler.ChatGroupInfoHandler;
import com.syvitia.android.ui.NotifyRepeatLoginActivity;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.push.MessageDispatcher;
import com.syvitia.android.utils.push.delivery.ChatMsgDelivery;
import com.syvitia.android.utils.push.delivery.PushDelivery;
import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebSocketService extends Service {
    public static final String TAG = "ebSocketService";
    public static final String TAG_GROUPSCHAT = GroupsChatActivity.class.getSimpleName();
    public static final String TAG_MAINTAB_ACTIVITY = CaiHongMainActivity.class.getSimpleName();
    public static final String TAG_GROUPSCHATSESSION_ACTIVITY = GroupsChatSessionActivity.class.getSimpleName();


    /**
     * Static so the static logout path can disconnect it; it stays null until initWebSocketService
     * runs, and onStartCommand uses that null to decide whether to initialize.
     */
    private static WebSocketManager mWebScoketMnager;

    /**
     * Unbounded, so offer from the socket callback never blocks or fails; the MessageDispatcher
     * built from it is the consumer.
     */
    private BlockingQueue<PushInfo> mPushQueue;
    /**
     * Filled only in initPushDeliverys, with ChatMsgDelivery under the key "delivery_chatmsg".
     */
    private Map<String, PushDelivery> mPushDeliveryMap;

    /**
     * Latest screen state sent by a client, replaced on each register, unregister or set-helper
     * message and forwarded to the dispatcher; null until a client sends one.
     */
    private static volatile WebSocketServiceHelper helper;

    private BroadcastReceiver receiver;

    private ThreadPoolManager mThreadPooManager;
    private static MessageDispatcher mMessageDispatcher;
    /**
     * Group table access for the current class; replaced when a client switches class.
     */
    static GroupDbUtils mGroupDbUtils;

    private RetryConnectTask retryTask;

    /**
     * Monitor the retry loop waits on; each notify must be made while holding it, or Java throws
     * IllegalMonitorStateException.
     */
    private Object retryConnectLock = new Object();//advice here thread sync

    /**
     * Set true only in onConnect, cleared by retryConnect and refreshed from the live socket by
     * mHandler; the retry thread reads it, hence volatile.
     */
    volatile boolean isConnect = false;//advice here for thread visible
    public static long RETRY_CONNECT_TIME = 20 * 1000;
    public static long BIG_RETRY_CONNECT_TIME = 2 * 60 * 1000;
    public static long MAX_RETRY_COUNT = 10;
    public static long HANDLER_PUSH_DATA_TAKT_TIME = 2 * 1000;
    public static final int MESSAGE_START_RETRY_TASK_CODE = 200;
    /**
     * The size check runs before the insert, so the cache can hold 51 entries: at 50 nothing is
     * removed and the put makes 51.
     */
    public static final int MAX_CHATINFOLIST_SIZE = 50;


    /**
     * we should stop notify ui in bak activity such as login activity
     */
    volatile static boolean isLogin = true;


    @Override
    public void onCreate() {
        super.onCreate();
        // AppContext must be initialized before any getInstance call below.
        AppContext.initialize(getApplicationContext());
        // When logged out nothing is set up here; a later onStartCommand with a non-null intent
        // does it once a login exists.
        if (AppContext.getInstance().mAccountManager.isHasLogined()) {
            initWebSocketService();
            LogUtils.e(TAG, "---web  oncreate  ---");
        }
    }


    /**
     * Order matters: mGroupDbUtils must exist before initPushDeliverys hands it to
     * ChatMsgDelivery, and the queue and delivery map must exist before the dispatcher is built
     * from them.
     */
    private void initWebSocketService() {
        mGroupDbUtils = new GroupDbUtils(AppContext.getInstance().mAccountManager.getCurrentClassesId());
        mThreadPooManager = ThreadPoolManager.getInstance();
        initWebScoketManager();
        retryTask = new RetryConnectTask();
        mThreadPooManager.addTask(retryTask);
        mPushQueue = new LinkedBlockingQueue<PushInfo>();
        initPushDeliverys();
        // helper may still be null here; IncomingMessageHandler passes later values in through
        // updateHelper.
        mMessageDispatcher = new MessageDispatcher(mPushQueue, mPushDeliveryMap, helper);
        mMessageDispatcher.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The Messenger is built as a field, so binding works even when the socket side was never
        // initialized.
        return mMessenger.getBinder();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logged out, START_NOT_STICKY keeps the system from recreating the service after it is
        // killed; logged in, START_STICKY asks for that restart.
        if (AppContext.getInstance().mAccountManager.isHasLogined()) {
            LogUtils.e(TAG, "---web  start  has  logined ---");
            // Re-enables the retry loop after a logout cleared isLogin.
            isLogin = true;
            // A sticky restart can pass a null intent; then nothing is connected here and only the
            // setup from onCreate applies.
            if (intent != null) {
                if (mWebScoketMnager == null) {
                    initWebSocketService();
                }
                if (!isConnect) {
                    LogUtils.e(TAG, "---web  start  not  connect  ---");
                    mWebScoketMnager.connect();
                    // Wakes a retry loop parked on the lock; it re-checks isConnect and, if still
                    // false, starts a new round of up to MAX_RETRY_COUNT attempts.
                    synchronized (retryConnectLock) {
                        retryConnectLock.notify();
                    }
                }
            }

        } else {
            LogUtils.e(TAG, "---web  start  not  logined  ---");
            return Service.START_NOT_STICKY;

        }

        return Service.START_STICKY;

    }

    private void initWebScoketManager() {
        mWebScoketMnager = new WebSocketManager(getApplicationContext());
        // Query parameters for the /push socket: an account with a positive user_id connects as
        // userType account; otherwise, including a null account, the APP account's id is sent as
        // userType user.
        TreeMap<String, String> params = new TreeMap<String, String>();
        Account maccount = AppContext.getInstance().mAccountManager.getAccount();
        if (maccount != null) {
            int account_id = maccount.getUser_id();
            if (account_id > 0) {
                params.put("uid", account_id + "");
                params.put("userType", "account");
            } else {
                params.put("uid", AppContext.getInstance().mAccountManager.getAPPAccount().getuser_id() + "");
                params.put("userType", "user");
            }
        } else {
            params.put("uid", AppContext.getInstance().mAccountManager.getAPPAccount().getuser_id() + "");
            params.put("userType", "user");
        }

        mWebScoketMnager.initWebClient("/push", params, new WebSocketClient.Listener() {

            // Binary frames are ignored; only text frames are parsed.
            @Override
            public void onMessage(byte[] data) {

            }

            @Override
            public void onMessage(String message) {
                LogUtils.e(TAG, "---web  on message   ---" + message);
                try {
                    // A push that does not parse, or whose handling here throws, is dropped.
                    PushInfo pushInfo = new Gson().fromJson(message, PushInfo.class);
                    if (pushInfo.group_chat != null && pushInfo.group_chat.size() > 0) {
                        // MessageDispatcher hands the batch to ChatMsgDelivery, which stores,
                        // groups and notifies it.
                        mPushQueue.offer(pushInfo);
                    }

                    // Checked independently of group_chat, so one push can both queue chats and
                    // raise the repeat-login notice.
                    if (pushInfo.repeat_login != null) {
                        LogUtils.e(TAG, "---web  on message2   ---" + pushInfo.repeat_login.getMsg());
                        // the same user logged in elsewhere: show the repeat-login notice
                        Intent intent = new Intent();
                        intent.putExtra("notify_type", "repeatlogin");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(getApplicationContext(), NotifyRepeatLoginActivity.class);
                        WebSocketService.this.startActivity(intent);

                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Exception error) {
                LogUtils.e(TAG, "---web  error   ---" + error.getMessage());
                // A null message counts as a failure and wakes the retry loop; any message
                // containing "Socket closed" does not.
                if (error.getMessage() == null || !error.getMessage().contains("Socket closed")) {
                    //here must be skip "Socket closed"
                    retryConnect();
                }
            }

            @Override
            public void onDisconnect(int code, String reason) {
                LogUtils.e(TAG, "---web  disConnect   ---");
                // If a disconnect arrives after logout, isLogin is already false, so the woken
                // loop makes no attempts and parks again.
                retryConnect();
            }

            @Override
            public void onConnect() {
                LogUtils.e(TAG, "---web  connect ok   ---");
                // The only place isConnect becomes true; the retry loop sees it on its next check
                // and stops attempting.
                isConnect = true;
            }
        });


    }

    /**
     * Picks which group to leave out of notifications and whether bound clients get the batch,
     * from the helper's activity name, groupId and activityStatus; the batch maps a group id to
     * its chats. Example: GroupsChatActivity with groupId 7 and activityStatus true sends the
     * batch to clients and notifies every group but 7; with activityStatus false, -1 is passed so
     * group 7 is notified too. Without a helper no client notice is sent.
     */
    private void handlerResult(Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats) {

        if (helper != null) {
            if (TAG_GROUPSCHAT.equalsIgnoreCase(helper.activity)
                    && helper.groupId != -1
            ) {
                //here user open chatDetailGroupActivity

                if (helper.activityStatus) {
                    //here user is at chat room
                    sendGroupsChatNotice(mNeatGroupsChats);
                    pushChatNotifiction(mNeatGroupsChats, helper.groupId);

                } else {
                    //here user not is at chat room and they open chatDetailGroupActivity
                    //they maybe talk in this activity.
                    sendGroupsChatNotice(mNeatGroupsChats);
                    pushChatNotifiction(mNeatGroupsChats, -1);
                }
            } else if (TAG_GROUPSCHATSESSION_ACTIVITY.equalsIgnoreCase(helper.activity) && helper.activityStatus) {
                //here user open GroupsChatSessionActivity
                pushChatNotifiction(mNeatGroupsChats, -1);
                sendGroupsChatNotice(mNeatGroupsChats);

            } else if (TAG_MAINTAB_ACTIVITY.equalsIgnoreCase(helper.activity) && helper.activityStatus) {
                //here user at CaiHongMainActivity
                pushChatNotifiction(mNeatGroupsChats, helper.groupId);
                sendGroupsChatNotice(mNeatGroupsChats);

            } else {
                //here may user is at logo process or login process
                pushChatNotifiction(mNeatGroupsChats, helper.groupId);
                sendGroupsChatNotice(mNeatGroupsChats);
            }


        } else {
            pushChatNotifiction(mNeatGroupsChats, -1);
        }

    }

    /**
     * For each group in the batch except groupd_id, posts one notification built from the batch's
     * last chat. The first chat's class decides the path: a current-class group takes its title
     * from the local DB, or fetches and stores it, and has its unread reset; another class's group
     * only gets a fetched title. If no title is found, nothing is posted for that group, though a
     * current-class group's unread is still reset.
     */
    private void pushChatNotifiction(Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats, int groupd_id) {

        Iterator<Integer> iterator = mNeatGroupsChats.keySet().iterator();
        while (iterator.hasNext()) {

            Integer key = iterator.next();
            // groupd_id is compared with the unboxed key, so passing -1 skips only a key equal to
            // -1.
            if (groupd_id != key) {
                ArrayList<GroupsChat> datas = mNeatGroupsChats.get(key);
                if (datas != null && datas.size() > 0) {
                    int class_id = datas.get(0).getClass_id();
                    boolean isCurrentClass = AppContext.getInstance().mAccountManager.isCurrentClass(class_id);
                    if (isCurrentClass) {
                        List<Groups> localData = mGroupDbUtils.queryByGroupId(key);
                        if (localData != null && localData.size() > 0) {
                            // The newest chat is the list's last element, shown under the stored
                            // title.
                            AppContext.getInstance().mNotificationUtils.pushChatMessage(datas.get(datas.size() - 1), localData.get(0).getTitle(), 0);
                        } else {
                            // For a group not in the local DB, the title is fetched with a
                            // blocking HTTP request on the calling thread. A new Groups row is
                            // stored, its unread set to the batch size below, and clients are told
                            // a new session exists.
                            ChatGroupInfo chatInfo = getChatGroupsInfo(datas.get(0));
                            if (chatInfo != null) {
                                Groups groups = new Groups();
                                groups.setAvatar(chatInfo.avatar_url);
                                groups.setG_cgroup_id((long) datas.get(0).getCg_id());
                                groups.setLocal_unread(0);
                                groups.setTitle(chatInfo.title);
                                groups.setP2p(chatInfo.p2p);
                                groups.class_id = chatInfo.class_id;
                                mGroupDbUtils.insertGroupCheckClassId(groups);
                                sendGroupsSession(groups.getG_cgroup_id().intValue());
                                AppContext.getInstance().mNotificationUtils.pushChatMessage(datas.get(datas.size() - 1), chatInfo.title, 0);
                            }
                        }
                        // Runs after either branch above, so a group inserted just now also gets
                        // its unread count set to the batch size.
                        mGroupDbUtils.resetGroupsLocalUnread(key, datas.size());
                    } else {
                        // A group of another class is never inserted; its title comes from the
                        // cache or from a blocking request.
                        ChatGroupInfo chatInfo = getChatGroupsInfo(datas.get(0));
                        if (chatInfo != null) {
                            AppContext.getInstance().mNotificationUtils.pushChatMessage(datas.get(datas.size() - 1), chatInfo.title, 0);
                        }
                    }
                }

            }

        }


    }

    /**
     * Sends the same request as getChatGroupsInfo but skips the cache lookup, so each call goes to
     * the network; a successful answer still stores or replaces the cache entry.
     */
    private ChatGroupInfo getChatGroupsInfoFromServer(GroupsChat groupsChat) {
        ChatGroupInfo gpInfo = null;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("cgroup_id", groupsChat.getCg_id() + "");
        String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/info", params);
        ChatGroupInfoHandler handler = new Gson().fromJson(result, ChatGroupInfoHandler.class);
        // Only a response whose code equals e0000, ignoring case, yields data; any other code
        // returns null and caches nothing.
        if ("e0000".equalsIgnoreCase(handler.code)) {
            gpInfo = handler.data;
            if (gpInfo != null) {
                // Eviction drops the lowest cg_id, which a TreeMap keeps first, not the oldest
                // entry. Example: with 51 ids cached, adding id 900 first removes the smallest id,
                // then stores 900.
                if (mChatGroupInfoList.size() > MAX_CHATINFOLIST_SIZE) {
                    mChatGroupInfoList.remove(mChatGroupInfoList.firstKey());
                }
                mChatGroupInfoList.put(groupsChat.getCg_id(), gpInfo);
            }
        }
        return gpInfo;
    }

    /**
     * Sends each registered client the whole batch as a Serializable in a fresh Bundle under
     * "groupschat_push_datas", with what set to MSG_SET_GROUPSCHAT_DATA. A client whose send
     * throws RemoteException is removed through the iterator, so the list changes without a
     * ConcurrentModificationException.
     */
    private void sendGroupsChatNotice(final Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats) {
        Iterator<Messenger> messengerIterator = mClients.iterator();
        while (messengerIterator.hasNext()) {
            Messenger messenger = messengerIterator.next();
            try {
                Bundle bundle = new Bundle();
                bundle.putSerializable("groupschat_push_datas", mNeatGroupsChats);
                Message msg = Message.obtain(null, MSG_SET_GROUPSCHAT_DATA);
                msg.setData(bundle);
                messenger.send(msg);
            } catch (RemoteException e) {
                messengerIterator.remove();
            }
        }


    }


    /**
     * Tells each client that a new group session exists, with the group id in arg1; clients whose
     * send fails are dropped the same way.
     */
    private void sendGroupsSession(int groups_id) {
        Iterator<Messenger> messengerIterator = mClients.iterator();
        while (messengerIterator.hasNext()) {
            Messenger messenger = messengerIterator.next();
            try {
                Message msg = Message.obtain(null, MSG_SET_HAS_NEW_SESSION, groups_id, 0);
                messenger.send(msg);
            } catch (RemoteException e) {
                messengerIterator.remove();
            }
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "---web  ondestroy   ---");
        // stop only clears runFlag, which the loop checks at the top of each pass, so a thread
        // parked on retryConnectLock stays there until something notifies it.
        if (retryTask != null) {
            retryTask.stop();
        }
        if (mWebScoketMnager != null && mWebScoketMnager.isWebSocketConnected()) {
            mWebScoketMnager.disconnect();
        }
        isRunning = false;
    }

    /**
     * Long-running job on the thread pool, created once per initWebSocketService; it reads
     * isConnect and isLogin and is woken through retryConnectLock.
     */
    class RetryConnectTask implements Runnable {
        /**
         * Read at the top of each loop pass; stop() clears it.
         */
        public AtomicBoolean runFlag = new AtomicBoolean(true);

        public RetryConnectTask() {

        }

        public void stop() {
            runFlag.set(false);

        }

        /**
         * Retry loop: while disconnected and logged in it makes up to MAX_RETRY_COUNT attempts,
         * RETRY_CONNECT_TIME apart (10 x 20 s, about 200 s). It then schedules one socket check
         * after BIG_RETRY_CONNECT_TIME (2 min) and parks on retryConnectLock until retryConnect(),
         * onStartCommand or that check calls notify.
         */
        @Override
        public void run() {
            int retryCount = 0;
            while (runFlag.get()) {
                if (!isConnect && isLogin) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++;
                        // Each attempt goes through the manager; success shows only when onConnect
                        // sets isConnect, which the next pass reads.
                        mWebScoketMnager.retryConnect();
                        try {
                            Thread.sleep(RETRY_CONNECT_TIME);
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, e.toString());
                            mThreadPooManager.addTask(retryTask);
                        }
                        continue;
                    }
                }
                // Reached when connected, logged out, or after the tenth attempt; zeroing the
                // count gives the next wake a full new round.
                retryCount = 0;
                if (!isConnect && isLogin) {
                    // Removing any pending check first keeps at most one delayed
                    // MESSAGE_START_RETRY_TASK_CODE in the main-thread queue.
                    mHandler.removeMessages(MESSAGE_START_RETRY_TASK_CODE);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_START_RETRY_TASK_CODE, BIG_RETRY_CONNECT_TIME);

                }
                synchronized (retryConnectLock) {
                    try {
                        // wait releases the monitor while parked; a notify that comes while this
                        // thread is sleeping between attempts, rather than waiting, is not
                        // remembered.
                        retryConnectLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mThreadPooManager.addTask(retryTask);
                    }
                }

            }

        }

    }

    ;


    /**
     * Message codes shared with clients: register, unregister, set-helper, push-setting, logout
     * and class-switch arrive at IncomingMessageHandler, while MSG_SET_GROUPSCHAT_DATA and
     * MSG_SET_HAS_NEW_SESSION are sent out to clients.
     */
    public static final int MSG_REGISTER_GROUPSCHAT_CLIENT = 1;

    public static final int MSG_UNREGISTER_GROUPSCHAT_CLIENT = 2;

    public static final int MSG_SET_INT_VALUE = 3;

    public static final int MSG_SET_STRING_VALUE = 4;

    public static final int MSG_SET_BOOLEAN_VALUE = 5;

    public static final int MSG_SET_STRING_DATA = 6;

    public static final int MSG_SET_GROUPSCHAT_DATA = 7;

    public static final int MSG_SET_WEBSOCKET_HELPER = 8;

    public static final int MSG_SET_PUSH_SETTING = 9;

    public static final int MSG_SET_HAS_NEW_SESSION = 10;

    public static final int MSG_LOGIN_OUT = 11;

    public static final int MSG_SWITCH_CLASS = 12;

    /**
     * Reply Messengers of bound clients; this same list reference is given to ChatMsgDelivery at
     * setup and passed again through resetClients after each change.
     */
    private static List<Messenger> mClients = new ArrayList<Messenger>();

    private static boolean isRunning = false;

    /**
     * Group-info cache keyed by cg_id, shared by both lookup methods.
     */
    private static TreeMap<Integer, ChatGroupInfo> mChatGroupInfoList = new TreeMap<Integer, ChatGroupInfo>();


    private int mValue = 0;

    /**
     * Handler of incoming messages from clients.
     */
    private static class IncomingMessageHandler extends Handler {

        /**
         * The no-argument Handler constructor runs during field setup of the service, so messages
         * are handled on the main thread. Being static, the handler reaches only static state:
         * helper, mClients, deli, mMessageDispatcher and mGroupDbUtils.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The first three cases read the helper from the "websocketservice_helper" extra
                // and forward it only when a dispatcher exists, since one is built only after
                // login.
                case MSG_SET_WEBSOCKET_HELPER:
                    helper = (WebSocketServiceHelper) msg.getData().get("websocketservice_helper");
                    if (mMessageDispatcher != null) {
                        mMessageDispatcher.updateHelper(helper);
                    }
                    break;

                case MSG_REGISTER_GROUPSCHAT_CLIENT: {
                    helper = (WebSocketServiceHelper) msg.getData().get("websocketservice_helper");
                    // A Messenger registered twice is listed twice and gets each notice twice;
                    // unregister removes one copy.
                    mClients.add(msg.replyTo);
                    if (deli != null) {
                        deli.resetClients(mClients);
                    }
                    if (mMessageDispatcher != null) {
                        mMessageDispatcher.updateHelper(helper);
                    }
                    break;
                }

                case MSG_UNREGISTER_GROUPSCHAT_CLIENT:
                    helper = (WebSocketServiceHelper) msg.getData().get("websocketservice_helper");
                    mClients.remove(msg.replyTo);
                    if (deli != null) {
                        deli.resetClients(mClients);
                    }
                    if (mMessageDispatcher != null) {
                        mMessageDispatcher.updateHelper(helper);
                    }
                    break;
                case MSG_SET_PUSH_SETTING:
                    // arg1 is kept in pushSetting and copied onto the current account when there
                    // is one.
                    pushSetting = msg.arg1;
                    Account account = AppContext.getInstance().mAccountManager.getAccount();
                    if (account != null) {
                        account.setSetting(pushSetting);
                    }
                    break;
                case MSG_LOGIN_OUT:
                    onUserLoginOut();
                    break;
                case MSG_SWITCH_CLASS:
                    int class_id = msg.arg1;
                    AppContext.getInstance().mAccountManager.switchClass(class_id);
                    // Later notification passes and title lookups in this class use the helper for
                    // the new class.
                    mGroupDbUtils = new GroupDbUtils(class_id);
                    /**
                     * here must notify all activity that user was switch class
                     */
                    Bundle bundle = new Bundle();
                    bundle.putInt("class_id", class_id);
                    AppContext.getInstance().sendBroadcast("cross_process_switchclass",
                            1048577, bundle);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }


    private static Object DBUtilsLock = new Object();

    /**
     * isLogin is cleared first, so the retry loop, if the disconnect wakes it, makes no reconnect
     * attempts; notifications, stored group chats and account state are then cleared in turn.
     */
    private static void onUserLoginOut() {
        isLogin = false;

        if (mWebScoketMnager != null) {
            mWebScoketMnager.disconnect();
        }
        AppContext.getInstance().mNotificationUtils.cancelAllNotification();
        AppContext.getInstance().getSplitSaveManager().branchDeleteGroupsChats();
        AppContext.getInstance().mAccountManager.getAccountDbUtils().loginOut();
        AppContext.getInstance().mAccountManager.LoginOut();
        AppContext.getInstance().loginOut();

    }


    /**
     * Cache-first lookup by cg_id; on a miss it makes a blocking HTTP GET to chat_groups/info on
     * the calling thread and caches a successful result. It returns null when the code is not
     * e0000 or data is missing, and nothing is cached then, so the next call asks the server
     * again.
     */
    public ChatGroupInfo getChatGroupsInfo(GroupsChat groupsChat) {
        ChatGroupInfo gpInfo = mChatGroupInfoList.get(groupsChat.getCg_id());
        if (gpInfo == null) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("cgroup_id", groupsChat.getCg_id() + "");
            String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/info", params);
            ChatGroupInfoHandler handler = new Gson().fromJson(result, ChatGroupInfoHandler.class);
            if ("e0000".equalsIgnoreCase(handler.code)) {
                gpInfo = handler.data;
                if (gpInfo != null) {
                    if (mChatGroupInfoList.size() > MAX_CHATINFOLIST_SIZE) {
                        mChatGroupInfoList.remove(mChatGroupInfoList.firstKey());
                    }
                    mChatGroupInfoList.put(groupsChat.getCg_id(), gpInfo);

                }
            }
        }
        return gpInfo;
    }


    private static ChatMsgDelivery deli;

    private static int pushSetting;

    /**
     * Stores ChatMsgDelivery in the static deli as well, so client register and unregister
     * messages can reach it through resetClients.
     */
    private void initPushDeliverys() {
        mPushDeliveryMap = new HashMap<String, PushDelivery>();
        deli = new ChatMsgDelivery(mClients, mGroupDbUtils);
        mPushDeliveryMap.put("delivery_chatmsg", deli);

    }

    /**
     * isConnect is cleared before the notify so the woken loop sees the socket as down and starts
     * attempts.
     */
    private void retryConnect() {
        isConnect = false;
        synchronized (retryConnectLock) {
            retryConnectLock.notify();
        }
    }

    /**
     * Main-thread handler for the one delayed check the retry loop schedules after a round of
     * attempts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_START_RETRY_TASK_CODE:
                    // Copies the socket's real state into isConnect; if it is connected, nothing
                    // else happens.
                    isConnect = mWebScoketMnager.isWebSocketConnected();
                    if (!isConnect) {
                        // Without a network the loop stays parked, and then only onStartCommand or
                        // a retryConnect call wakes it.
                        if (NetUtils.hasNetwork(getApplicationContext())) {
                            synchronized (retryConnectLock) {
                                retryConnectLock.notify();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());


}
