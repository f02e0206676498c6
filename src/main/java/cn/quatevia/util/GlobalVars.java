/*
 * Holds one process-wide flag for whether an automatic sync is running.
 */
package cn.quatevia.util;

public class GlobalVars {

	public static boolean isAutoSyncing = false;
 

}
