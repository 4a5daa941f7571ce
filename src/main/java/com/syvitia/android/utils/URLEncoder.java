/*
 * Percent-encodes text through one shared UriCodec whose isRetained override exempts three
 * punctuation characters; null input also yields "", without a charset lookup.
 */
package com.syvitia.android.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 对字符串进行 URL 编码，额外保留字符 ".~-"，空字符串返回空串。
 */
public class URLEncoder {
	static UriCodec ENCODER = new UriCodec() {
		@Override
		protected boolean isRetained(char c) {
			String str = ".~-";
			return (str.indexOf(c) != -1);
		}
	};

	public static String encode(String s, String charset)
			throws UnsupportedEncodingException {
		return !TextUtils.isEmpty(s) ? ENCODER.encode(s, Charset
				.forName(charset)) : "";
	}
}
