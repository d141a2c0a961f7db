/*
 * Returns the MD5 digest of a string as lowercase hex. It returns an empty string for null or
 * empty input.
 */
package com.telsabex.callshow.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * MD5签名生产
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // The text is encoded with the platform default charset before hashing.
            byte[] bytes = md5.digest(str.getBytes());

            String result = "";

            for (byte b : bytes) {

                // Masking with 0xff turns a signed byte into 0 to 255; for example -1 becomes 255,
                // which prints as "ff".
                String temp = Integer.toHexString(b & 0xff);

                // Single-digit values are zero-padded, so 0x0a prints as "0a" and the result is
                // always 32 characters long.
                if (temp.length() == 1) {

                    temp = "0" + temp;

                }

                result += temp;

            }

            return result;

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        }

        return "";
    }

}
