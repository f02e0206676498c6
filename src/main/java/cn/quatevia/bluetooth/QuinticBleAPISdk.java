/*
 * Adds nothing to QuinticBleAPISdkBase; its static resultDevice is read through this name.
 */
package cn.quatevia.bluetooth;

import cn.symenia.quinticble.QuinticBleAPISdkBase;

public class QuinticBleAPISdk extends QuinticBleAPISdkBase {
}
