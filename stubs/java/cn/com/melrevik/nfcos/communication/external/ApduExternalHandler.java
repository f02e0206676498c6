// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik, not served by any registry reached here):
// the way the card OS reaches a card that sits outside the phone (here, in the bracelet). The app
// supplies the link (connect, isConnect, handle, disConnect); transceive() is how one APDU is
// exchanged over it.
package cn.com.melrevik.nfcos.communication.external;

public abstract class ApduExternalHandler {

    public abstract boolean connect();

    public abstract boolean isConnect();

    /** Sends one command APDU to the card and returns its response APDU, or null when none came. */
    public abstract byte[] handle(byte[] command);

    public abstract void disConnect();

    public byte[] transceive(byte[] command) {
        return handle(command);
    }
}
