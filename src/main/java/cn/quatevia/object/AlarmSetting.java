/*
 * Wrapper holding a list of Alarm entries. The list is null until assigned.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class AlarmSetting {
	public ArrayList<Alarm> alarms;
}
