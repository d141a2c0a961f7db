/*
 * Empty marker event with no fields; its type alone identifies it.
 */
package com.telsabex.callshow.event;

public class ShowAdEvent {

    public ShowAdEvent() {
    }
}
