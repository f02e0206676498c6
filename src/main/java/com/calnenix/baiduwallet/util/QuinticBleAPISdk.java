/*
 * Adds nothing to QuinticBleAPISdkBase; it only exposes that type in this package.
 */
package com.calnenix.baiduwallet.util;

import cn.symenia.quinticble.QuinticBleAPISdkBase;

public class QuinticBleAPISdk extends QuinticBleAPISdkBase{

}
