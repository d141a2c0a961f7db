/*
 * Immutable event carrying one boolean flag, fixed at construction and read through
 * isLoginRunning.
 */
package com.telsabex.callshow.event;

public class LoginStateEvent {

    private boolean isLoginRunning;

    public LoginStateEvent(boolean isLoginRunning) {
        this.isLoginRunning = isLoginRunning;
    }

    public boolean isLoginRunning() {
        return isLoginRunning;
    }
}
