/*
 * Lazily created singleton that caches one APDU handler per device address. The first device
 * passed for an address stays bound to that handler, and later devices with the same address reuse
 * it rather than getting a new one.
 */
package cn.symenia.quinticble;

import java.util.HashMap;
import java.util.Map;

public class FmApduHandlerFactory {
    private static FmApduHandlerFactory instance;
    private Map<String, FmApduHandler> handlerMap = new HashMap<>();

    private FmApduHandlerFactory() {
    }

    public static FmApduHandlerFactory getInstance() {
        if (instance == null) {
            instance = new FmApduHandlerFactory();
        }
        return instance;
    }

    public FmApduHandler getHandler(QuinticDevice quinticDevice) {
        FmApduHandler handler = handlerMap.get(quinticDevice.getAddress());

        if (handler == null) {
            handler = new FmApduHandler(quinticDevice);
            handlerMap.put(quinticDevice.getAddress(), handler);
        }

        return handler;
    }
}
