// Stand-in for the Fyber SDK's string utility.
package com.fyber.utils;

public class StringUtils {

    /** True for a null or empty string. */
    public static boolean nullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
