/*
 * Empty marker event with no fields; its type alone identifies it.
 */
package com.telsabex.callshow.event;

/**
 * 侧滑面板关闭事件
 */
public class DrawerCloseEvent {

    public DrawerCloseEvent() {
    }
}
