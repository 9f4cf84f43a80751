/*
 * Integer result codes for not found, server error and data refresh.
 */
package com.lorredex.breezy.utils;

/**
 * Constants used as Activity.RESULT_*
 */
public class ActivityResults {

    public final static int RESULT_NOT_FOUND = 100;
    public final static int RESULT_SERVER_ERROR = 500;
    public static final int RESULT_REFRESH_DATA = 200;

}
