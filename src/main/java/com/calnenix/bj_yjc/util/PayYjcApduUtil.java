/*
 * Declares an empty public class with no fields or methods.
 */
package com.calnenix.bj_yjc.util;

public class PayYjcApduUtil {

}
