package com.calnenix.pedometer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Counts the phone's own steps from the accelerometer while it runs, works out pace (steps a
 * minute), distance, speed and calories from them, and reports each change to the bound screen.
 * The counters are kept in the "state" preferences across restarts.
 */
public class StepService extends Service implements SensorEventListener {
    private static final String TAG = "pedometer.StepService";

    /** Acceleration magnitude (m/s²) a step's peak must pass, and fall back under. */
    private static final float STEP_HIGH = 11.5f;
    private static final float STEP_LOW = 9.0f;
    /** A step takes at least this long (ms). */
    private static final long MIN_STEP_INTERVAL = 250;

    public interface ICallback {
        void stepsChanged(int value);

        void paceChanged(int value);

        void distanceChanged(float value);

        void speedChanged(float value);

        void caloriesChanged(float value);
    }

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    private final IBinder mBinder = new StepBinder();
    private SensorManager mSensorManager;
    private PedometerSettings mPedometerSettings;
    private SharedPreferences mState;
    private ICallback mCallback;

    private int mSteps;
    private int mPace;
    private float mDistance;
    private float mSpeed;
    private float mCalories;

    private boolean mAbove = false;
    private long mLastStepTime = 0;
    private long mFirstStepTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "[SERVICE] onCreate");
        mPedometerSettings = new PedometerSettings(PreferenceManager.getDefaultSharedPreferences(this));
        mState = getSharedPreferences("state", 0);
        mSteps = mState.getInt("steps", 0);
        mPace = mState.getInt("pace", 0);
        mDistance = mState.getFloat("distance", 0);
        mSpeed = mState.getFloat("speed", 0);
        mCalories = mState.getFloat("calories", 0);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "[SERVICE] onDestroy");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        saveState();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerCallback(ICallback cb) {
        mCallback = cb;
    }

    public void reloadSettings() {
        notifyCallback();
    }

    public void setmSteps(int steps) {
        mSteps = steps;
        saveState();
        notifyCallback();
    }

    public void resetValues() {
        mSteps = 0;
        mPace = 0;
        mDistance = 0;
        mSpeed = 0;
        mCalories = 0;
        mFirstStepTime = 0;
        saveState();
        notifyCallback();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        if (!mAbove && magnitude > STEP_HIGH) {
            mAbove = true;
            if (now - mLastStepTime >= MIN_STEP_INTERVAL) {
                onStep(now);
            }
        } else if (mAbove && magnitude < STEP_LOW) {
            mAbove = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void onStep(long now) {
        if (mLastStepTime > 0 && now - mLastStepTime < 2000) {
            mPace = (int) (60000 / (now - mLastStepTime));
        } else {
            mPace = 0;
        }
        if (mFirstStepTime == 0) {
            mFirstStepTime = now;
        }
        mLastStepTime = now;
        mSteps++;
        boolean metric = mPedometerSettings.isMetric();
        // Step length in cm gives km; in inches it gives miles.
        float stepDistance = mPedometerSettings.getStepLength() / (metric ? 100000f : 63360f);
        mDistance += stepDistance;
        // Speed from the current pace: steps a minute times step length, per hour.
        mSpeed = mPace * stepDistance * 60;
        // About 0.5 kcal per kg and km walked (0.5 * 0.4536 * 1.609 per pound and mile).
        float weight = mPedometerSettings.getBodyWeight();
        mCalories += (metric ? 0.5f : 0.365f) * weight * stepDistance;
        notifyCallback();
    }

    private void notifyCallback() {
        if (mCallback == null) {
            return;
        }
        mCallback.stepsChanged(mSteps);
        mCallback.paceChanged(mPace);
        mCallback.distanceChanged(mDistance);
        mCallback.speedChanged(mSpeed);
        mCallback.caloriesChanged(mCalories);
    }

    private void saveState() {
        mState.edit()
                .putInt("steps", mSteps)
                .putInt("pace", mPace)
                .putFloat("distance", mDistance)
                .putFloat("speed", mSpeed)
                .putFloat("calories", mCalories)
                .commit();
    }
}
