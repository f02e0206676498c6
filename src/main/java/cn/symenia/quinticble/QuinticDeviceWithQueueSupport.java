/*
 * Routes calls to another QuinticDevice through a named lock so that device operations run one
 * after another, and starts a reconnect when no operation has run for a while. Each asynchronous
 * method starts a new thread that blocks in aquire on the shared lock from LockUtil, cancels the
 * idle timer, and hands the call to the wrapped device together with a QCallback. That QCallback
 * releases the lock and restarts the idle timer when the device reports completion or an error,
 * then passes the outcome to the caller's callback, so the lock is held from the start of an
 * operation until its callback fires. The idle timer calls reconnect, which goes through the same
 * queue, and the isTimeoutBusy flag stops the timer from being restarted while that reconnect is
 * pending. A few plain getters skip the lock and read the wrapped device directly.
 */
package cn.symenia.quinticble;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

class QuinticDeviceWithQueueSupport implements QuinticDevice {
    /**
     * Wrapped device that every method delegates to; set once in the constructor and never
     * replaced.
     */
    private QuinticDevice device;

    /**
     * Lock name passed to LockUtil by aquire, by QCallback and by disconnect; it is a static
     * constant, so every wrapper instance passes the same name.
     */
    private static final String LOCK_QUINTICDEVICE_QUEUE = "QuiticDevice_Queue";

    private static final String LOCK_AUTORECONNECT = "AutoReonnect";
    private QuinticDeviceSync deviceSync;
    /**
     * Built lazily by getQuinticTest; stays null unless the wrapped device is a QuinticDevice03
     * and construction succeeds.
     */
    private QuinticTest deviceTest;

    /**
     * Idle timer: cancelled in aquire, restarted by QCallback and by the reconnect callback in the
     * constructor; its event starts a reconnect.
     */
    private Timeout autoReconnectTimeout;
    /**
     * True from the moment the timer fires until the reconnect it started completes or fails;
     * while it is true, QCallback leaves restarting the timer to the reconnect callback.
     */
    private boolean isTimeoutBusy;

    /**
     * The timer is created and started here, before any operation is queued, so even a wrapper
     * that is never used still gets a reconnect attempt when the timer expires.
     */
    public QuinticDeviceWithQueueSupport(QuinticDevice device) {
        this.device = device;

        // Reconnects after 5 seconds without any queued operation
        autoReconnectTimeout = new Timeout(5000, new Timeout.TimerEvent() {
            @Override
            public void onTimeout() {
                // Set before calling reconnect so that the QCallback wrapping this reconnect does
                // not restart the timer; the anonymous callback below does that itself after
                // clearing the flag.
                isTimeoutBusy = true;
                // Goes through the public reconnect, so it waits for the queue like any other
                // operation and cancels this same timer again inside aquire.
                reconnect(new QuinticCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        super.onComplete(result);
                        isTimeoutBusy = false;
                        autoReconnectTimeout.restart();
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        super.onError(ex);
                        isTimeoutBusy = false;
                        // The timer is restarted on failure as well as success, so a failed
                        // reconnect is followed by another idle period and then another attempt.
                        autoReconnectTimeout.restart();
                    }
                });
            }
        });

        // Started last, once autoReconnectTimeout has been assigned, because the event's callbacks
        // call restart on that field.
        autoReconnectTimeout.start();
    }

    /**
     * Not queued: reads the wrapped device directly and can run while another operation holds the
     * lock.
     */
    public String getAddress() {
            return device.getAddress();
    }

    @Override
    public void reconnect(final QuinticCallback<Void> callback) {
        // Pattern shared by the asynchronous methods below: one new thread per call, so the caller
        // returns at once while the thread waits in aquire until the queue is free.
        new Thread(new Runnable() {
            public void run() {
                aquire();
                // Wrapping the caller's callback in QCallback is what frees the queue afterwards;
                // handing the raw callback to the device would leave the lock held after the
                // operation ends.
                device.reconnect(new QCallback<>(callback));
            }
        }).start();
    }

    public void getFirmwareVersion(final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getFirmwareVersion(new QCallback<>(callback));
            }
        }).start();

    }

    @Override
    public void setTimeAndObjective(final Date date, final int objectiveSteps, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                aquire();
                device.setTimeAndObjective(date, objectiveSteps, new QCallback<>(callback));
            }
        }).start();
    }

    public void getSerial(final QuinticCallback<String> callback) {
        new Thread(new Runnable() {
            // Example: if getSerial is called while getBatteryPercentage is in flight, this thread
            // waits in aquire; when the battery QCallback releases the lock, this thread proceeds,
            // cancels the timer and queries the device, and its own QCallback restarts the timer
            // when the serial arrives.
            public void run() {
                aquire();
                device.getSerial(new QCallback<>(callback));
            }
        }).start();
    }

    public void getProtocol(final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getProtocol(new QCallback<>(callback));
            }
        }).start();

    }

    public void getWalkingData(final Date day, final QuinticCallback<Walking> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getWalkingData(day, new QCallback<>(callback));
            }
        }).start();
    }

    public void setIntervalTime(final int remindTime, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setIntervalTime(remindTime, new QCallback<>(callback));
            }
        }).start();
    }

    public void getIntervalTime(final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getIntervalTime(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getWalkingModelData(final Date day, final QuinticCallback<WalkingModel> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getWalkingModelData(day, new QCallback<>(callback));
            }
        }).start();

    }

    @Override
    public void getSleepingData(final Date day, final QuinticCallback<List<Sleeping>> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getSleepingData(day, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void flashFirmware(final byte[] firmware, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                // Progress reports from the device pass through QCallback.onProgress, which does
                // not release the lock, so the queue stays held for the whole flash until
                // completion or error.
                device.flashFirmware(firmware, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void flashLed(final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.flashLed(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getBalance(final int cardType, final QuinticCallback<BigDecimal> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getBalance(cardType, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getTradingRecords(final QuinticCallback<List<TradingRecord>> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getTradingRecords(new QCallback<>(callback));
            }
        }).start();
    }

    /**
     * The varargs a are passed unchanged to the wrapped device's smartCardPowerOn overload on the
     * worker thread.
     */
    public void smartCardPowerOn(final QuinticCallback<byte[]> callback, final int... a) {

        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.smartCardPowerOn(new QCallback(callback),a);
            }
        }).start();

    }

    /**
     * Overload without extra arguments; it is queued in the same way as the varargs form.
     */
    public void smartCardPowerOn(final QuinticCallback<Void> callback) {

        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.smartCardPowerOn(new QCallback(callback));
            }
        }).start();

    }

    @Override
    public void smartCardPowerOff(final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.smartCardPowerOff(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void smartCardTransmission(final byte[] data, final QuinticCallback<byte[]> callback) {

        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.smartCardTransmission(data, new QCallback<>(callback));
            }
        }).start();

    }

    @Override
    public void getCardNo(final int cardType, final QuinticCallback<String> callback) {

        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getCardNo(cardType, new QCallback<>(callback));
            }
        }).start();

    }

    /**
     * Not queued, so it reports the wrapped device's state even while an operation holds the lock.
     */
    @Override
    public boolean isConnected() {
        return device.isConnected();
    }

    /**
     * Created on the first call and reused afterwards; it receives this wrapper rather than the
     * wrapped device, so any device calls it makes go through the queued methods.
     */
    @Override
    public QuinticDeviceSync getDeviceSync() {
        if (deviceSync == null) {
            deviceSync = new QuinticDeviceSync(this);
        }
        return deviceSync;
    }

    /**
     * Unlike the other operations, this one is not moved to a new thread: aquire runs on the
     * calling thread, so the caller blocks until the queue is free.
     */
    @Override
    public boolean boolSupportCity(int cardType, QuinticCallback<Boolean> callback) {
        aquire();
        // The boolean comes straight from the wrapped device, while the lock stays held until the
        // device invokes the callback and QCallback releases it.
        boolean ret = device.boolSupportCity(cardType, new QCallback<>(callback));
        return ret;
    }

    /**
     * Not queued; returned straight from the wrapped device.
     */
    @Override
    public int getGeneration() {
        return device.getGeneration();
    }

    /**
     * Not queued; returned straight from the wrapped device.
     */
    @Override
    public String getName() {
        return device.getName();
    }

    @Override
    public void getBatteryPercentage(final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getBatteryPercentage(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void singleRemind(final int remindType, final String content, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.singleRemind(remindType, content, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void closeSingleRemind(final int remindType, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.closeSingleRemind(remindType, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setSedentaryReminder(final SedentaryReminder sedentaryReminder, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setSedentaryReminder(sedentaryReminder, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void sharesRemind(final SharesInfo sharesInfo, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.sharesRemind(sharesInfo, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setTurnWrist(final TurnWristInfo turnWristInfo, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setTurnWrist(turnWristInfo, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void selectTurnWrist(final QuinticCallback<TurnWristInfo> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.selectTurnWrist(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setMomentReminder(final Boolean boolOpen, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setMomentReminder(boolOpen, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void selectMomentReminder(final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.selectMomentReminder(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getFirmwareInfo(final QuinticCallback<FirmwareInfo> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getFirmwareInfo(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getSedentaryReminder(final QuinticCallback<SedentaryReminder> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getSedentaryReminder(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setAlarmClock(final AlarmClock alarmClock, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setAlarmClock(alarmClock, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setAlarmContentClock(final AlarmClock alarmClock, final QuinticCallback<Void> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setAlarmContentClock(alarmClock, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getAlarmClock(final int clockId, final QuinticCallback<AlarmClock> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getAlarmClock(clockId, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getAlarmContentClock(final int clockId, final QuinticCallback<AlarmClock> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getAlarmContentClock(clockId, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void clearData(final QuinticCallback<Boolean> callback, final int contentType, final int boolBack) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.clearData(new QCallback<>(callback), contentType, boolBack);
            }
        }).start();
    }

    @Override
    public void setAntiLost(final boolean boolOpen, final int remindTime, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setAntiLost(boolOpen, remindTime, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setAncsStatus(final boolean boolOpen, final int[] typeArrary, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setAncsStatus(boolOpen, typeArrary, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setVibratingMotorParams(final boolean boolOpen, final int remindTime, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setVibratingMotorParams(boolOpen, remindTime, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setVibratingModel(final boolean boolOpen, final int model, final int remindTime, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setVibratingModel(boolOpen, model, remindTime, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void setVibratingEventsModel(final List<VibratingModel> vibratingModels, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setVibratingEventsModel(vibratingModels, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getVibratingEventsModel(final List<VibratingModel> vibratingModels, final QuinticCallback<List<VibratingModel>> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getVibratingEventsModel(vibratingModels, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void catchKeyNumber(final Integer cardType, final QuinticCallback<String> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.catchKeyNumber(cardType, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getChipZoneCode(final QuinticCallback<ChipZoneCode> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getChipZoneCode(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getCardZoneCode(final QuinticCallback<CardZoneCode> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getCardZoneCode(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getAntiLostSetting(final QuinticCallback<AntiLostSetting> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getAntiLostSetting(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getAncsSetting(final QuinticCallback<AncsSetting> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getAncsSetting(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getPSN(final QuinticCallback<String> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getPSN(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public QuinticTest getQuinticTest() {
        // Only a QuinticDevice03 exposes the connection that DefaultQuinticTest is built from; for
        // any other wrapped device this method returns null on every call.
        if (deviceTest == null && device instanceof QuinticDevice03) {
            try {
                deviceTest = new DefaultQuinticTest(device.getAddress(), ((QuinticDevice03)device).getConnection());
            } catch (BleException e) {
                // On BleException the stack trace is printed and deviceTest stays null, so the
                // next call tries to build it again.
                e.printStackTrace();
            }
        }
        return deviceTest;
    }

    @Override
    public void setEventNotice(final EventNotice eventNotice, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.setEventNotice(eventNotice, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getEventNotice(final QuinticCallback<EventNotice> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.getEventNotice(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void boolOkCardBJ(final QuinticCallback<String> callback) {
        new Thread(new Runnable() {
            public void run() {
                aquire();
                device.boolOkCardBJ(new QCallback<>(callback));
            }
        }).start();
    }

    /**
     * Acquires on the calling thread, so the caller waits for any running operation's callback
     * before the disconnect happens.
     */
    @Override
    public void disconnect() {
        aquire();
        // Runs synchronously with no callback, so the lock has to be released explicitly on the
        // next line instead of by QCallback.
        device.disconnect();
        // The timer cancelled in aquire is not restarted here, so after disconnect no idle
        // reconnect is scheduled until a later operation's QCallback restarts it.
        LockUtil.getInstance().releaseLock(LOCK_QUINTICDEVICE_QUEUE);
    }

    @Override
    public void saveUserDefineInfo(final UserDefineInfo userDefineInfo, final QuinticCallback<Integer> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                aquire();
                device.saveUserDefineInfo(userDefineInfo, new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getUserDefineInfo(final QuinticCallback<UserDefineInfo> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                aquire();
                device.getUserDefineInfo(new QCallback<>(callback));
            }
        }).start();
    }

    @Override
    public void getAppSyncInfo(final QuinticCallback<AppSyncInfo> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                aquire();
                device.getAppSyncInfo(new QCallback<>(callback));
            }
        }).start();
    }

    // Serializes device operations and pauses the auto-reconnect timer while one runs
    private void aquire() {
        // Each successful acquire here must be matched by one release, done by QCallback for
        // callback-based operations and by disconnect for itself; a device that never calls
        // onComplete or onError leaves the queue held.
        LockUtil.getInstance().aquireLock(LOCK_QUINTICDEVICE_QUEUE);
        // Cancelling after the lock is granted keeps the idle timer from running while this
        // operation owns the queue.
        autoReconnectTimeout.cancel();
    }

    /**
     * Wraps the caller's callback so the shared queue is released and the timer restarted before
     * the outcome is handed on; the QuinticCallback base method runs first in each override.
     */
    class QCallback<T> extends QuinticCallback<T> {
        /**
         * Caller's callback; receives each completion, progress report and error after the wrapper
         * has done its own work.
         */
        private QuinticCallback<T> cb;

        public QCallback(QuinticCallback<T> cb) {
            this.cb = cb;
        }

        @Override
        public void onComplete(T result) {
            super.onComplete(result);
            // Releasing before forwarding means the caller's callback runs with the queue already
            // free, so an operation started from inside it does not wait on the one that just
            // finished.
            LockUtil.getInstance().releaseLock(LOCK_QUINTICDEVICE_QUEUE);
            // Skipped while an idle reconnect is pending; that reconnect's own callback clears
            // isTimeoutBusy and restarts the timer once it has finished.
            if (!isTimeoutBusy) {
                autoReconnectTimeout.restart();
            }
            cb.onComplete(result);
        }

        /**
         * Progress does not end the operation, so the lock stays held and the timer stays
         * cancelled.
         */
        public void onProgress(int progress) {
            super.onProgress(progress);
            cb.onProgress(progress);
        }

        public void onError(QuinticException ex) {
            super.onError(ex);
            // The error path frees the queue just as onComplete does, so one failed operation does
            // not stall the calls waiting behind it.
            LockUtil.getInstance().releaseLock(LOCK_QUINTICDEVICE_QUEUE);
            // Same rule as onComplete: while an idle reconnect is pending, restarting is left to
            // the reconnect's own callback.
            if (!isTimeoutBusy) {
                autoReconnectTimeout.restart();
            }
            cb.onError(ex);
        }
    }

}
