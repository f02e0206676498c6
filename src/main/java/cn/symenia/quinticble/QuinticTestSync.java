/*
 * Turns the callback-based QuinticTest calls into blocking calls that return a value or throw.
 * Each public method builds a fresh LCallback, hands it to the matching QuinticTest method, then
 * parks the calling thread in getResult until onComplete or onError counts down that callback's
 * latch. The wait has no timeout, so each method blocks until a callback arrives or the thread is
 * interrupted. An error delivered through onError comes back out as the same QuinticException
 * instance, and void commands wait only so that such errors surface.
 */
package cn.symenia.quinticble;

import java.math.BigDecimal;
import java.util.concurrent.CountDownLatch;

public class QuinticTestSync {
    /**
     * Asynchronous implementation that every method here delegates to; no state is kept between
     * calls, since each call gets its own callback and latch.
     */
    private QuinticTest quinticTest;

    public QuinticTestSync(QuinticTest quinticTest) {
        this.quinticTest = quinticTest;
    }

    /**
     * The Void callback yields null; getResult is called only to block until the device answers
     * and to rethrow a reported error. setChipZoneCode works the same way.
     */
    public void setProductSerial(byte[] productId) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        quinticTest.setProductSerial(productId, cb);
        cb.getResult();
    }

    public byte[] getProductSerial() throws QuinticException {
        LCallback<byte[]> cb = new LCallback<>();
        quinticTest.getProductSerial(cb);
        return cb.getResult();
    }

    public Integer getHardwareVersion() throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        quinticTest.getHardwareVersion(cb);
        return cb.getResult();
    }

    public FirmwareInfo getFirmwareInfo() throws QuinticException {
        LCallback<FirmwareInfo> cb = new LCallback<>();
        quinticTest.getFirmwareInfo(cb);
        return cb.getResult();
    }

    public BigDecimal getBuspassBalance() throws QuinticException {
        LCallback<BigDecimal> cb = new LCallback<>();
        quinticTest.getBuspassBalance(cb);
        return cb.getResult();
    }

    public Boolean keyTest() throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        quinticTest.keyTest(cb);
        return cb.getResult();
    }

    public Boolean oledTest() throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        quinticTest.oledTest(cb);
        return cb.getResult();
    }

    public Boolean motorTest() throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        quinticTest.motorTest(cb);
        return cb.getResult();
    }

    public Boolean fontTest() throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        quinticTest.fontTest(cb);
        return cb.getResult();
    }

    public Boolean nfcTest() throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        quinticTest.nfcTest(cb);
        return cb.getResult();
    }

    public GSensor gSensorTest() throws QuinticException {
        LCallback<GSensor> cb = new LCallback<>();
        quinticTest.gSensorTest(cb);
        return cb.getResult();
    }

    public Float getVoltage() throws QuinticException {
        LCallback<Float> cb = new LCallback<>();
        quinticTest.getVoltage(cb);
        return cb.getResult();
    }

    public Boolean rechargeTest() throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        quinticTest.rechargeTest(cb);
        return cb.getResult();
    }

    public Integer getBatteryPercentage() throws QuinticException {
        LCallback<Integer> cb = new LCallback<>();
        quinticTest.getBatteryPercentage(cb);
        return cb.getResult();
    }

    public AutoTestResult autoTest() throws QuinticException {
        LCallback<AutoTestResult> cb = new LCallback<>();
        quinticTest.autoTest(cb);
        return cb.getResult();
    }

    public Boolean factoryReset() throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        quinticTest.factoryReset(cb);
        return cb.getResult();
    }

    public Boolean clearData() throws QuinticException {
        LCallback<Boolean> cb = new LCallback<>();
        quinticTest.clearData(cb);
        return cb.getResult();
    }

    public void setChipZoneCode(ChipZoneCode chipZoneCode) throws QuinticException {
        LCallback<Void> cb = new LCallback<>();
        quinticTest.setChipZoneCode(chipZoneCode, cb);
        cb.getResult();
    }

    public String getResetLog() throws QuinticException {
        LCallback<String> cb = new LCallback<>();
        quinticTest.getResetLog(cb);
        return cb.getResult();
    }

    /**
     * One-shot bridge between a callback and a waiting thread. The latch starts at one, so the
     * first of onComplete or onError releases the waiter; a later callback still overwrites its
     * field, but countDown on a zero latch does nothing. Being an inner class, each instance also
     * holds a reference to the enclosing QuinticTestSync.
     */
    class LCallback<T> extends QuinticCallback<T> {
        private T cbResult;
        private QuinticException qex;
        private CountDownLatch latch;

        public LCallback() {
            latch = new CountDownLatch(1);
        }

        @Override
        public void onComplete(T result) {
            super.onComplete(result);
            cbResult = result;
            // The result is stored before counting down because actions before countDown
            // happen-before a return from await, so getResult is guaranteed to read the stored
            // value.
            latch.countDown();
        }

        @Override
        public void onError(QuinticException ex) {
            super.onError(ex);
            qex = ex;
            latch.countDown();
        }

        /**
         * Blocks until a callback arrives. The error is checked first, so if both onError and
         * onComplete have fired, the exception wins; for Void callbacks a normal return is null.
         */
        public T getResult() throws QuinticException {
            try {
                // An interrupt ends the wait early. The result fields may then still be unset, so
                // the interrupt flag is restored and an exception is thrown.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new QuinticException(7, "设备无响应");
            }

            if (qex != null) {
                throw qex;
            }
            return cbResult;
        }
    }
}
