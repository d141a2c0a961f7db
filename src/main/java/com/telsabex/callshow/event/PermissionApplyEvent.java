/*
 * Event with public, mutable fields: a flag and an array of permission strings, stored as passed.
 */
package com.telsabex.callshow.event;

public class PermissionApplyEvent {

    public boolean isAuth;
    public String[] pers;

    public PermissionApplyEvent(boolean isAuth, String[] pers) {
        this.isAuth = isAuth;
        this.pers = pers;
    }
}
