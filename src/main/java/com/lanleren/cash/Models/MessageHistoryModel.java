/*
 * Holds a parsed message history: a status string and a list of dated messages, each with its text
 * and a picture value. There are only getters, so other code cannot change an instance.
 */
package com.lanleren.cash.Models;

import java.util.List;

/**
 * user_msg.aspx response; field names match the response keys.
 */
public class MessageHistoryModel {
    private String Status;
    private List<Message> Msg;

    public String getStatus() {
        return Status;
    }

    public List<Message> getMsg() {
        return Msg;
    }

    public static class Message {
        private String Msg_Date;
        private String Msg;
        private String Pic;

        public String getMsg_Date() {
            return Msg_Date;
        }

        public String getMsg() {
            return Msg;
        }

        public String getPic() {
            return Pic;
        }
    }
}
