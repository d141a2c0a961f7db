/*
 * One platform's unit, filled by Gson; AdManager needs non-blank ad_app_id and ad_unit_id and
 * quantity above zero, and parses ad_unit_id as an int.
 */
package com.demo.kuky.thirdadpart.entities;

/**
 * Description: 广告位下某个平台的广告单元
 */
public class AdUnit {

    private String platform;
    private String ad_app_id;
    private String ad_unit_id;
    private int quantity;

    public String getPlatform() {
        return platform;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public String getAd_unit_id() {
        return ad_unit_id;
    }

    public int getQuantity() {
        return quantity;
    }
}
