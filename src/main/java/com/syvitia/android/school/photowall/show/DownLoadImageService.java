/*
 * Fetches one image at full size through Glide on the calling thread, writes it as a JPEG into a
 * folder under the public Pictures directory and asks the media scanner to index it. run reports
 * one state to the callback: 3 when the file already exists, otherwise 1 when a bitmap was fetched
 * and the file now exists, else 2. Because it blocks, it is started on a worker thread.
 */
package com.syvitia.android.school.photowall.show;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在子线程中下载图片并保存到相册上
 */

public class DownLoadImageService implements Runnable {
    private String url;//下载图片的地址
    private ImageDownLoadCallBack callBack;
    private Context context;
    private File currentFile;
    /**
     * Set only after state 3 has been sent, so the finally block in run does not also report 1 for
     * the file that was already there.
     */
    private boolean callBacked;//用于判断是否已经回调了接口方法

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        this.url = url;
        this.callBack = callBack;
        this.context = context;
    }


    public interface ImageDownLoadCallBack {
        /**
         * 下载图片的状态
         *
         * @param state code值 1保存成功 2保存失败 3图片已保存
         */
        void onDownLoadState(int state);
    }


    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            // Integer.MIN_VALUE for both sizes asks Glide for the original size, and get() blocks
            // until the bitmap is ready or throws.
            bitmap = Glide.with(context)
                    .load(url).asBitmap()
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            if (bitmap != null) saveImageToGallery(context, bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!callBacked) {
                if (bitmap != null && currentFile != null && currentFile.exists()) {
                    callBack.onDownLoadState(1);
                } else {
                    callBack.onDownLoadState(2);
                }
            }

        }

    }

    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        String imageStr = "caihongbaby";

        File mAppDir = new File(appDir, imageStr);
        if (!mAppDir.exists()) {
            mAppDir.mkdirs();
        }
        // The name is the second-to-last path segment: for a/b/c.png the segments are a, b, c.png,
        // so the file becomes b.jpg. A URL with no "/" gives index -1, and the exception ends in
        // state 2.
        String fileName = url.split("/")[url.split("/").length - 2];
        fileName=fileName+".jpg";
        currentFile = new File(mAppDir, fileName);
        if (currentFile.exists()) {
            callBack.onDownLoadState(3);
            callBacked = true;
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(currentFile);
            // 通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 保存图片后发送广播通知更新数据库
        Uri uri = Uri.fromFile(new File(currentFile.getPath()));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
