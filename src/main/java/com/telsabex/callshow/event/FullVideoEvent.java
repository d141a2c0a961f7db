/*
 * Immutable event carrying one boolean flag, fixed at construction, read through isFull.
 */
package com.telsabex.callshow.event;

public class FullVideoEvent {

    private boolean isFull;

    public FullVideoEvent(boolean isFull) {
        this.isFull = isFull;
    }

    public boolean isFull() {
        return isFull;
    }
}
