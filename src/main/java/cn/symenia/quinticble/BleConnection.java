package cn.symenia.quinticble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 与手环的GATT连接：连上后发现服务、打开通知特征的通知，之后才回调onConnected。
 * 写入按包排队（一次只有一个写在途）；通知逐包交给状态回调和request中等待的应答。
 * <p>
 * 帧格式：请求 5A cmd n 数据...，应答 5B cmd n 数据...。一帧超过20字节时分成多包，
 * 每包带自己的头，n是本包之后还有几包，所以单包帧和最后一包的n都是00。
 */
public class BleConnection {
    static final int PACKET_DATA_SIZE = 17;
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /* 连接（含发现服务、打开通知）的超时，超时视为未发现设备 */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /* 等待应答的超时，超时视为连接丢失 */
    private static final int REPLY_TIMEOUT = 10 * 1000;

    private Context context;
    private BluetoothAdapter adapter;
    private UUID serviceUuid;
    private UUID writeUuid;
    private UUID notifyUuid;

    private String address;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BleStateChangeCallback callback;
    private boolean connected;

    private final LinkedList<byte[]> writeQueue = new LinkedList<>();
    private boolean writing;

    private int requestCmd;
    private QuinticCallback<byte[]> requestCallback;
    private ByteArrayOutputStream replyBuffer;

    private Timeout connectTimeout = new Timeout(CONNECT_TIMEOUT, new Timeout.TimerEvent() {
        @Override
        public void onTimeout() {
            BleStateChangeCallback cb;
            synchronized (BleConnection.this) {
                cb = callback;
                closeGatt();
            }
            cb.onError(new BleException(3, "未发现匹配的设备"));
        }
    });

    private Timeout replyTimeout = new Timeout(REPLY_TIMEOUT, new Timeout.TimerEvent() {
        @Override
        public void onTimeout() {
            finishRequest(null, new QuinticException(7, "设备无响应"));
        }
    });

    public BleConnection(Context context, String serviceUuid, String writeUuid, String notifyUuid) throws BleException {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new BleException(1, "蓝牙未开启");
        }
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.writeUuid = UUID.fromString(writeUuid);
        this.notifyUuid = UUID.fromString(notifyUuid);
    }

    public void connectDevice(String address, BleStateChangeCallback callback) throws BleException {
        BluetoothDevice device;
        try {
            device = adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            throw new BleException(3, "未发现匹配的设备");
        }
        synchronized (this) {
            closeGatt();
            this.address = address;
            this.callback = callback;
            connectTimeout.start();
            gatt = device.connectGatt(context, false, gattCallback);
        }
    }

    /**
     * 连上之后换成设备自己的状态回调（用于版本握手之后）
     */
    public synchronized void setStateChangeCallback(BleStateChangeCallback callback) {
        this.callback = callback;
    }

    public String getAddress() {
        return address;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized BluetoothDevice getDevice() {
        return gatt == null ? null : gatt.getDevice();
    }

    /**
     * 主动断开，不回调onDisconnected；等待中的应答以6结束
     */
    public void disconnect() {
        synchronized (this) {
            connectTimeout.cancel();
            closeGatt();
        }
        finishRequest(null, new QuinticException(6, "连接已断开"));
    }

    private void closeGatt() {
        connected = false;
        writeQueue.clear();
        writing = false;
        if (gatt != null) {
            BluetoothGatt old = gatt;
            gatt = null;
            old.disconnect();
            old.close();
        }
    }

    public void writeData(BleWriteData data) throws BleException {
        synchronized (this) {
            if (!connected) {
                throw new BleException(6, "设备未连接");
            }
            writeQueue.add(data.getData());
            if (writing) {
                return;
            }
            writing = true;
        }
        writeNext();
    }

    private void writeNext() {
        byte[] packet;
        BluetoothGatt g;
        synchronized (this) {
            packet = writeQueue.poll();
            if (packet == null || gatt == null) {
                writing = false;
                return;
            }
            g = gatt;
            writeCharacteristic.setValue(packet);
        }
        for (BleDataObserver observer : Observers.getBleDataObservers()) {
            observer.onDataWrite(packet);
        }
        if (!g.writeCharacteristic(writeCharacteristic)) {
            synchronized (this) {
                writeQueue.clear();
                writing = false;
            }
            finishRequest(null, new QuinticException(7, "数据写入失败"));
        }
    }

    /**
     * 发送 5A cmd .. data，把应答（5B cmd 各包数据拼起来）交给callback；callback恰好回调一次。
     */
    public void request(int cmd, byte[] data, QuinticCallback<byte[]> callback) {
        synchronized (this) {
            if (requestCallback != null) {
                callback.onError(new QuinticException(2, "设备忙"));
                return;
            }
            if (!connected) {
                callback.onError(new QuinticException(6, "设备未连接"));
                return;
            }
            requestCmd = cmd;
            requestCallback = callback;
            replyBuffer = new ByteArrayOutputStream();
            replyTimeout.start();
        }
        int packets = Math.max(1, (data.length + PACKET_DATA_SIZE - 1) / PACKET_DATA_SIZE);
        try {
            for (int i = 0; i < packets; i++) {
                int from = i * PACKET_DATA_SIZE;
                int len = Math.min(PACKET_DATA_SIZE, data.length - from);
                byte[] packet = new byte[3 + len];
                packet[0] = 0x5A;
                packet[1] = (byte) cmd;
                packet[2] = (byte) (packets - 1 - i);
                System.arraycopy(data, from, packet, 3, len);
                writeData(new BleWriteData(packet));
            }
        } catch (BleException e) {
            finishRequest(null, new QuinticException(e));
        }
    }

    private void finishRequest(byte[] reply, QuinticException error) {
        QuinticCallback<byte[]> cb;
        synchronized (this) {
            cb = requestCallback;
            requestCallback = null;
            replyTimeout.cancel();
        }
        if (cb == null) {
            return;
        }
        if (error != null) {
            cb.onError(error);
        } else {
            cb.onComplete(reply);
        }
    }

    private void onPacket(byte[] packet) {
        boolean last = false;
        synchronized (this) {
            if (requestCallback != null && packet.length >= 3 && packet[0] == 0x5B
                    && (packet[1] & 0xFF) == requestCmd) {
                replyBuffer.write(packet, 3, packet.length - 3);
                last = packet[2] == 0;
            }
        }
        if (last) {
            finishRequest(replyBuffer.toByteArray(), null);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (BleConnection.this) {
                if (g != gatt) {
                    return;
                }
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                BleStateChangeCallback cb;
                synchronized (BleConnection.this) {
                    cb = callback;
                    connectTimeout.cancel();
                    closeGatt();
                }
                finishRequest(null, new QuinticException(7, "设备连接丢失"));
                cb.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(serviceUuid);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(notifyUuid);
            writeCharacteristic = service == null ? null : service.getCharacteristic(writeUuid);
            if (notify == null || writeCharacteristic == null || !g.setCharacteristicNotification(notify, true)) {
                // 不是手环（没有对应服务），等连接超时按未发现设备处理
                return;
            }
            BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
            if (cccd == null) {
                onNotifyEnabled(g);
            } else {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(cccd);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && CCCD_UUID.equals(descriptor.getUuid())) {
                onNotifyEnabled(g);
            }
        }

        private void onNotifyEnabled(BluetoothGatt g) {
            BleStateChangeCallback cb;
            synchronized (BleConnection.this) {
                if (g != gatt) {
                    return;
                }
                connectTimeout.cancel();
                connected = true;
                cb = callback;
            }
            cb.onConnected(g.getDevice());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                synchronized (BleConnection.this) {
                    writeQueue.clear();
                }
                finishRequest(null, new QuinticException(7, "数据写入失败"));
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (!notifyUuid.equals(characteristic.getUuid())) {
                return;
            }
            byte[] packet = characteristic.getValue();
            for (BleDataObserver observer : Observers.getBleDataObservers()) {
                observer.onDataNotify(packet);
            }
            onPacket(packet);
            BleStateChangeCallback cb = callback;
            if (cb != null) {
                cb.onNotify(packet);
            }
        }
    };
}
