/*
 * Polls the server for new notices every ten minutes while the user is logged in. The first
 * logged-in start command registers a receiver and posts a delayed REFRESH_START message to the
 * Handler. That message queues a PushRunnable on the thread pool. The runnable fetches notices
 * newer than the highest stored id, stores them, shows a notification and posts the next delayed
 * message. mIsStart gates both sides of the cycle: repeated start commands don't begin a second
 * cycle, and onDestroy clears it so the chain stops rescheduling. A "cross_process_switchclass"
 * broadcast swaps the database helpers under the same locks the pull uses.
 */
package com.syvitia.android.service;

import com.syvitia.android.Config;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.PushBean;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.net.handler.NotifyHandler;
import com.syvitia.android.net.handler.PushHander;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class PullService extends Service implements DataBroadcast.DataBroadcasterListener {

    private String TAG = PullService.class.getSimpleName();

    /**
     * Message code that makes the Handler queue one pull.
     */
    private static final int REFRESH_START = 0;

    /**
     * Set on the first logged-in start and cleared in onDestroy; it is also read on the pool
     * thread inside PushRunnable.
     */
    private boolean mIsStart = false;

    private Object ALBUMLOCK = new Object();
    private Object NOTICELOCK = new Object();

    /**
     * 10 * 60 * 1000 = 600000 ms, so ten minutes pass between pulls. The first pull also waits
     * this long after starting.
     */
    private static final int DURATION = 10 * 60 * 1000;

    private BroadcastReceiver mReceiver;

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the service. It
     * only queues work, which keeps network calls off that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case REFRESH_START:
                    mThreadPooManager.addTask(new PushRunnable());
                    break;
            }
        }
    };

    private AlbumDbUtils mAlbumDbUtils = new AlbumDbUtils();

    private NoticeDbUtils mNoticeDbUtils = new NoticeDbUtils();

    private ThreadPoolManager mThreadPooManager = ThreadPoolManager.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service can be started, for example when the system recreates it under START_STICKY,
        // before the app context exists. It is then initialized from the application context.
        if (AppContext.getInstance() == null) {
            AppContext.initialize(getApplicationContext());
        }
        // If no user is logged in, nothing is scheduled and mIsStart stays false, so a later start
        // command tries again.
        if (!mIsStart && AppContext.getInstance().mAccountManager.isHasLogined()) {
            this.initIntentFilter();
            handler.sendEmptyMessageDelayed(REFRESH_START, DURATION);
            mIsStart = true;
        }
        return START_STICKY;
    }

    class PushRunnable implements Runnable {
        @Override
        public void run() {
            // After onDestroy clears mIsStart, a message already queued still runs once. It then
            // neither pulls nor reschedules, which ends the chain.
            if (mIsStart) {
                pullNotices();
                // Posted from the pool thread to the Handler, so the next addTask happens on the
                // Handler's thread after DURATION.
                handler.sendEmptyMessageDelayed(REFRESH_START, DURATION);
            }
        }
    }

    private void pullNotices() {
        // The lock is held for the whole pull, so onReceive cannot replace mNoticeDbUtils between
        // reading the max id and inserting the results.
        synchronized (NOTICELOCK) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("user_id", "" + AppContext.getInstance().mAccountManager.getUUid());
            // The highest stored notice id is sent as "new" so that only newer notices come back.
            params.put("new", "" + mNoticeDbUtils.getMaxNoticeId());

            String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("api/v1609/messages", params);
            NotifyHandler handler = new Gson().fromJson(result, NotifyHandler.class);
            // Success here is the numeric code 0, and an empty list raises no notification.
            if (handler != null && handler.code == 0
                    && handler.data != null && handler.data.size() > 0) {
                mNoticeDbUtils.insertNotices(handler.data);
                // One notice uses its own title as the text. For three notices the heading becomes
                // "3条新通知 !" and the text is the three titles joined by spaces.
                if (handler.data.size() == 1) {
                    AppContext.getInstance().mNotificationUtils.pushNotice("新通知 !", handler.data.get(0).getTitle());
                } else {
                    AppContext.getInstance().mNotificationUtils.pushNotice(handler.data.size() + "条新通知 !", getAllNoticeTitles(handler.data));
                }
            }
        }
    }

    private void pullChats() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("is_wholeurl", "1");
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("token", "" + AppContext.getInstance().mAccountManager.getAuthToken());
        String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(Config.at("http://push.example/api/1114/cpns/fetch"), params);
        PushHander handler = new Gson().fromJson(result, PushHander.class);

        if (handler != null && handler.code.equals("e0000") && handler.data != null && handler.data.size() > 0) {
            if (handler.data.size() > 0) {
                if (getChatsCount(handler.data) > 0) {
                    AppContext.getInstance().mNotificationUtils.pushChat(handler.data.size() + "条新消息 !", getAllChats(handler.data));
                }
            }
        }
    }

    public String getAllChats(List<PushBean> allchats) {
        StringBuilder buidler = new StringBuilder();
        Iterator<PushBean> mIterator = allchats.iterator();
        while (mIterator.hasNext()) {
            PushBean bean = mIterator.next();
            Uri url = Uri.parse(bean.custom.uri);
            if (url.getScheme().equalsIgnoreCase("chjy-chat")) {
                buidler.append(bean.alert + " ");
            }
        }
        return buidler.toString();
    }

    public int getChatsCount(List<PushBean> allchats) {
        int count = 0;
        Iterator<PushBean> mIterator = allchats.iterator();
        while (mIterator.hasNext()) {
            PushBean bean = mIterator.next();
            Uri url = Uri.parse(bean.custom.uri);
            if (url.getScheme().equalsIgnoreCase("chjy-chat")) {
                ++count;
            }
        }
        return count;
    }

    public String getAllAlbumTitles(List<Album> allalbums) {
        StringBuilder buidler = new StringBuilder();
        Iterator<Album> mIterator = allalbums.iterator();
        while (mIterator.hasNext()) {
            Album album = mIterator.next();
            buidler.append(album.getTitle() + " ");
        }
        return buidler.toString();
    }

    /**
     * Every title is followed by a space, so the result has a trailing space. For example, "A" and
     * "B" give "A B ".
     */
    public String getAllNoticeTitles(List<Notice> allnotices) {
        StringBuilder buidler = new StringBuilder();
        Iterator<Notice> mIterator = allnotices.iterator();
        while (mIterator.hasNext()) {
            Notice notice = mIterator.next();
            buidler.append(notice.getTitle() + " ");
        }
        return buidler.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the next PushRunnable skip both the pull and the reschedule.
        mIsStart = false;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // Fresh helper instances replace the old ones. Each swap waits for its lock, so a notice
        // pull in progress finishes with the old helper.
        if (action.equalsIgnoreCase("cross_process_switchclass")) {
            synchronized (ALBUMLOCK) {
                mAlbumDbUtils = new AlbumDbUtils();
            }
            synchronized (NOTICELOCK) {
                mNoticeDbUtils = new NoticeDbUtils();
            }
        }
    }

    private DataBroadcast getBroadCast() {
        return AppContext.getInstance().getBroadcast();
    }

    /**
     * The receiver wraps this service as the DataBroadcasterListener, and the filter holds only
     * the "cross_process_switchclass" action.
     */
    private void initIntentFilter() {
        this.mReceiver = getBroadCast().getReceiver(this);
        IntentFilter filter = new IntentFilter();
        setBroadCastIntenFilter(filter);
        getBroadCast().registerReceiver(mReceiver, filter);
    }

    private void setBroadCastIntenFilter(IntentFilter intentfilter) {
        intentfilter.addAction("cross_process_switchclass");
    }
}
