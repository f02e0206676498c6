package com.calnenix.headwallet.network;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在进行的请求队列：Protocol在发出前加入，收到回复后移出。
 */
public class ProtocolManager {
	private static ProtocolManager protocolManager;
	private final List<Protocol> queue = new ArrayList<Protocol>();

	public static synchronized ProtocolManager getProtocolManager() {
		if (protocolManager == null) {
			protocolManager = new ProtocolManager();
		}
		return protocolManager;
	}

	public synchronized void addToQueue(Protocol protocol, Protocol.CallBack call) {
		queue.add(protocol);
	}

	public synchronized void removeFromQueue(Protocol protocol, Protocol.CallBack call) {
		queue.remove(protocol);
	}
}
