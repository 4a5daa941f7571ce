/*
 * Asks the server to refresh message state and passes the result on. Each start command queues a
 * RefreshRunnable on the shared pool, which sends a POST with no parameters to the messages
 * refresh endpoint through the Volley helper. When the parsed reply has code "e0000", the whole
 * reply is broadcast under "message_refresh" and then its data goes to the notice store's
 * bulkRefresh. START_NOT_STICKY means the system does not recreate the service just to resend this
 * request after killing it.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.net.handler.MessageRrefreshHanlder;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.TreeMap;

import org.json.JSONObject;

public class RefreshMessageService extends Service {

    private static final String TAG = RefreshMessageService.class.getSimpleName();

    /**
     * Created lazily on the first start, before any runnable is queued, and reused by later starts
     * and callbacks.
     */
    NoticeDbUtils mNoticeDbUtils;

    ThreadPoolManager mManager = ThreadPoolManager.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mNoticeDbUtils == null) {
            mNoticeDbUtils = new NoticeDbUtils();
        }
        // Every start command queues another request; repeated starts are not merged.
        mManager.addTask(new RefreshRunnable());
        return START_NOT_STICKY;
    }

    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            try {
                String url = "api/v1609/messages/refresh";
                TreeMap<String, String> params = new TreeMap<String, String>();
                VolleyRequestUtils.mPostRequest(getApplicationContext(), url, params, "", new VolleyResultListener() {
                    @Override
                    public void requestSuccess(JSONObject result) {
                        String resultStr = result.toString();
                        // The JSONObject is turned back into a string so Gson can map it onto the
                        // reply class.
                        MessageRrefreshHanlder handler = new Gson().fromJson(resultStr, MessageRrefreshHanlder.class);
                        if (handler != null && handler.code.equals("e0000")) {
                            Bundle bundle = new Bundle();
                            // The whole parsed reply goes into the bundle, not just its data, so
                            // listeners get the code and data together.
                            bundle.putSerializable("key_message_refresh", handler);
                            AppContext.getInstance().getBroadcast().sendBroadcast("message_refresh", 1048577, bundle);
                            // This runs after the broadcast, so listeners may act before the
                            // notice store is updated.
                            mNoticeDbUtils.bulkRefresh(handler.data);
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {

                    }
                });
            } catch (JsonSyntaxException e) {

            }
        }
    }
}
