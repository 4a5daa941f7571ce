/*
 * Holds one issue row of the ISSUE table plus, in data, its Information items, which IssueDao does
 * not store; IssueDbUtils saves them after resetInformationIssueId and fills data again on read.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;
import java.util.List;

/**
 * 养育资讯的一期. Its items are kept in the INFORMATION table, linked by cp_issue_id, and
 * IssueDbUtils reads them back into data.
 */
public class Issue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of ISSUE; IssueDbUtils skips an issue whose id is null.
     */
    public Long cp_issue_id;
    public String title;
    /**
     * Seconds since the epoch.
     */
    public Long updated_at = 0L;

    /**
     * Not a column; null after IssueDao loads an issue until IssueDbUtils attaches the items.
     */
    public List<Information> data;

    public Issue() {
    }

    public Issue(Long cp_issue_id) {
        this.cp_issue_id = cp_issue_id;
    }

    /**
     * Used by IssueDao.readEntity; a NULL UPDATED_AT column sets updated_at to null, replacing the
     * 0 default.
     */
    public Issue(Long cp_issue_id, String title, Long updated_at) {
        this.cp_issue_id = cp_issue_id;
        this.title = title;
        this.updated_at = updated_at;
    }

    public Long getCp_issue_id() {
        return cp_issue_id;
    }

    public void setCp_issue_id(Long cp_issue_id) {
        this.cp_issue_id = cp_issue_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Copies this issue's id into each item, so the items are found again by it.
     */
    public void resetInformationIssueId() {
        if (data != null && data.size() > 0) {
            for (Information information : data) {
                information.setCp_issue_id(cp_issue_id);
            }
        }
    }

}
