/*
 * Immutable event pairing an int tab index with a float alpha value; both are fixed at
 * construction and exposed through getters.
 */
package com.telsabex.callshow.event;

public class TabChangeEvent {

    private int tabIndex;
    private float alpha;

    public TabChangeEvent(int tabIndex, float alpha) {
        this.tabIndex = tabIndex;
        this.alpha = alpha;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public float getAlpha() {
        return alpha;
    }
}
