/*
 * Contacts that share one initial; the list starts empty and grows by addContact, and getContacts
 * returns that same list, so changes made through it change the group.
 */
package com.telsabex.callshow.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的联系人
 */
public class ContactGroup {

    private String initial;
    private List<Contact> contacts = new ArrayList<>();

    public ContactGroup(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void addContact(Contact contact) {
        contacts.add(contact);
    }
}
