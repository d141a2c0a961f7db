/*
 * Immutable event carrying one file path string, fixed at construction and read through
 * getFilePath.
 */
package com.telsabex.callshow.event;

public class NoWaterMarkerDownEvent {

    private String filePath;

    public NoWaterMarkerDownEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
