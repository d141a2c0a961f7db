package com.telsabex.callshow.bean;

import android.text.TextUtils;

import c.a.a.a.a_2;
import c.a.a.a.b_2;
import c.a.a.a.c_2;
import c.a.a.a.d_2;

public class Contact {

    /**
     * 姓名
     */
    private String name;

    /**
     * 姓名拼音
     */
    private String pinYinName;

    /**
     * 电话
     */
    private String phone;

    /**
     * 构造方法
     */
    public Contact(String name) {
        // pinYinName stays "" when name is null or empty.
        this.pinYinName = "";
        this.name = name;
        if (TextUtils.isEmpty(name)) return;
        b_2 format = new b_2();
        format.a(a_2.b);
        format.a(c_2.b);
        format.a(d_2.b);
        try {
            // The name is trimmed only for this conversion; the stored name keeps its spaces.
            // Characters in U+4E00-U+9FA5 are replaced by the first element returned from c_2.a,
            // and all other characters are copied as they are, so " ab " becomes "AB".
            for (char ch: name.trim().toCharArray()) {
                if (Character.toString(ch).matches("[\\u4E00-\\u9FA5]+")) {
                    pinYinName += c.a.a.c_2.a(ch, format)[0];
                } else {
                    pinYinName += Character.toString(ch);
                }
            }
            pinYinName = pinYinName.toUpperCase();
        } catch (c.a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinYinName() {
        return pinYinName;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "name='" + name + '\'' +
                '}';
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
