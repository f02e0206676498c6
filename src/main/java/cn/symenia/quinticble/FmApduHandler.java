/*
 * Adapts a QuinticDevice to the external APDU handler: connect powers the smart card on, handle
 * sends APDUs and disConnect powers it off, all through the device's synchronous API, with
 * failures turned into false or null.
 */
package cn.symenia.quinticble;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;

public class FmApduHandler extends ApduExternalHandler {
    private QuinticDevice quinticDevice;
    private boolean isPoweredOn;

    public FmApduHandler(QuinticDevice quinticDevice) {
        this.quinticDevice = quinticDevice;
    }

    @Override
    public boolean connect() {
        boolean status = true;

        try {
            this.quinticDevice.getDeviceSync().smartCardPowerOn();
            // Set only after power-on succeeds, so a failure leaves the flag unchanged.
            this.isPoweredOn = true;
        } catch (QuinticException e) {
            status = false;
        }

        return status;
    }

    @Override
    public boolean isConnect() {
        // Needs both the card power flag and a live BLE link.
        return isPoweredOn && quinticDevice.isConnected();
    }

    @Override
    public byte[] handle(byte[] apdu) {
        byte[] result = null;

        try {
            result = quinticDevice.getDeviceSync().smartCardTransmission(apdu);
        } catch (QuinticException e) {
            // a failed transmission yields null
        }

        return result;
    }

    @Override
    public void disConnect() {
        try {
            quinticDevice.getDeviceSync().smartCardPowerOff();
            // If power-off throws, the flag stays true.
            this.isPoweredOn = false;
        } catch (QuinticException e) {
            e.printStackTrace();
        }
    }
}
