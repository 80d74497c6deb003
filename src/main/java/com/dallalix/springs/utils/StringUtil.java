/*
 * Null-safe string checks built on length and regex matching.
 */
package com.dallalix.springs.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 是否纯数字（手机号）
     */
    public static boolean isNumber(String str) {
        // matches needs the whole string to fit, so "123a" fails, and + makes an empty string
        // fail.
        return str != null && str.matches("[0-9]+");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 是否同时包含数字和字母
     */
    public static boolean isNumberAndLetter(String str) {
        // Two separate scans, so "a1" passes while "abc" and "123" fail.
        return str != null && str.matches(".*[0-9].*") && str.matches(".*[a-zA-Z].*");
    }
}
