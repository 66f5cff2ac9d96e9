/*
 * Describes one offer app. Every field is fixed after construction except status, which can change
 * so a list can show a new install state without building a new object.
 */
package com.lanleren.cash.app;

/**
 * One offer app of a list. status is the local install state (-1 installed but not recorded, else
 * the stored row's status).
 */
public class Challenge {

    /**
     * All offer values, points included, are kept as strings exactly as given. Nothing here parses
     * or checks them.
     */
    private String id, liner, title, logo, url, points, pkgname, banner;
    private int status;

    public Challenge(String id, String liner, String title, String logo, String url, String points,
                     String pkgname, String banner, int status) {
        this.id = id;
        this.liner = liner;
        this.title = title;
        this.logo = logo;
        this.url = url;
        this.points = points;
        this.pkgname = pkgname;
        this.banner = banner;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getLiner() {
        return liner;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getPoints() {
        return points;
    }

    public String getPkgname() {
        return pkgname;
    }

    public String getBanner() {
        return banner;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The only mutator, so an item's install state can change in place while its other fields stay
     * fixed.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
