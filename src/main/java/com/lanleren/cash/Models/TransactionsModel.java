/*
 * Holds a parsed transaction list: an int status and entries whose date, amount and remark are all
 * strings. getAmt returns the amount field, and nothing here sets any field.
 */
package com.lanleren.cash.Models;

import java.util.List;

/**
 * show_transection.aspx response; field names match the response keys.
 */
public class TransactionsModel {
    private int Status;
    private List<Data> Msg;

    public int getStatus() {
        return Status;
    }

    public List<Data> getMsg() {
        return Msg;
    }

    public static class Data {
        private String date;
        private String amount;
        private String remark;

        public String getDate() {
            return date;
        }

        public String getAmt() {
            return amount;
        }

        public String getRemark() {
            return remark;
        }
    }
}
