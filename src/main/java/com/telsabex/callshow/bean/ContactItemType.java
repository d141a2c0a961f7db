/*
 * Integer constants that tell contact rows apart from contact-group rows.
 */
package com.telsabex.callshow.bean;

public interface ContactItemType {

    /**
     * 联系人类型
     */
    int TYPE_CONTACT = 0;

    /**
     * 联系人组
     */
    int TYPE_CONTACT_GROUP = 1;
}
