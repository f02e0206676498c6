// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik, not served by any registry reached here):
// the client that reads a transit card application on the card behind an ApduExternalHandler.
// The card OS's command sequences for those reads are the vendor's and not known here, so no
// command is sent and every read fails with an IllegalStateException (the callers report a failed
// card read); no value is ever made up.
// The TSM order service (order lists, recharge and issue orders, writing a paid order to the card,
// invoices, refunds) is the vendor's server and is not reachable here: every such call fails with
// an IllegalStateException, so no order is ever made, paid or written.
package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;

import java.util.List;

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

    /** One page (from 1) of the card's business orders of a type (null: all types), newest first. */
    public List<BusinessOrder> getBusinessOrders(EnumCardAppType type, int pageNo, EnumBusinessOrderType orderType) {
        throw tsmUnavailable("list orders");
    }

    /** A recharge order of amount fen, paid through mode. */
    public MainOrder applyRecharge(EnumCardAppType type, int amount, EnumRechargeMode mode) {
        throw tsmUnavailable("apply for a recharge order");
    }

    /** A card-issue order (issue and first recharge), paid through mode. */
    public MainOrder applyIssue(EnumCardAppType type, EnumRechargeMode mode) {
        throw tsmUnavailable("apply for an issue order");
    }

    /** Writes a paid recharge order to the card; true when written. */
    public boolean recharge(EnumCardAppType type, byte[] order) {
        throw tsmUnavailable("recharge");
    }

    /** Settles an order whose card write is in doubt; true when the card holds it. */
    public boolean doUnsolvedOrder(EnumCardAppType type, byte[] order) {
        throw tsmUnavailable("settle an order");
    }

    /** Installs and activates the card application of a paid issue order. */
    public void issueCard(EnumCardAppType type, byte[] order) {
        throw tsmUnavailable("issue the card");
    }

    public MainOrder getMainOrder(byte[] order) {
        throw tsmUnavailable("query an order");
    }

    public BusinessOrder getBusinessOrder(byte[] order) {
        throw tsmUnavailable("query an order");
    }

    /** The code with which the invoice of a main order is collected. */
    public String applyInvoiceToken(byte[] mainOrder) {
        throw tsmUnavailable("apply for an invoice");
    }

    public int applyRefund(byte[] mainOrder) {
        throw tsmUnavailable("apply for a refund");
    }

    private static IllegalStateException tsmUnavailable(String what) {
        return new IllegalStateException("TSM not available: cannot " + what);
    }

    private static IllegalStateException unavailable(String what, EnumCardAppType type) {
        return new IllegalStateException("card OS not available: cannot read the " + what + " of " + type);
    }
}
