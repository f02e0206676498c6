/*
 * Holds at most one BLE data observer, because registering clears the list first and so replaces
 * any earlier observer.
 */
package cn.symenia.quinticble;

import java.util.ArrayList;
import java.util.List;

public class Observers {
    private static List<BleDataObserver> bleDataObservers = new ArrayList<>();

    public static void registerBleDataObserver(BleDataObserver observer) {
        bleDataObservers.clear();
        Observers.bleDataObservers.add(observer);
    }

    /**
     * Returns the live list itself.
     */
    static List<BleDataObserver> getBleDataObservers() {
        return Observers.bleDataObservers;
    }
}
