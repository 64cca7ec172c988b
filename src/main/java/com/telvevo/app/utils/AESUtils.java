package com.telvevo.app.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the rule list the server sends: Base64 text of a 16-byte IV followed by the
 * AES/CBC/PKCS5Padding cipher text, under the key the app and the server share.
 */
public class AESUtils {

    private static final byte[] KEY = "tv-rules-key-128".getBytes();

    public byte[] decrypt(String text) throws Exception {
        byte[] data = Base64.decode(text.trim(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
