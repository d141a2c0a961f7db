/*
 * Immutable event carrying whether the user is now logged in.
 */
package com.telsabex.callshow.event;

public class LoginEvent {

    private boolean hasLogin;

    public LoginEvent(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }

    public boolean isHasLogin() {
        return hasLogin;
    }
}
