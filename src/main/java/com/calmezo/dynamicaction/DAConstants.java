/*
 * Holds a public debug switch and the three result strings UNKNOWN, OK and FAILED.
 */
package com.calmezo.dynamicaction;

public final class DAConstants
{

    public static boolean mDebug = true;

    public static final String RESULT_UNKNOWN = "UNKNOWN";

    public static final String RESULT_OK = "OK";

    public static final String RESULT_FAILED = "FAILED";
}
