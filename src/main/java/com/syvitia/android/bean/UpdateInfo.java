/*
 * Public fields; force_upgrade reads false when the key is missing, and the version stays text.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 版本更新信息。
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String current_version;
	public String update_discription;
	public boolean force_upgrade;
	public String download_url;
}
