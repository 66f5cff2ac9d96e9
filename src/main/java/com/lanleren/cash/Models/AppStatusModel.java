/*
 * Holds an app status response: a status string plus a list of per-app Message records, each made
 * of plain string fields with getters and setters. The field names mix underscores and capitals,
 * and the accessor names follow them, as in getIs_Verified and getIsUninstall. AppStatusAdapter
 * reads the name, logo URL, install date and three flag fields from each Message to build its
 * rows.
 */
package com.lanleren.cash.Models;

import java.util.List;

public class AppStatusModel {
    private String Status;
    /**
     * Stays null until setMsg is called, since no constructor or initializer fills it.
     */
    private List<Message> Msg;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public List<Message> getMsg() {
        return Msg;
    }

    public void setMsg(List<Message> msg) {
        Msg = msg;
    }

    /**
     * Every field is a String, including the flags and dates, so the adapter compares flags as
     * text such as "1" or "-1" rather than as numbers.
     */
    public static class Message {
        private String id;
        private String App_Name;
        private String PKG_Name;
        /**
         * Must hold at least ten characters when it is shown, because AppStatusAdapter cuts it to
         * its first ten.
         */
        private String Install_Date;
        private String Install_Time;
        /**
         * The field is lower-case isUninstall, while its accessors are getIsUninstall and
         * setIsUninstall.
         */
        private String isUninstall;
        private String IsUninstall_Date;
        private String Is_Verified;
        private String Verification_Date;
        /**
         * Passed to the shared image loader as the logo source for each row.
         */
        private String logo_url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getApp_Name() {
            return App_Name;
        }

        public void setApp_Name(String app_Name) {
            App_Name = app_Name;
        }

        public String getPKG_Name() {
            return PKG_Name;
        }

        public void setPKG_Name(String PKG_Name) {
            this.PKG_Name = PKG_Name;
        }

        public String getInstall_Date() {
            return Install_Date;
        }

        public void setInstall_Date(String install_Date) {
            Install_Date = install_Date;
        }

        public String getInstall_Time() {
            return Install_Time;
        }

        public void setInstall_Time(String install_Time) {
            Install_Time = install_Time;
        }

        public String getIsUninstall() {
            return isUninstall;
        }

        public void setIsUninstall(String isUninstall) {
            this.isUninstall = isUninstall;
        }

        public String getIsUninstall_Date() {
            return IsUninstall_Date;
        }

        public void setIsUninstall_Date(String isUninstall_Date) {
            IsUninstall_Date = isUninstall_Date;
        }

        public String getIs_Verified() {
            return Is_Verified;
        }

        public void setIs_Verified(String is_Verified) {
            Is_Verified = is_Verified;
        }

        public String getVerification_Date() {
            return Verification_Date;
        }

        public void setVerification_Date(String verification_Date) {
            Verification_Date = verification_Date;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }
    }
}
