/*
 * Base asynchronous callback: completion reports progress 100 and an error reports 0 through the
 * overridable onProgress.
 */
package cn.symenia.quinticble;

public abstract class QuinticCallback<T> {
    private String message;

    public String getMessage() {
        return message;
    }

    public void onProgress(int progress) {

    }

    public void onComplete(T result) {
        this.onProgress(100);
    }

    public void onError(QuinticException error) {
        this.onProgress(0);
    }

}
