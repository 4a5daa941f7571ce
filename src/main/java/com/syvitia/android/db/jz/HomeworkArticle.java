/*
 * One row of HOMEWORK_ARTICLE, read and written by HomeworkArticleDao through the four-argument
 * constructor and the getters, with cp_esr_homework_id as the link back to a Homework.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;

/**
 * One article of a Homework, with its text and the audio reading it. id is the local row key;
 * cp_esr_homework_id is the homework it belongs to.
 */
public class HomeworkArticle implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until inserted. HomeworkDbUtils clears it before each insert so SQLite assigns a new
     * row id, which HomeworkArticleDao then copies back here; ascending id is the order articles
     * are read back in.
     */
    private Long id;
    private Long cp_esr_homework_id;
    public String text;
    public String audio_url;

    public HomeworkArticle() {
    }

    public HomeworkArticle(Long id) {
        this.id = id;
    }

    public HomeworkArticle(Long id, Long cp_esr_homework_id, String text, String audio_url) {
        this.id = id;
        this.cp_esr_homework_id = cp_esr_homework_id;
        this.text = text;
        this.audio_url = audio_url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCp_esr_homework_id() {
        return cp_esr_homework_id;
    }

    public void setCp_esr_homework_id(Long cp_esr_homework_id) {
        this.cp_esr_homework_id = cp_esr_homework_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

}
