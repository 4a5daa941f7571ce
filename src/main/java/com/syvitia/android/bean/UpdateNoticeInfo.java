/*
 * Holds no fields, so nothing in the answer is kept.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 更新公告 (UpdateNoticeHandler 的 data)。应用不读其中的字段。
 */
public class UpdateNoticeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
