package com.telsabex.callshow.bean;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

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
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            // The name is trimmed only for this conversion; the stored name keeps its spaces.
            // Characters in U+4E00-U+9FA5 are replaced by the first element returned from
            // toHanyuPinyinStringArray, and all other characters are copied as they are, so " ab "
            // becomes "AB".
            for (char ch: name.trim().toCharArray()) {
                if (Character.toString(ch).matches("[\\u4E00-\\u9FA5]+")) {
                    pinYinName += PinyinHelper.toHanyuPinyinStringArray(ch, format)[0];
                } else {
                    pinYinName += Character.toString(ch);
                }
            }
            pinYinName = pinYinName.toUpperCase();
        } catch (BadHanyuPinyinOutputFormatCombination e) {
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
