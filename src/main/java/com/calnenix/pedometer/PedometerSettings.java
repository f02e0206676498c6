package com.calnenix.pedometer;

import android.content.SharedPreferences;

/**
 * The pedometer's settings and run state, kept in the app's default shared preferences.
 */
public class PedometerSettings {

    public static final int M_NONE = 1;
    public static final int M_PACE = 2;
    public static final int M_SPEED = 3;

    private final SharedPreferences mSettings;

    public PedometerSettings(SharedPreferences settings) {
        mSettings = settings;
    }

    public boolean isMetric() {
        return mSettings.getString("units", "metric").equals("metric");
    }

    /** Step length in cm (metric) or inches. */
    public float getStepLength() {
        try {
            return Float.valueOf(mSettings.getString("step_length", "60").trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Body weight in kg (metric) or pounds. */
    public float getBodyWeight() {
        try {
            return Float.valueOf(mSettings.getString("body_weight", "60").trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public int getMaintainOption() {
        String p = mSettings.getString("maintain", "none");
        return p.equals("none") ? M_NONE : (p.equals("pace") ? M_PACE : (p.equals("speed") ? M_SPEED : 0));
    }

    public int getDesiredPace() {
        return mSettings.getInt("desired_pace", 180); // steps/minute
    }

    public float getDesiredSpeed() {
        return mSettings.getFloat("desired_speed", 4.0f); // km/h or mph
    }

    public void savePaceOrSpeedSetting(int maintain, float desiredPaceOrSpeed) {
        SharedPreferences.Editor editor = mSettings.edit();
        if (maintain == M_PACE) {
            editor.putInt("desired_pace", (int) desiredPaceOrSpeed);
        } else if (maintain == M_SPEED) {
            editor.putFloat("desired_speed", desiredPaceOrSpeed);
        }
        editor.commit();
    }

    public void saveServiceRunningWithTimestamp(boolean running) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("service_running", running);
        editor.putLong("last_seen", System.currentTimeMillis());
        editor.commit();
    }

    public void saveServiceRunningWithNullTimestamp(boolean running) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("service_running", running);
        editor.putLong("last_seen", 0);
        editor.commit();
    }

    public void clearServiceRunning() {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("service_running", false);
        editor.putLong("last_seen", 0);
        editor.commit();
    }

    public boolean isServiceRunning() {
        return mSettings.getBoolean("service_running", false);
    }
}
