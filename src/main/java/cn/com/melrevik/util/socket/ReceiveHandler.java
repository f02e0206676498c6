/*
 * Reads a reply from a DataInputStream in one of two modes. When a DataLengthHandle reports a
 * positive length, it fills a buffer of exactly that size with repeated reads under a time limit.
 * Otherwise it reads until a read returns nothing and joins the chunks. cancel and setStop set a
 * flag that isStop reports, and the length-based receive clears it on entry. Debug lines go
 * through a lazily fetched log and are printed only when its show flag is on.
 */
package cn.com.melrevik.util.socket;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import unnamed.IgnoredException;

/**
 * 收数据处理器
 */
public class ReceiveHandler {
    /**
     * 是否停止的标识
     */
    private boolean stop;

    /**
     * Public and null at first; the timed receive fetches it from LogFactory on first use, so the
     * one-argument receive logs nothing if it runs before that.
     */
    public FMLog log = null;

    /**
     * 构造方法
     */
    private ReceiveHandler() {
        super();
    }

    /**
     * 实例对象
     *
     * @return 收数据处理器
     */
    public static ReceiveHandler instance() {
        // Builds a new handler on each call; no instance is cached or shared.
        ReceiveHandler rh = null;
        try {
            rh = new ReceiveHandler();
        } catch (IgnoredException e) {
        }
        return rh;
    }

    /**
     * 取消收数据
     */
    public void cancel() {
        try {
            this.setStop(true);
        } catch (IgnoredException e) {
        }
    }

    /**
     * 判断是否停止
     */
    public boolean isStop() {
        return this.stop;
    }

    /**
     * 接收数据
     * */
    public byte[] receive(DataLengthHandle dataLenHandle, int timeout, DataInputStream is) throws IOException {
        // Clears any earlier cancel so each receive starts unstopped.
        this.stop = false;
        if(log == null) {
            log = LogFactory.getInstance().getLog();
        }
        byte[] rcvData = null;
        if (dataLenHandle == null) {
            rcvData = this.receive(is);
        } else {
            // The length handler gets the same stream before the body is read, so the body read
            // starts wherever the handler leaves it.
            int dataLength = dataLenHandle.getDataSize(is);
            if (dataLength > 0) {
                if(timeout <= 0) {
                    // A non-positive timeout falls back to 5000 ms; for example, timeout 0 lets
                    // the loop run until 5000 ms have passed since start.
                    timeout = 5000;
                }

                rcvData = new byte[dataLength];
                int index = 0;
                long start = System.currentTimeMillis();
                int bytes = is.available();
                if(log != null && log.getShowLogFlag()) {
                    log.debug(FM_CN.regionMatches("", 178), FM_Exception.insert(150, 54, "") + bytes);
                }
                while (index < dataLength) {
                    // The time is checked only between reads, so a read that blocks can make the
                    // total wait longer than timeout.
                    if (System.currentTimeMillis() - start >= timeout) {
                        if(log != null && log.getShowLogFlag()) {
                            log.debug(FM_Int.lastIndexOf(358, ""), FM_Long.endsWith("", 246));
                        }
                        throw new IOException(BCCUtil.subSequence("", 194, 45) + timeout + FM_Int.lastIndexOf(118, ""));
                    }
                    // Asks only for the bytes still missing, so the buffer is never overrun; for a
                    // length of 100, a first read of 60 leads to a request for 40 at offset 60.
                    int s = is.read(rcvData, index, (dataLength - index));
                    // -1 means the stream ended before dataLength bytes arrived.
                    if (s < 0) {
                        throw new EOFException();
                    }
                    index += s;
                    if(log != null && log.getShowLogFlag()) {
                        log.debug(FM_CN.regionMatches("", 266), FM_CN.regionMatches("", 276) + s + BCCUtil.subSequence("", 70, 4) + System.currentTimeMillis());
                    }
                }
            } else {
                // A zero or negative length falls back to reading until the stream ends.
                rcvData = this.receive(is);
            }
        }
        return rcvData;
    }

    /**
     * 接收数据
     */
    public byte[] receive(DataInputStream is) throws IOException {
        // Stays null when the first read returns nothing, so callers get null rather than an empty
        // array when there is no data.
        byte[] rcvData = null;
        byte[] buffer = new byte[1024];
        // available() is only logged; it does not limit how much the loop reads.
        int bytes = is.available();
        if(log != null && log.getShowLogFlag()) {
            log.debug(FM_CN.regionMatches("", 52), FM_Int.lastIndexOf(146, "") + bytes);
        }
        while (true) {
            int length = is.read(buffer);
            // Ends on end of stream (-1) and also on a read of 0 bytes.
            if (length <= 0) {
                break;
            }
            if(log != null && log.getShowLogFlag()) {
                log.debug(CRCUtil.getChars(120, ""), CRCUtil.getChars(70, "") + length);
            }
            if (rcvData == null) {
                // Copies only the filled part because the buffer is reused by the next read; reads
                // of 1024 and then 300 bytes give a 1324-byte result.
                rcvData = Arrays.copyOf(buffer, length);
            } else {
                rcvData = FM_Bytes.join(rcvData, Arrays.copyOf(buffer, length));
            }
        }
        return rcvData;
    }

    /**
     * 设置是否停止的标识
     *
     * @param stop 是否停止
     */
    public void setStop(boolean stop) {
        try {
            this.stop = stop;
        } catch (IgnoredException e) {
        }
    }
}
