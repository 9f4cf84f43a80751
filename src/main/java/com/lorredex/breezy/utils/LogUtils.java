/*
 * Both logging methods have empty bodies, so calls produce no output.
 */
package com.lorredex.breezy.utils;

public class LogUtils {

    public static void i(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

}
