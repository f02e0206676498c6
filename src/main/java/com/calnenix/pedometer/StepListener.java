/*
 * Callback contract with two no-argument notifications, onStep and passValue.
 */
package com.calnenix.pedometer;

public interface StepListener
{
	public void onStep();

	public void passValue();
}
