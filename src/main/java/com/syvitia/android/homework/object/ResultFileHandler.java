/*
 * Response holder whose payload is a FileUrl with a file path and a picture path.
 */
package com.syvitia.android.homework.object;

public class ResultFileHandler {

	public int code;
	public String message;
	public FileUrl data;

	public int getcode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public FileUrl getUrl() {
		return data;
	}

	/**
	 * FileUrl is an inner, non-static class, so each instance belongs to an enclosing handler.
	 */
	public class FileUrl {
		public String path;
		public String pic_path;

		public String getPath() {
			return path;
		}

		public String getPicPath() {
			return pic_path;
		}
	}

}
