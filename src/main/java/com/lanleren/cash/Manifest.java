/*
 * Defines the permission string required of senders of the update broadcast.
 */
package com.lanleren.cash;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanleren.cash.permission.C2D_MESSAGE";
    }
}
