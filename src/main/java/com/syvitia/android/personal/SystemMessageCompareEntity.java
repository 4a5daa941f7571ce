/*
 * Holds one id and update timestamp pair from the compare response, used to decide which local
 * rows are missing or out of date.
 */
package com.syvitia.android.personal;

/**
 *
 * 系统消息实体类
 */
public class SystemMessageCompareEntity {

    private String id;

    private long update_timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUpdate_timestamp() {
        return update_timestamp;
    }

    public void setUpdate_timestamp(long update_timestamp) {
        this.update_timestamp = update_timestamp;
    }
}
