/*
 * Slot config filled by Gson: tag is matched by findEntity, max is the daily exposure cap and
 * units holds one entry per platform; with no setters, the fields are only set by deserialisation.
 */
package com.demo.kuky.thirdadpart.entities;

import java.util.List;

/**
 * Description: 一个广告位的配置：位置标识、最大展示次数与可用的广告单元
 */
public class AdEntity {

    private String tag;
    private int max;
    private List<AdUnit> units;

    public String getTag() {
        return tag;
    }

    public int getMax() {
        return max;
    }

    public List<AdUnit> getUnits() {
        return units;
    }
}
