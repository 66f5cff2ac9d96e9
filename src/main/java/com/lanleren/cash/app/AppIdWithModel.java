package com.lanleren.cash.app;

/**
 * The server's id of a recorded app and the type it was recorded with.
 */
public class AppIdWithModel {

    /**
     * Set once in the constructor. There are no setters.
     */
    private String serverId;
    private String type;

    public AppIdWithModel(String serverId, String type) {
        this.serverId = serverId;
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    public String getType() {
        return type;
    }
}
