/*
 * Uploads each local image path in turn on a worker thread through the app's network manager and
 * gathers the server paths. upLoadImages owns the thread and the hand-back to the main thread.
 * upLoadImage makes one request and turns its JSON reply into a path or null.
 */
package com.syvitia.android.school.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.homework.object.ResultFileHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 把本地图片逐张上传到服务器的 api/v1609/files/upload，再把得到的图片地址交给回调
 */
public class UpLoadImagesToUPYManager {

    private static final String TAG = "UpLoadImagesToUPY";
    private static final String UPLOAD_URL = "api/v1609/files/upload";

    /**
     * 在后台线程按顺序上传，完成后在主线程回调。回调的地址与上传成功的图片一一对应，
     * 有图片上传失败时地址会比 paths 少，由调用者判断。
     */
    public static void upLoadImages(final List<String> paths, final UpLoadCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is built and filled only on the worker thread, then handed over once
                // through the posted Runnable.
                final List<String> urls = new ArrayList<>();
                for (String path : paths) {
                    String url = upLoadImage(path);
                    // Failed images are skipped, so positions shift: if the second of three fails,
                    // the list holds the first and third addresses.
                    if (url != null) {
                        urls.add(url);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack(urls);
                    }
                });
            }
        }).start();
    }

    /**
     * 上传一张图片，返回服务器上的地址；失败返回null
     */
    private static String upLoadImage(String path) {
        String result = AppContext.getInstance().mHomeNetManager.uploadHMMedia(UPLOAD_URL, null, path);
        Log.i(TAG, "----upload image-------result----- " + result);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            ResultFileHandler handler = new Gson().fromJson(result, ResultFileHandler.class);
            // A reply counts only when it has code 0 and a non-empty path. Anything else,
            // including malformed JSON caught below, yields null.
            if (handler != null && handler.getcode() == 0 && handler.getUrl() != null
                    && !TextUtils.isEmpty(handler.getUrl().getPath())) {
                return handler.getUrl().getPath();
            }
        } catch (Exception e) {
            Log.e(TAG, "parse upload result fail: " + e.getMessage());
        }
        return null;
    }
}
