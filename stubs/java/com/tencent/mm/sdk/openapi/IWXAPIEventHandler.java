// Stand-in for the WeChat SDK's IWXAPIEventHandler (not served by any registry): the app only passes one on.
package com.tencent.mm.sdk.openapi;

/**
 * Empty here; the real handler declares onReq and onResp.
 */
public interface IWXAPIEventHandler {
}
