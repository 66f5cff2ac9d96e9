/*
 * Carries one notification's id, text, image URL and date, all set together by the only
 * constructor and changeable later through setters. NotificationHistoryAdapter shows the text and
 * the date, and it loads the URL as an image or hides the image when the URL is null or empty.
 */
package com.lanleren.cash.Models;

public class NotificationModel {
    private int id;
    private String not_text;
    private String not_url;
    private String not_date;

    public NotificationModel(int id, String not_text, String not_url, String not_date) {
        this.id = id;
        this.not_text = not_text;
        this.not_url = not_url;
        this.not_date = not_date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNot_text() {
        return not_text;
    }

    public void setNot_text(String not_text) {
        this.not_text = not_text;
    }

    public String getNot_url() {
        return not_url;
    }

    public void setNot_url(String not_url) {
        this.not_url = not_url;
    }

    public String getNot_date() {
        return not_date;
    }

    public void setNot_date(String not_date) {
        this.not_date = not_date;
    }

    @Override
    public String toString() {
        // The string form lists the id, text and URL only; the date is left out.
        return "NotificationModel{" +
                "id=" + id +
                ", not_text='" + not_text + '\'' +
                ", not_url='" + not_url + '\'' +
                '}';
    }
}
