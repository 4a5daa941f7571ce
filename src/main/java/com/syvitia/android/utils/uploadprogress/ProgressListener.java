package com.syvitia.android.utils.uploadprogress;

/**
 * 文件上传接口的监听器。
 */
public interface ProgressListener {

	/**
	 * 通知已经传输的数据量。
	 * 
	 * @param num 已经传输的数据量。
	 */
	void transferred(long num);
}
