/*
 * Turns the asynchronous callback into a blocking one: the first completion or error counts the
 * single-count latch down, and getResult waits for it.
 */
package cn.symenia.quinticble;

import java.util.concurrent.CountDownLatch;

//同步回调
class QuinticCallbackSync<T> extends QuinticCallback<T> {
    private T cbResult;
    private QuinticException qex;
    private CountDownLatch latch = new CountDownLatch(1);

    public QuinticCallbackSync() {
        super();
    }

    @Override
    public void onComplete(T result) {
        super.onComplete(result);
        this.cbResult = result;
        latch.countDown();
    }

    @Override
    public void onError(QuinticException error) {
        super.onError(error);
        this.qex = error;
        latch.countDown();
    }

    public T getResult() throws QuinticException {
        try {
            // Blocks until onComplete or onError runs; each sets its field before countDown, so
            // the value is visible here.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // The interrupt flag is restored before reporting code 7.
            throw new QuinticException(7, "设备无响应");
        }

        if (qex != null)
            throw qex;

        return this.cbResult;
    }
}
