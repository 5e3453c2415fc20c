// Stand-in for the Fyber SDK's string utility (minified as com.fyber.utils.c_2).
package com.fyber.utils;

public class c_2 {

    /** True for a null or empty string. */
    public static boolean a(String s) {
        return s == null || s.isEmpty();
    }
}
