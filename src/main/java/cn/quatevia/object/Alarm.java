/*
 * Mutable alarm entry. isEditMode and isEnabled start false, and the other fields start at zero or
 * null.
 */
package cn.quatevia.object;

public class Alarm {
	public int id;
	public int wakeUp;
	public String time;
	public String period;
	public String label;
	public String vibrationMode;
	public boolean isEditMode = false;
	public boolean isEnabled = false;
}
