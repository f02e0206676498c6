package com.calnenix.pedometer;

/**
 * Pedometer-wide switches shared by the screen and the step service.
 */
public class Utils {

    private static Utils instance = null;

    private boolean mSpeak = false;

    private Utils() {
    }

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /** Whether progress is to be spoken aloud ("speak" setting). */
    public void setSpeak(boolean speak) {
        mSpeak = speak;
    }
}
