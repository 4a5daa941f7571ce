/*
 * Builds the camera's Wi-Fi setup packet from an SSID and password and sends it as one UDP
 * datagram. handleSendPackage produces the bytes, and sendData sends them to a given address and
 * port. If encoding fails, the null result makes sendData return false. The class keeps no state,
 * and the constructor ignores its context.
 */
package com.syvitia.android.camera.setting.wifi;

import android.content.Context;
import android.util.Log;

import com.syvitia.android.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 通过UDP把wifi的名称和密码发给相机
 */
public class ManageUDP {

    private static final String TAG = "ManageUDP";

    public ManageUDP(Context context) {
    }

    /**
     * 组包：与二维码配置相同的格式，班级ID为空
     * NJQY+SSID长度2字节+密码长度2字节+班级ID长度2字节+"00"+SSID+密码
     * For example "abc" and "12345678" give "NJQY030800" + "00" + "abc12345678", sent as UTF-8.
     */
    public byte[] handleSendPackage(String ssid, String pwd) {
        String msg = "NJQY"
                + StringUtils.StringLengthTo2ByteString(ssid)
                + StringUtils.StringLengthTo2ByteString(pwd)
                + StringUtils.StringLengthTo2ByteString("") + "00"
                + ssid + pwd;
        try {
            // A null result only comes from the encoding exception and reaches sendData as a
            // refusal, not as an empty packet.
            return msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 发送一个UDP包，成功返回true
     */
    public boolean sendData(String ip, int port, byte[] data) {
        if (data == null) {
            return false;
        }
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Broadcast is enabled so that ip may be a broadcast address. Every call opens a new
            // socket on a system-chosen port and closes it again.
            socket.setBroadcast(true);
            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(ip), port);
            socket.send(packet);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "send udp data fail: " + e.getMessage());
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
