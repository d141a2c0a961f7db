/*
 * Immutable event carrying one int state; the code gives its values no meaning.
 */
package com.telsabex.callshow.event;

public class NetworkChangeEvent {

    private int state;

    public NetworkChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
