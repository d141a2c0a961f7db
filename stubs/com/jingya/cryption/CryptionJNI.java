// Stand-in for the app's native decoder of the server's responses (a JNI library this build does not have):
// the stand-in server sends each JSON body Base64-encoded, and a() decodes it back to the UTF-8 JSON text.
package com.jingya.cryption;

import android.util.Base64;

import java.nio.charset.Charset;

public class CryptionJNI {

    public static String a(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
