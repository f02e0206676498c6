/*
 * Turns the callback-based QuinticDevice API into blocking calls. Each method makes a fresh
 * LCallback, starts the matching request on the wrapped device, then waits in getResult until
 * onComplete or onError arrives, returning the result or throwing the reported QuinticException.
 * Methods with no value still call getResult, so they block and surface errors. Calls made from
 * one thread therefore run strictly one after another.
 */
package cn.symenia.quinticble;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class QuinticDeviceSync {
    /**
     * Every call is forwarded to this device; the class keeps no other state.
     */
    private QuinticDevice device;

    public QuinticDeviceSync(QuinticDevice device) {
        this.device = device;
    }

    /**
     * Read from the device directly, without waiting on a callback.
     */
    public String getAddress() {
        return device.getAddress();
    }

    /**
     * Returns Integer, so a null reported by the device is passed through unchanged.
     */
    public Integer getIntervalTime() throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.getIntervalTime(cb);
        return cb.getResult();
    }

    /**
     * Waits for completion only to learn whether it failed; the Void result is discarded.
     */
    public void setIntervalTime(int remindTime) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.setIntervalTime(remindTime, cb);
        cb.getResult();
    }

    public WalkingModel getWalkingModelData(Date day) throws QuinticException {
        LCallback<WalkingModel> cb = new LCallback<>();
        device.getWalkingModelData(day, cb);
        return cb.getResult();
    }

    /**
     * Forwards to boolSupportCity; the Boolean is unboxed on return, so a null result would throw
     * NullPointerException.
     */
    public boolean getSupportCityCard(int cardType) throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        device.boolSupportCity(cardType, cb);
        return cb.getResult();
    }

    /**
     * Same unboxing as getSupportCityCard: the Integer result becomes an int on return.
     */
    public int getFirmwareVersion() throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.getFirmwareVersion(cb);
        return cb.getResult();
    }

    public int getProtocol() throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.getProtocol(cb);
        return cb.getResult();
    }

    public Integer setTurnWrist(TurnWristInfo turnWristInfo) throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.setTurnWrist(turnWristInfo, cb);
        return cb.getResult();
    }

    public TurnWristInfo selectTurnWrist() throws QuinticException {
        LCallback<TurnWristInfo> cb = new LCallback<>();
        device.selectTurnWrist(cb);
        return cb.getResult();
    }

    public Integer setMomentReminder(Boolean boolOpen) throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.setMomentReminder(boolOpen, cb);
        return cb.getResult();
    }

    public Integer selectMomentReminder() throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.selectMomentReminder(cb);
        return cb.getResult();
    }

    /**
     * Unlike the other methods, it does not call getResult, so it returns as soon as the request
     * is issued and neither waits for nor reports its outcome.
     */
    public void sharesRemind(SharesInfo sharesInfo) {
        LCallback<Void> cb = new LCallback<>();
        device.sharesRemind(sharesInfo, cb);
    }

    public String getSerial() throws QuinticException {
        LCallback<String> cb = new LCallback<>();
        device.getSerial(cb);
        return cb.getResult();
    }

    public void setTimeAndObjective(Date date, int objectiveSteps) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.setTimeAndObjective(date, objectiveSteps, cb);
        cb.getResult();
    }

    public Walking getWalkingData(Date day) throws QuinticException {
        LCallback<Walking> cb = new LCallback<>();
        device.getWalkingData(day, cb);
        return cb.getResult();
    }

    public List<Sleeping> getSleepingData(Date day) throws QuinticException {
        LCallback<List<Sleeping>> cb = new LCallback<>();
        device.getSleepingData(day, cb);
        return cb.getResult();
    }

    /**
     * Blocks for the whole firmware transfer, since getResult returns only once the device reports
     * completion or failure.
     */
    public void flashFirmware(byte[] firmware) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.flashFirmware(firmware, cb);
        cb.getResult();
    }

    public void flashLed() throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.flashLed(cb);
        cb.getResult();
    }

    public BigDecimal getBalance(int cardType) throws QuinticException {
        LCallback<BigDecimal> cb = new LCallback<>();
        device.getBalance(cardType, cb);
        return cb.getResult();
    }

    public List<TradingRecord> getTradingRecords() throws QuinticException {
        LCallback<List<TradingRecord>> cb = new LCallback<>();
        device.getTradingRecords(cb);
        return cb.getResult();
    }

    public String getCardNo(int cardType) throws QuinticException {
        LCallback<String> cb = new LCallback<>();
        device.getCardNo(cardType, cb);
        return cb.getResult();
    }

    /**
     * A call with no arguments resolves to this overload rather than the varargs one, because Java
     * prefers an exact match over varargs; this one returns nothing.
     */
    public void smartCardPowerOn() throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.smartCardPowerOn(cb);
        cb.getResult();
    }

    /**
     * Passes the varargs array through to the device and returns the bytes it reports; reached
     * only with at least one int argument or an explicit int array.
     */
    public byte[] smartCardPowerOn(int...a) throws QuinticException {
        LCallback<byte[]> cb = new LCallback<>();
        device.smartCardPowerOn(cb, a);
        return cb.getResult();
    }

    public void smartCardPowerOff() throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.smartCardPowerOff(cb);
        cb.getResult();
    }

    /**
     * Sends the bytes to the card and blocks until the device reports the reply bytes or an error.
     */
    public byte[] smartCardTransmission(byte[] data) throws QuinticException {
        LCallback<byte[]> cb = new LCallback<>();
        device.smartCardTransmission(data, cb);
        return cb.getResult();
    }

    public ChipZoneCode getChipZoneCode() throws QuinticException {
        LCallback<ChipZoneCode> cb = new LCallback<>();
        device.getChipZoneCode(cb);
        return cb.getResult();
    }

    public CardZoneCode getCardZoneCode() throws QuinticException {
        LCallback<CardZoneCode> cb = new LCallback<>();
        device.getCardZoneCode(cb);
        return cb.getResult();
    }

    public AntiLostSetting getAntiLostSetting() throws QuinticException {
        LCallback<AntiLostSetting> cb = new LCallback<>();
        device.getAntiLostSetting(cb);
        return cb.getResult();
    }

    public AncsSetting getAncsSetting() throws QuinticException {
        LCallback<AncsSetting> cb = new LCallback<>();
        device.getAncsSetting(cb);
        return cb.getResult();
    }

    public String getPSN() throws QuinticException {
        LCallback<String> cb = new LCallback<>();
        device.getPSN(cb);
        return cb.getResult();
    }

    /**
     * Answered by the device directly, without a callback.
     */
    public boolean isConnected() {
        return device.isConnected();
    }

    public AlarmClock getAlarmClock(int clockId) throws QuinticException {
        LCallback<AlarmClock> cb = new LCallback<>();
        device.getAlarmClock(clockId, cb);
        return cb.getResult();
    }

    public AlarmClock getAlarmContentClock(int clockId) throws QuinticException {
        LCallback<AlarmClock> cb = new LCallback<>();
        device.getAlarmContentClock(clockId, cb);
        return cb.getResult();
    }

    public void setAlarmContentClock(AlarmClock alarmClock) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.setAlarmContentClock(alarmClock, cb);
        cb.getResult();
    }

    public SedentaryReminder getSedentaryReminder() throws QuinticException {
        LCallback<SedentaryReminder> cb = new LCallback<>();
        device.getSedentaryReminder(cb);
        return cb.getResult();
    }

    public void setSedentaryReminder(SedentaryReminder reminder) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.setSedentaryReminder(reminder, cb);
        cb.getResult();
    }

    public Integer setEventNotice(EventNotice eventNotice) throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.setEventNotice(eventNotice, cb);
        return cb.getResult();
    }

    public EventNotice getEventNotice() throws QuinticException {
        LCallback<EventNotice> cb = new LCallback<>();
        device.getEventNotice(cb);
        return cb.getResult();
    }

    public Integer saveUserDefineInfo(UserDefineInfo userDefineInfo) throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.saveUserDefineInfo(userDefineInfo, cb);
        return cb.getResult();
    }

    public UserDefineInfo getUserDefineInfo() throws QuinticException {
        LCallback<UserDefineInfo> cb = new LCallback<>();
        device.getUserDefineInfo(cb);
        return cb.getResult();
    }

    public AppSyncInfo getAppSyncInfo() throws QuinticException {
        LCallback<AppSyncInfo> cb = new LCallback<>();
        device.getAppSyncInfo(cb);
        return cb.getResult();
    }

    /**
     * The Integer result is unboxed on return, as in getFirmwareVersion.
     */
    public int getBatteryPercentage() throws  QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        device.getBatteryPercentage(cb);
        return cb.getResult();
    }

    public void singleRemind(int remindType, String remindMessage) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.singleRemind(remindType, remindMessage, cb);
        cb.getResult();
    }

    public void closeSingleRemind(int remindType) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        device.closeSingleRemind(remindType, cb);
        cb.getResult();
    }

    public FirmwareInfo getFirmwareInfo() throws QuinticException {
        LCallback<FirmwareInfo> cb = new LCallback<>();
        device.getFirmwareInfo(cb);
        return cb.getResult();
    }

    /**
     * One-shot bridge from callback to caller: the latch starts at 1 and is counted down by
     * whichever of onComplete or onError runs first. Each field is written before countDown and
     * read after await, and the latch makes those writes visible to the waiting thread. A second
     * callback still overwrites its field, but the waiter may already have returned.
     */
    class LCallback<T> extends QuinticCallback<T> {
        private CountDownLatch latch = new CountDownLatch(1);
        private T cbResult;
        private QuinticException qex;

        public LCallback() {}

        @Override
        public void onComplete(T result) {
            super.onComplete(result);
            cbResult = result;
            latch.countDown();
        }

        @Override
        public void onError(QuinticException ex) {
            super.onError(ex);
            // If both callbacks run, qex set here makes getResult throw even when a result was
            // also stored.
            qex = ex;
            latch.countDown();
        }

        /**
         * If the waiting thread is interrupted, it stops waiting, keeps its interrupt flag and
         * throws a QuinticException.
         */
        public T getResult() throws QuinticException {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new QuinticException(7, "设备无响应");
            }
            // An error takes precedence over a result; a completed call with a null result returns
            // null.
            if (qex != null) {
                throw qex;
            } else {
                return cbResult;
            }
        }
    }
}
