// Stand-in for the virtual app core's string helper: the core's hidden strings are not decoded, decode() returns its input.
package com.app.lib.helper.utils;

public class EncodeUtils {
    public static String decode(String encoded) {
        return encoded;
    }
}
