package cn.symenia.quinticble;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 按名字取的二元锁。锁常在别的线程释放，所以用信号量而不是ReentrantLock；多次释放也只留一个许可。
 */
public class LockUtil {
    private static LockUtil instance = new LockUtil();
    private Map<String, Semaphore> locks = new HashMap<>();

    public static LockUtil getInstance() {
        return instance;
    }

    private synchronized Semaphore get(String name) {
        Semaphore semaphore = locks.get(name);
        if (semaphore == null) {
            semaphore = new Semaphore(1);
            locks.put(name, semaphore);
        }
        return semaphore;
    }

    public void aquireLock(String name) {
        get(name).acquireUninterruptibly();
    }

    public void releaseLock(String name) {
        Semaphore semaphore = get(name);
        synchronized (semaphore) {
            if (semaphore.availablePermits() == 0) {
                semaphore.release();
            }
        }
    }
}
