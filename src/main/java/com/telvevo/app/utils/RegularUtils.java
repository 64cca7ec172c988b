package com.telvevo.app.utils;

import java.util.regex.Pattern;

/**
 * Checks text against patterns: an e-mail address is name@domain with a dot in the domain.
 */
public class RegularUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
