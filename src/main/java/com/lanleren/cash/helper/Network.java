package com.lanleren.cash.helper;

/**
 * One referred user of NetworkCount.aspx. Only the values the list shows are kept.
 */
public class Network {

    private String name, mobile, count, app_count, challange_Status, displayMobile;

    public Network(String id, String name, String email, String mobile, String count, String appCount,
                   String challangeStatus, String displayMobile) {
        this.name = name;
        this.mobile = mobile;
        this.count = count;
        this.app_count = appCount;
        this.challange_Status = challangeStatus;
        this.displayMobile = displayMobile;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCount() {
        return count;
    }

    public String getApp_count() {
        return app_count;
    }

    public String getChallange_Status() {
        return challange_Status;
    }

    public String getDisplayMobile() {
        return displayMobile;
    }
}
