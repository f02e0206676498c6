/*
 * Drives a fixed read sequence over one card session: each call receives the card's reply to the
 * previous command and returns the next command. It first sends two READ BINARY frames, then a
 * SELECT, then the 805C read whose reply gives the balance. Records from short file id 24 are then
 * read one by one until a record fails the checks. A null return tells
 * BaseCardProcessor.processCommand to restart or abort. fallbackResponse or errorResponse ends the
 * session with a result. The constructor also presets merchant, terminal, serial, city and
 * card-name values that buildTradeInfo later reports.
 */
package com.calnenix.pay.utils;

import com.calnenix.pay.model.CardBaseConsumeInfo;
import com.calnenix.pay.utils.ApduMessage.ApduCommands;
import com.calnenix.pay.utils.ApduMessage.ApduResponse;

import java.text.DecimalFormat;

public class BeijingCardProcessor  extends BaseCardProcessor{

    private String cityName = "北京市政交通一卡通";
    private String defaultCityCode = "1000";

    private byte[] selectParam = new byte[]{0x10, 0x01};
    private byte[] readParam = new byte[]{0x01, 0x01};
    private byte[] expectedPrefix = new byte[]{(byte)0xa5, (byte)0x90, 0x00};

    /**
     * Used as the short file id for READ RECORD, not as a length.
     */
    private final int maxLength = 24;

    private byte[] initCommand,statusCommand,selectCommand,readCommand;
    private byte[][] expectedSequences;

    private byte[][] responseTemplates;

    private String defaultMerchantId="30000002";
    private String defaultTerminalId="10000006";

    private String defaultSerialNo="100000060000001";
    private String defaultCityPinyin = "beijing";

    /**
     * Frames by step: 0 sends 00 B0 85 00 01, 1 sends 00 B0 84 00 00, 2 sends 00 A4 00 00 02 10 01
     * 00, and 3 sends 80 5C 00 02 04.
     */
    public BeijingCardProcessor() {
        initCommand  = ApduCommands.buildReadBinaryDefault(5,1);
        statusCommand  = ApduCommands.buildDefaultCommand(4);
        selectCommand  = ApduCommands.buildSelectCommand(selectParam);
        readCommand  = ApduCommands.buildReadCommand(true);
        expectedSequences = new byte[][]{selectCommand, readCommand};

        responseTemplates = new byte[][]{initCommand,statusCommand,selectCommand,readCommand};
        this.setMerchantId(defaultMerchantId);
        this.setTerminalId(defaultTerminalId);
        this.setSerialNo(defaultSerialNo);
        this.setCityCode(defaultCityCode);
        this.setCardName(cityName);
        this.setCityPinyin(defaultCityPinyin);

    }

    @Override
    public byte[] process(final byte[] request) {
        byte[] response = null;
        if (request == null) {
            // A null request starts a session: old records are dropped and the first template is
            // returned, because a null wrapped as ApduResponse becomes 6F00.
            consumeRecords.clear();
            step = 0;
        }

        ApduMessage.ApduResponse responseMsg = new ApduResponse(request);

        // From step 5 on, the reply is the previous record and the next one is requested. Step 5
        // asks for record 2 while it stores record 1, and a rejected record turns the reply into
        // errorResponse.
        if (step > 4) {
            response = ApduCommands.buildReadRecord(maxLength,step-responseTemplates.length+1);
            if (!recordConsumption(responseMsg.getData())){
                response = errorResponse;
            }
        } else if (step > 3) {
            // The reply at step 4 answers the 805C read and gives the balance. 4 - 4 + 1 = 1
            // requests the first record.
            response =  ApduCommands.buildReadRecord(maxLength,step-responseTemplates.length+1);
            parseAmount(responseMsg);
        } else {
            response = responseTemplates[step];
            if (step > 2) {
                // SW1 0x61 is accepted as well as 9000. On any other status, null is returned
                // before step++ so the step stays at 3.
                if (!(responseMsg.isSuccess() || responseMsg.getSw1() == 0x61)) {
                    // 不推进步骤
                    return null;
                }
            } else if (step > 1) {
                if (!this.parseHeader(responseMsg)){
                    response = fallbackResponse;
                }
                // Runs after the fallback check and overrides it: unless the header starts with
                // "1000", null is returned even when fallbackResponse had been chosen.
                if (txnHeader == null || txnHeader.length() < 4 || !"1000".equals(txnHeader.substring(0, 4))) {
                    response = null;
                }
            } else if (step > 0 && responseMsg.startsWith(expectedPrefix)) {
                response = fallbackResponse;
            }
        }


        // Advances even when the returned value is a sentinel or null from steps 1 and 2; only the
        // early return at step 3 keeps the step.
        step++;

        return response;
    }

    /**
     * 解析余额
     *
     * @param responseMsg
     */
    private void parseAmount(ApduMessage.ApduResponse responseMsg) {
        if (responseMsg.isSuccess() && responseMsg.length() >= 4) {
            int value = ByteUtils.bytesToInt(responseMsg.getData(), 0, 4);
            // A value outside ±100000 has the sign bit stripped: 0x80000064 reads as -2147483548,
            // and subtracting Integer.MIN_VALUE gives 100.
            if ((value > 100000) || (value < -100000)) {
                value -= Integer.MIN_VALUE;
            }
            DecimalFormat df = new DecimalFormat("#0.00");
            // The value is in cents, so 100 is stored as the string "1.00" while amount keeps 100.
            cardNo = df.format(Double.parseDouble(""+value) / 100);
            amount = value;
        }
    }


    /**
     * 解析卡号
     *
     * @param responseMsg
     */
    private boolean parseHeader(ApduMessage.ApduResponse responseMsg) {
        // Only replies of at least 32 payload bytes whose byte 9 equals 2 set the header. Any
        // other reply returns false and leaves txnHeader unchanged.
        if (responseMsg.isSuccess() && responseMsg.length() >= 32) {
            if (responseMsg.length() < 30) {
                txnHeader = null;
            } else {
                byte[] data = responseMsg.getData();
                if (data[9] == 2) {
                    // The hex string covers the whole reply, so characters 0-15 are bytes 0-7 and
                    // characters 56-63 are bytes 28-31, read as a yyyyMMdd date.
                    String cmdRetStr = responseMsg.toString();
                    txnHeader = cmdRetStr.substring(0, 16);
                   return isDateAfterYesterday(cmdRetStr.substring(56, 64));


                }
            }
        }
        return false;
    }

    /**
     * 保存消费记录
     *
     * @param bs
     */
    protected boolean recordConsumption(byte[] bs) {
        // bs comes from getData, so a reply with a non-9000 status arrives here empty and stops
        // the reading.
        if (ByteUtils.equalBytes(bs, new byte[]{0x6A, (byte) 0x83}) || bs.length <= 0) {
            return false;
        }
        // 全零记录视为空记录
        String hex = ByteUtils.bytesToHex(bs);
        int zeroCount = 0;
        for (char ch : hex.toCharArray()) {
            if (ch == '0') {
                zeroCount++;
            }
        }
        // An all-zero record counts as empty: "0000" has 4 zeros in 4 characters and stops the
        // reading.
        if (zeroCount == hex.length()) {
            return false;
        }
        int money = ByteUtils2.bytesToInt(bs, 5, 4);
        if (money > 0) {
            CardBaseConsumeInfo record = new CardBaseConsumeInfo();
            // 交易日期
            String tradeDate = String.format("%02X%02X%02X%02X", bs[16], bs[17], bs[18], bs[19]);
            record.setTradeDate(tradeDate);
            // 交易时间
            String tradeTime = String.format("%02X:%02X", bs[20], bs[21]);
            record.setTradeTime(tradeTime);
            String tradeType = "+";
            if (bs[9] == creditType || bs[9] == debitType) {
                tradeType = "-";
            }
            // 交易金额
            String tradeMoney = tradeType + ByteUtils2.formatFloat((float) money / 100);
            record.setTradeMoney(tradeMoney);
            // 交易终端号
            String tradeDeviceNum = ByteUtils2.bytesToHex(bs, 10, 6);
            record.setTradeDeviceNum(tradeDeviceNum);
            consumeRecords.add(record);
            // Big-endian value from bytes 3-5. Reading continues only while the balance from step
            // 4 is at least this value; for example, amount 1000 against 1200 returns false and
            // ends the session with errorResponse.
            int minBalance = ByteUtils.bytesToInt(bs, 3, 3);
            DecimalFormat df = new DecimalFormat("#0.00");
            if (amount >= minBalance) {
                return true;
            }
            return false;
        }
        return false;
    }
}
