/*
 * Static string helpers: whitespace stripping and emptiness checks, reading a stream into a
 * string, replacing a tag, byte-to-KB text, phone number cleanup, truncation, and a two-digit
 * length prefix for message framing.
 */
package com.syvitia.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 判断字符串去除空白字符后是否为空
     */
    public static boolean checkString(String string){
        // The alternation reduces to whitespace runs, so "  a b" becomes "ab" and returns false;
        // only all-whitespace or empty input returns true.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        String hhString = p.matcher(string).replaceAll("");
        return (hhString.length() == 0);

    }

    /**
     * 将一个输入流转化为一个String，一般用于读入配置文件时使用
     * @param in InputStream 输入流引用
     * @return 配置文件的字符串
     */
    public static String getString(InputStream in){
        char[] buffer = new char[1024];
        // Decodes with the platform default charset; the stream is not closed here, so the caller
        // still owns it.
        InputStreamReader isr = new InputStreamReader(in);
        int length;
        StringBuffer sb = new StringBuffer();
        try {
            while( (length = isr.read( buffer )) != -1 ){
                sb.append(buffer,0,length);
            }
        } catch (IOException e) {
            // On a read failure the text gathered so far is returned.
            e.printStackTrace();
        }

        return sb.toString();
    }

    public static String replaceTag(String source,String tag,String tagetString){
        // Only the first match is replaced; a missing tag gives -1 and substring throws.
        int postion = source.indexOf(tag);
        String s = source.substring(0,postion) + tagetString + source.substring(postion+tag.length(),source.length());
        return s;
    }

    public static String getKBUnitString(int num){
        // Integer division rounds down: 1536 gives "1KB", anything below 1024 gives "0KB".
        return (num/1024)+"KB";
    }

    /**
     * 去除号码中的空格和由于定位问题出现的中国区号
     * @param string
     * @return
     */
    public static String getAvailableNumber(String string){
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        String msgString = p.matcher(string).replaceAll("");
        // Runs after whitespace removal and drops every "+86", so "+86 138 1234" becomes
        // "1381234".
        msgString = msgString.replace("+86", "");
        return msgString;
    }

    /**
     * 对消息进行长度限定
     * @param baseString
     * @param maxIdex
     * @return
     */
    public static String getRequestString(String baseString, int maxIdex){
        String string = baseString;
        if (baseString.length() > maxIdex) {
            string = baseString.substring(0, maxIdex);
        }
        return string;
    }

    /**
     * 将String类型的消息体    转换成规定格式的StringByte
     * @param msg  最大不能超过99位
     * @return     XX/--只包含两位长度的String
     */
    public static String StringLengthTo2ByteString(String msg){
        String msgString = msg;
        if (msg.length() > 99) {
            msgString = msg.substring(0, 99);
        }
        int lengthNumber = msgString.length();
        // The int 0 plus a string concatenates, padding single digits: length 7 gives "07", empty
        // gives "00", a 150-char message truncated to 99 gives "99".
        String lengthString = lengthNumber > 9 ? String.valueOf(lengthNumber) : 0 + String.valueOf(lengthNumber);
        return lengthString;
    }


}
