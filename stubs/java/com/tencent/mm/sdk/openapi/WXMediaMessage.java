// Stand-in for the WeChat SDK's WXMediaMessage (not served by any registry): the message sent to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
