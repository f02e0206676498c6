package cn.quatevia.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds every request that is on its way, with its callback, from the moment it starts until its
 * answer has been handed on.
 */
public class ProtocolManager {
    private static final ProtocolManager instance = new ProtocolManager();
    private final Map<Protocol, Protocol.CallBack> queue = new LinkedHashMap<Protocol, Protocol.CallBack>();
    private final Map<com.callavo.flyfuring.network.Protocol, com.callavo.flyfuring.network.Protocol.CallBack> older
            = new LinkedHashMap<com.callavo.flyfuring.network.Protocol, com.callavo.flyfuring.network.Protocol.CallBack>();

    public static ProtocolManager getProtocolManager() {
        return instance;
    }

    public synchronized void addToQueue(Protocol protocol, Protocol.CallBack callBack) {
        queue.put(protocol, callBack);
    }

    public synchronized void removeFromQueue(Protocol protocol, Protocol.CallBack callBack) {
        queue.remove(protocol);
    }

    /** The older screens' requests (com.callavo.flyfuring.network.Protocol), held the same way. */
    public synchronized void addToQueue(com.callavo.flyfuring.network.Protocol protocol,
            com.callavo.flyfuring.network.Protocol.CallBack callBack) {
        older.put(protocol, callBack);
    }

    public synchronized void removeFromQueue(com.callavo.flyfuring.network.Protocol protocol,
            com.callavo.flyfuring.network.Protocol.CallBack callBack) {
        older.remove(protocol);
    }
}
