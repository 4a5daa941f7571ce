/*
 * One row of the INFORMATION table, read and written by InformationDao through the five-argument
 * constructor and the getters, with cp_issue_id linking it to an Issue.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;

/**
 * One item of an Issue: a title and cover linking to a page. id is the local row key, cp_issue_id
 * the issue it belongs to.
 */
public class Information implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until inserted. IssueDbUtils clears it before each insert so SQLite gives a new row id,
     * and ascending id is the order items are read back in.
     */
    private Long id;
    private Long cp_issue_id;
    private String title;
    private String cover_url;
    private String url;

    public Information() {
    }

    public Information(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches column order 0 to 4 in InformationDao.readEntity.
     */
    public Information(Long id, Long cp_issue_id, String title, String cover_url, String url) {
        this.id = id;
        this.cp_issue_id = cp_issue_id;
        this.title = title;
        this.cover_url = cover_url;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
