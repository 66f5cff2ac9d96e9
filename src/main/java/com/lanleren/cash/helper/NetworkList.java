package com.lanleren.cash.helper;

import java.util.ArrayList;

/**
 * One level of the network drill-down: the users under one member.
 */
public class NetworkList {

    private ArrayList<Network> list;
    private String mobile, name;

    public NetworkList(ArrayList<Network> list, String mobile, String name) {
        this.list = list;
        this.mobile = mobile;
        this.name = name;
    }

    public ArrayList<Network> getList() {
        return list;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
