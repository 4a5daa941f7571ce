/*
 * Holds one homework row of the HOMEWORK table plus, in data, its articles, which are not columns
 * here and are stored separately. HomeworkDao reads and writes the seven scalar fields in the
 * order of the seven-argument constructor. HomeworkDbUtils saves data through HomeworkArticleDao
 * after calling resetArticlesHomeworkId, and fills data again when it reads.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;
import java.util.List;

/**
 * 功课 (a training plan of one category). Its articles are kept in the HOMEWORK_ARTICLE table,
 * linked by cp_esr_homework_id, and HomeworkDbUtils reads them back into data.
 */
public class Homework implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the HOMEWORK table. HomeworkDbUtils stores nothing while it is null, and
     * HomeworkDao.updateKeyAfterInsert overwrites it with the SQLite row id.
     */
    public Long cp_esr_homework_id;
    public String title;
    private String category;
    private String cover_url;
    /**
     * The 0 defaults hold only for the no-argument and one-argument constructors; the
     * seven-argument one, used by HomeworkDao.readEntity, stores null when the column is NULL.
     */
    private Integer image_w = 0;
    private Integer image_h = 0;
    /**
     * How many parents have taken part (参与); cp/add_pv answers with the new count.
     */
    private Integer attend = 0;

    /**
     * The articles in order: say, together, skill.
     */
    public List<HomeworkArticle> data;

    public Homework() {
    }

    public Homework(Long cp_esr_homework_id) {
        this.cp_esr_homework_id = cp_esr_homework_id;
    }

    /**
     * Argument order matches column order 0 to 6 in HomeworkDao.readEntity.
     */
    public Homework(Long cp_esr_homework_id, String title, String category, String cover_url, Integer image_w,
                    Integer image_h, Integer attend) {
        this.cp_esr_homework_id = cp_esr_homework_id;
        this.title = title;
        this.category = category;
        this.cover_url = cover_url;
        this.image_w = image_w;
        this.image_h = image_h;
        this.attend = attend;
    }

    public Long getCp_esr_homework_id() {
        return cp_esr_homework_id;
    }

    public void setCp_esr_homework_id(Long cp_esr_homework_id) {
        this.cp_esr_homework_id = cp_esr_homework_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public Integer getImage_w() {
        return image_w;
    }

    public void setImage_w(Integer image_w) {
        this.image_w = image_w;
    }

    public Integer getImage_h() {
        return image_h;
    }

    public void setImage_h(Integer image_h) {
        this.image_h = image_h;
    }

    public Integer getAttend() {
        return attend;
    }

    public void setAttend(Integer attend) {
        this.attend = attend;
    }

    /**
     * Copies this homework's id into each article, so the articles are found again by it. A null
     * or empty data list does nothing.
     */
    public void resetArticlesHomeworkId() {
        // The articles are changed in place, so the caller's own HomeworkArticle objects carry the
        // id afterwards.
        if (data != null && data.size() > 0) {
            for (HomeworkArticle article : data) {
                article.setCp_esr_homework_id(cp_esr_homework_id);
            }
        }
    }

}
