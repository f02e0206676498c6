/*
 * Declares an empty class with no members or behavior.
 */
package com.callavo.flyfuring.util;

public class PingYinUtil {
}
