// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik, not served by any registry reached here):
// the client that reads a transit card application on the card behind an ApduExternalHandler.
// The card OS's command sequences for those reads are the vendor's and not known here, so no
// command is sent and every read fails with an IllegalStateException (the callers report a failed
// card read); no value is ever made up.
package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;

public class NfcosClientManager {

    /** @param handler the link to the card (the bracelet's APDU channel) */
    public NfcosClientManager(ApduExternalHandler handler) {
    }

    /** Balance in fen. */
    public Integer getBalance(EnumCardAppType type) {
        throw unavailable("balance", type);
    }

    /** The card number printed on the card. */
    public String getFaceID(EnumCardAppType type) {
        throw unavailable("face id", type);
    }

    public EnumCardAppStatus getCardAppState(EnumCardAppType type) {
        throw unavailable("application state", type);
    }

    private static IllegalStateException unavailable(String what, EnumCardAppType type) {
        return new IllegalStateException("card OS not available: cannot read the " + what + " of " + type);
    }
}
