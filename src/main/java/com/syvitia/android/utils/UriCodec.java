/*
 * Percent-encodes text. This abstract base lets subclasses pick the extra characters left
 * unescaped through isRetained. encode walks the string once, copying kept characters and turning
 * each run of other characters into charset bytes written as uppercase %XX.
 */
package com.syvitia.android.utils;

import java.nio.charset.Charset;

/**
 * 百分号编码：ASCII 字母、数字和子类 isRetained 认可的字符原样保留，其余字符按给定字符集
 * 编成字节，每个字节写成 "%XX"（大写十六进制）。
 */
public abstract class UriCodec {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	protected abstract boolean isRetained(char c);

	public final String encode(String s, Charset charset) {
		StringBuilder builder = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (isKept(c)) {
				builder.append(c);
				i++;
			} else {
				// 连续的待编码字符一起转成字节，代理对不会被拆开。
				int start = i;
				while (i < s.length() && !isKept(s.charAt(i))) {
					i++;
				}
				// Example in UTF-8: a space gives "%20", and 中 gives three bytes, "%E4%B8%AD".
				byte[] bytes = s.substring(start, i).getBytes(charset);
				for (byte b : bytes) {
					builder.append('%');
					// Masking and shifting give the high nibble as 0–15 even for negative bytes.
					builder.append(HEX_DIGITS[(b & 0xF0) >> 4]);
					builder.append(HEX_DIGITS[b & 0x0F]);
				}
			}
		}
		return builder.toString();
	}

	private boolean isKept(char c) {
		// Letters and digits are checked as ASCII ranges, so non-ASCII letters are encoded unless
		// isRetained keeps them.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || isRetained(c);
	}
}
