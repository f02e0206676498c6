/*
 * Static front end for a card-reading state machine: processCommand takes each reply from the card
 * and returns the next command to send, delegating to a lazily created BeijingCardProcessor. A
 * null request starts a session, and callDepth counts these starts so that a restart inside a
 * failing session ends with abortResponse. The subclass fills the balance, header and consumption
 * records in the protected fields. buildTradeInfo copies those fields into a CardBaseInfo
 * afterwards. step and callDepth are static, so every instance and caller shares one session at a
 * time.
 */
package com.calnenix.pay.utils;

import com.calnenix.pay.model.CardBaseConsumeInfo;
import com.calnenix.pay.model.CardBaseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class   BaseCardProcessor {


    /**
     * Created only by processCommand on the first null request, so the session has to begin with a
     * null request before any card reply is passed in.
     */
    private static BaseCardProcessor processor;
    // PPSE 名称 "1PAY.SYS.DDF01"
    protected static final byte[] ppseAid = new byte[]{0x31, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31};
    /**
     * These three arrays are sentinel replies recognized by reference in processCommand, not by
     * content, so callers must compare against these exact arrays.
     */
    public static final byte[] errorResponse = new byte[]{(byte) 0xFF, (byte) 0x90, 0x00, 0x57, 0x59, 0x4A, 0x46, 0x57, 0x4C};
    public static final byte[] fallbackResponse = new byte[]{(byte) 0xFF, (byte) 0x90, 0x00, 0x57, 0x53, 0x48, 0x4D, 0x44, 0x4B, 0x57, 0x5A, 0x44, 0x53, 0x48, 0x4D, 0x44, 0x4B, 0x4B, 0x4B, 0x4B, 0x4B};
    public static final byte[] abortResponse = new byte[]{(byte) 0xFF, (byte) 0x90, 0x00, 0x42, 0x5A, 0x44, 0x53, 0x4E, 0x47, 0x43, 0x53, 0x44, 0x4B};

    /**
     * Index of the next step in the subclass state machine, shared across instances because it is
     * static.
     */
    protected static int step = 0;

    /**
     * Counts null requests since the last reset. A value of 1 or more means a session is already
     * in progress, so a further null turns into abortResponse.
     */
    protected static int callDepth = 0;

    /**
     * Transaction type codes compared with byte 9 of each record. A match marks that record as an
     * outgoing amount.
     */
    protected byte creditType = 0x09;
    protected byte debitType = 0x06;


    protected int amount;
    protected String cardNo;
    protected ArrayList<CardBaseConsumeInfo> consumeRecords = new ArrayList<CardBaseConsumeInfo>();


    private List<byte[]> pendingCommands = new ArrayList<byte[]>();
    private StringBuffer logBuffer = new StringBuffer();


    protected String cityPinyin;
    protected String appCityCode;

    protected String merchantId;
    protected String terminalId;
    protected String serialNo;

    protected String cardName;

    protected String txnHeader;


    protected BaseCardProcessor() {

    }

    public String getCityPinyin() {
        return cityPinyin;
    }


    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * 设置流水号
     *
     * @param serialNo
     */
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCityCode() {
        return appCityCode;
    }


    public void setCityCode(String cityCode) {
        this.appCityCode = cityCode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public int getAmount() {
        return amount;
    }


    public String getTxnHeader() {
        return txnHeader;
    }

    public ArrayList<CardBaseConsumeInfo> getConsumeRecords() {
        return consumeRecords;
    }

    public static BaseCardProcessor getInstance() {
        return processor;
    }

    public static void resetCallDepth() {
        callDepth = 0;
    }

    public static byte[] processCommand(byte[] request) {
        int callType = 0;
        if (request == null) {
            // Takes the value before incrementing: the first null yields 0 and builds a new
            // processor, and any later null yields 1 or more and aborts.
            callType = callDepth++;
            if (callType == 0) {
                processor = new BeijingCardProcessor();
            }
        }
        byte[] response;
        if (callType < 1) {
            response = processor.process(request);
        } else {
            // abort if already called more than once
            response = BaseCardProcessor.abortResponse;
            callDepth = 0;
        }
        // Reference comparison; after a fallback or error the counter is cleared, so the next null
        // starts a new session rather than aborting.
        if ((response == BaseCardProcessor.fallbackResponse)||(response == BaseCardProcessor.errorResponse)) {
            callDepth = 0;
        }
        // 无应答时重新开始
        if (response == null) {
            // A null from process means the session cannot continue. The recursive null call
            // aborts if callDepth is still above 0, or otherwise starts over with a new processor
            // and its first command.
            response = BaseCardProcessor.processCommand(null);
        }
        return response;
    }

    /**
     * Maps fields across by position, not by name. serialNo goes to mchntid, terminalId to instid
     * and merchantId to payinst. cardNo goes to cardYE, amount to srcBalCent and txnHeader to
     * cardKH.
     */
    public CardBaseInfo buildTradeInfo() {
        CardBaseInfo tradeinfo = new CardBaseInfo();
        tradeinfo.setMchntid(getSerialNo());
        tradeinfo.setInstid(getTerminalId());
        tradeinfo.setPayinst(getMerchantId());
        tradeinfo.setCardYE(getCardNo());
        tradeinfo.setSrcBalCent(getAmount() + "");
        tradeinfo.setCardKH(getTxnHeader());
        tradeinfo.setCity(getCityCode());
        tradeinfo.setCardIssue(getCardName());
        tradeinfo.setCityPinyin(getCityPinyin());
        return tradeinfo;
    }


    protected abstract byte[] process(final byte[] request);


    /**
     * Expects yyyyMMdd and compares against this moment one day earlier, with day 1 rolling back
     * into the previous month. So today's date is true and yesterday's is false. A parse failure
     * is logged and returns false.
     */
    protected boolean isDateAfterYesterday(String date) {
        // 当前系统时间的前一天
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.setTime(new Date());
        calendarToday.set(Calendar.DAY_OF_MONTH, calendarToday
                .get(Calendar.DAY_OF_MONTH) - 1);

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyyMMdd");
        Date date2;
        boolean isoot=false;
        try {
            date2 = format.parse(date);
            isoot  = calendarToday.getTime().before(
                    date2);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return isoot;
    }
}
