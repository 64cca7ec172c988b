package com.telvevo.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encoding of the rule paths stored in the database: the UTF-8 bytes XORed with a key,
 * then Base64.
 */
public class XORCrypt {

    private static final byte[] KEY = "telvevo".getBytes(StandardCharsets.UTF_8);

    public String encoding(String text) {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decoding(String text) {
        return new String(xor(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length];
        }
        return data;
    }
}
