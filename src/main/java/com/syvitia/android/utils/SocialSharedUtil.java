/*
 * Shares a SharedInfo item as a web link to QQ, Qzone, a WeChat chat or the WeChat timeline. The
 * constructor sets up a WeChat API handle and a Tencent instance, which every share call then
 * reuses. Each share method builds its request from the SharedInfo fields, with getMsgDescription
 * supplying a fallback summary, and sends it on a new background thread. QQ and Qzone results go
 * to the listener from setIUiListener, which is read only when the thread runs. A failed WeChat
 * send is reported by an app broadcast, and WeChat replies are routed back through
 * handlerWxResult.
 */
package com.syvitia.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.SharedInfo;
import com.syvitia.android.home.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class SocialSharedUtil {
    /**
     * These type codes are only read by isAppInstalled; the share methods are picked by name
     * instead.
     */
    public static final int TYPE_QQ = 1;
    public static final int TYPE_QZONE = 2;
    public static final int TYPE_WEIXIN = 3;
    public static final int TYPE_FRENDS = 4;
    private Tencent tencent;
    private Activity mContext;
    private IUiListener mListener;
    private IWXAPI api;
    /**
     * The WeChat API is created and registered here, once per instance, so isAppInstalled and all
     * WeChat sends depend on this constructor having run.
     */
    public SocialSharedUtil(Activity context){
        mContext=context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        /**
         * First param is QQ APP_id,
         * Second is current Context
         */
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }
    
    /**
     * Any listener set here is passed to every later QQ and Qzone share; if none is set, null is
     * passed.
     */
    public void setIUiListener(IUiListener listener){
        mListener=listener;
    }
    
    /**
     * Unlike shareToQQ, Qzone takes the image as a list, here holding just the single preview URL.
     */
    public void shareToQzone(final SharedInfo mSocialShared){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mSocialShared.title);
        params.putString("summary", getMsgDescription(mSocialShared));
        params.putString("targetUrl", mSocialShared.contentUrl);
        ArrayList<String> imgUrls = new ArrayList<String>();
        imgUrls.add(mSocialShared.previewImgUrl);
        params.putStringArrayList("imageUrl", imgUrls);
        doShareToQzone(params);
    }

    public void shareToQQ(final SharedInfo mSocialShared){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mSocialShared.title);
        params.putString("summary", getMsgDescription(mSocialShared));
        params.putString("targetUrl", mSocialShared.contentUrl);
        params.putString("imageUrl", mSocialShared.previewImgUrl);
        params.putInt("cflag", 2);
        doShareToQQ(params);
    }
    
    /**
     * Posts a web link to the WeChat timeline. The thumbnail work runs on a new thread, so this
     * method returns before the request is sent.
     */
    public void sharedToFrends(final SharedInfo mSocialShared){
        new Thread(){
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = mSocialShared.contentUrl;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webpage;
                msg.description=getMsgDescription(mSocialShared);
                msg.title = mSocialShared.title;
                try {
                    Bitmap thumb = ImageUtils.getThumbBitmap(mSocialShared.previewImgUrl);
                    // With no thumbnail from the preview URL, the launcher icon is used instead.
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                    }
                    msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
                } catch (Exception e) {
                    e.printStackTrace();
                } 
                                  
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is the current time in milliseconds, so two requests made in
                // the same millisecond get the same id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                
                boolean ret = api.sendReq(req);
                if(!ret){
                    // A false result from sendReq is announced app-wide with this broadcast name
                    // and code, the same pair the chat share uses.
                    AppContext.getInstance().sendBroadcast("shared_weixin_false", 1048581);
                }
            }
        }.start();
    }
    
    /**
     * Same steps as sharedToFrends, but the request targets a WeChat chat session rather than the
     * timeline.
     */
    public void sharedToWxSession(final SharedInfo mSocialShared){
        new Thread(){
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = mSocialShared.contentUrl;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webpage;
                msg.description=getMsgDescription(mSocialShared);
                msg.title = mSocialShared.title;
                try {
                    Bitmap thumb = ImageUtils.getThumbBitmap(mSocialShared.previewImgUrl);
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                    }
                    msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                                  
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                
                boolean ret = api.sendReq(req);
                if(!ret){
                    AppContext.getInstance().sendBroadcast("shared_weixin_false", 1048581);
                }
            }
        }.start();
    }
    
    /**
     * Only the WeChat types are checked; QQ, Qzone and unknown types all return false.
     */
    public boolean isAppInstalled(int shareType){
        boolean isInstalled=false;
        switch (shareType) {
            case TYPE_WEIXIN:
            case TYPE_FRENDS:
                isInstalled=api.isWXAppInstalled();
                break;
            case TYPE_QQ:
            case TYPE_QZONE:
                break;
            default:
                break;
        }
        return isInstalled;
    }
    /**
     * The QQ call runs on its own thread with the current listener, so results arrive through that
     * listener, not a return value.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQQ(mContext, params, mListener);
            }
        }).start();
    }

    private void doShareToQzone(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQzone(mContext, params, mListener);
            }
        }).start();
    }
    /**
     * Hands an intent delivered by WeChat to the API, which passes the decoded result to the given
     * handler.
     */
    public void handlerWxResult(Intent intent,IWXAPIEventHandler handler){
        api.handleIntent(intent, handler);
    }
    
    /**
     * Returns the item's summary, or builds a default when it is null or empty. For example, with
     * an empty summary and sharedType 1, the album label is formatted into share_default_sumary;
     * sharedType 2 would use the video label instead.
     */
    private String getMsgDescription(SharedInfo shareInfo){
        String sumary=shareInfo.summary;
        String shareType;
        if(TextUtils.isEmpty(sumary)){
            // sharedType 1 is an album, anything else a video
            if(shareInfo.sharedType==1){
                shareType=mContext.getString(R.string.share_type_album);
            }else{
                shareType=mContext.getString(R.string.share_type_video);
            }
            sumary=mContext.getString(R.string.share_default_sumary, shareType);
        }
        return sumary;
    }
}
