package cn.symenia.quinticble;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 一次性定时器：start后ms毫秒触发onTimeout，restart重新计时，cancel取消。
 */
public class Timeout {
    public interface TimerEvent {
        void onTimeout();
    }

    private static Timer timer = new Timer("quintic-timeout", true);
    private long ms;
    private TimerEvent event;
    private boolean once;
    private boolean fired;
    private TimerTask task;

    public Timeout(long ms, TimerEvent event) {
        this(ms, event, false);
    }

    /**
     * @param once 为true时只触发一次，触发后start/restart不再生效
     */
    public Timeout(long ms, TimerEvent event, boolean once) {
        this.ms = ms;
        this.event = event;
        this.once = once;
    }

    public synchronized void start() {
        cancel();
        if (once && fired) {
            return;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                synchronized (Timeout.this) {
                    if (task != this) {
                        return;
                    }
                    task = null;
                    fired = true;
                }
                event.onTimeout();
            }
        };
        timer.schedule(task, ms);
    }

    public void restart() {
        start();
    }

    public synchronized void restart(long ms) {
        this.ms = ms;
        start();
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
