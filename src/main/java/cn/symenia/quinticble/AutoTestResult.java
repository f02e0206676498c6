/*
 * Mutable result record of a device self-test. It holds pass/fail flags for keys, OLED, motor,
 * font, NFC and recharge checks, plus three axis readings, a voltage and a battery percentage.
 * Nothing sets a field except its setter, so a field that was never set keeps the Java default of
 * false or zero.
 */
package cn.symenia.quinticble;

public class AutoTestResult {
	private boolean keyTestOK;
	private boolean oledTestOK;
	private boolean motorTestOK;
	private boolean fontTestOK;
	private boolean nfcTestOK;
	/**
	 * Axis readings are plain ints; the setters do no range or unit checks.
	 */
	private int xAxis;
	private int yAxis;
	private int zAxis;
	/**
	 * Stored exactly as given; the code does not fix a unit.
	 */
	private float voltage;
	private boolean rechargeTestOK;
	/**
	 * The setter accepts any int and does not clamp values to 0–100.
	 */
	private int batteryPercentage;

	public boolean isKeyTestOK() {
		return keyTestOK;
	}

	public void setKeyTestOK(boolean keyTestOK) {
		this.keyTestOK = keyTestOK;
	}

	public boolean isOledTestOK() {
		return oledTestOK;
	}

	public void setOledTestOK(boolean oledTestOK) {
		this.oledTestOK = oledTestOK;
	}

	public boolean isMotorTestOK() {
		return motorTestOK;
	}

	public void setMotorTestOK(boolean motorTestOK) {
		this.motorTestOK = motorTestOK;
	}

	public boolean isFontTestOK() {
		return fontTestOK;
	}

	public void setFontTestOK(boolean fontTestOK) {
		this.fontTestOK = fontTestOK;
	}

	public boolean isNfcTestOK() {
		return nfcTestOK;
	}

	public void setNfcTestOK(boolean nfcTestOK) {
		this.nfcTestOK = nfcTestOK;
	}

	public int getXAxis() {
		return xAxis;
	}

	public void setXAxis(int xAxis) {
		this.xAxis = xAxis;
	}

	public int getYAxis() {
		return yAxis;
	}

	public void setYAxis(int yAxis) {
		this.yAxis = yAxis;
	}

	public int getZAxis() {
		return zAxis;
	}

	public void setZAxis(int zAxis) {
		this.zAxis = zAxis;
	}

	public float getVoltage() {
		return voltage;
	}

	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}

	public boolean isRechargeTestOK() {
		return rechargeTestOK;
	}

	public void setRechargeTestOK(boolean rechargeTestOK) {
		this.rechargeTestOK = rechargeTestOK;
	}

	public int getBatteryPercentage() {
		return batteryPercentage;
	}

	public void setBatteryPercentage(int batteryPercentage) {
		this.batteryPercentage = batteryPercentage;
	}
}
