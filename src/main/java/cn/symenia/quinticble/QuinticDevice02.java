package cn.symenia.quinticble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 二代手环（版本200-299）。每个操作发一帧 5A cmd 00 数据（见BleConnection的分包），
 * 设备以 5B cmd 应答，应答数据解析后经回调返回，每个操作只回调一次。
 * <p>
 * 日期时间按 年-2000、月、日、时、分、秒 各一字节；多字节数高字节在前；
 * 设置类命令应答一个状态字节，00为成功；文字用UTF-8。
 */
class QuinticDevice02 implements QuinticDevice {
    static final int CMD_VERSION = 0x10;
    static final int CMD_PROTOCOL = 0x11;
    static final int CMD_BATTERY = 0x12;
    static final int CMD_SERIAL = 0x13;
    static final int CMD_SET_EVENT_NOTICE = 0x14;
    static final int CMD_GET_EVENT_NOTICE = 0x15;
    static final int CMD_USER_DEFINE_GET = 0x1D;
    static final int CMD_USER_DEFINE_SET = 0x1E;
    static final int CMD_SET_ALARM = 0x20;
    static final int CMD_GET_ALARM = 0x21;
    static final int CMD_TIME_OBJECTIVE = 0x22;
    static final int CMD_SET_SEDENTARY = 0x23;
    static final int CMD_GET_SEDENTARY = 0x24;
    static final int CMD_PSN = 0x25;
    static final int CMD_FIRMWARE_INFO = 0x26;
    static final int CMD_GET_ALARM_CONTENT = 0x27;
    static final int CMD_SET_ALARM_CONTENT = 0x28;
    static final int CMD_WALKING = 0x30;
    static final int CMD_WALKING_MODEL = 0x31;
    static final int CMD_SLEEPING = 0x32;
    static final int CMD_TRADING_RECORDS = 0x33;
    static final int CMD_CLEAR_DATA = 0x34;
    static final int CMD_SET_TURN_WRIST = 0x3E;
    static final int CMD_GET_TURN_WRIST = 0x3F;
    static final int CMD_FIRMWARE_BLOCK = 0x40;
    static final int CMD_FIRMWARE_END = 0x41;
    static final int CMD_SINGLE_REMIND = 0x42;
    static final int CMD_CLOSE_REMIND = 0x43;
    static final int CMD_MOTOR_PARAMS = 0x44;
    static final int CMD_VIBRATING_MODEL = 0x45;
    static final int CMD_SET_VIBRATING_EVENTS = 0x46;
    static final int CMD_GET_VIBRATING_EVENTS = 0x47;
    static final int CMD_SET_ANTI_LOST = 0x48;
    static final int CMD_GET_ANTI_LOST = 0x49;
    static final int CMD_SET_MOMENT = 0x4A;
    static final int CMD_GET_MOMENT = 0x4B;
    static final int CMD_SHARES = 0x4C;
    static final int CMD_FLASH_LED = 0x4D;
    static final int CMD_APP_SYNC_INFO = 0x50;
    static final int CMD_GET_ANCS = 0x51;
    static final int CMD_SET_ANCS = 0x52;
    static final int CMD_SET_INTERVAL = 0x60;
    static final int CMD_GET_INTERVAL = 0x61;
    static final int CMD_CARD_NO = 0x90;
    static final int CMD_BALANCE = 0x91;
    static final int CMD_CARD_ZONE = 0x92;
    static final int CMD_CHIP_ZONE = 0x93;
    static final int CMD_SUPPORT_CITY = 0x94;
    static final int CMD_OK_CARD_BJ = 0x96;
    static final int CMD_CATCH_KEY = 0x9B;
    static final int CMD_SE_POWER_ON = 0xA0;
    static final int CMD_SE_POWER_OFF = 0xA1;
    static final int CMD_SE_TRANSMIT = 0xA2;

    /* 固件每块字节数 */
    private static final int FIRMWARE_BLOCK = 240;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    protected BleConnection conn;
    protected Context context;
    protected BluetoothDevice device;

    public QuinticDevice02(BleConnection conn, Context context, BluetoothDevice device) {
        this.conn = conn;
        this.context = context;
        this.device = device;
        // 版本握手之后由设备接管连接；断开时等待中的操作由BleConnection以7结束
        conn.setStateChangeCallback(new DeviceStateChangeCallback());
    }

    /**
     * 本型号是否支持该命令；不支持的命令以8（硬件版本过低）结束
     */
    protected boolean supports(int cmd) {
        return cmd != CMD_WALKING_MODEL && cmd != CMD_SET_INTERVAL && cmd != CMD_GET_INTERVAL;
    }

    protected <T> void send(int cmd, byte[] data, Reply<T> reply) {
        if (!supports(cmd)) {
            reply.callback.onError(new QuinticException(8, "硬件版本过低，不支持此功能"));
            return;
        }
        conn.request(cmd, data, reply);
    }

    /**
     * 把应答数据解析成结果交给调用者的回调
     */
    abstract static class Reply<T> extends QuinticCallback<byte[]> {
        final QuinticCallback<T> callback;

        Reply(QuinticCallback<T> callback) {
            this.callback = callback;
        }

        abstract T parse(byte[] data) throws QuinticException;

        @Override
        public void onComplete(byte[] data) {
            T result;
            try {
                result = parse(data);
            } catch (QuinticException e) {
                callback.onError(e);
                return;
            } catch (RuntimeException e) {
                callback.onError(new QuinticException(4, "设备应答数据有误"));
                return;
            }
            callback.onComplete(result);
        }

        @Override
        public void onError(QuinticException error) {
            callback.onError(error);
        }
    }

    /* 设置类命令：状态字节00为成功 */
    static class StatusReply extends Reply<Void> {
        StatusReply(QuinticCallback<Void> callback) {
            super(callback);
        }

        @Override
        Void parse(byte[] data) throws QuinticException {
            checkStatus(data);
            return null;
        }
    }

    /* 应答一个状态字节，作为Integer返回 */
    static class CodeReply extends Reply<Integer> {
        CodeReply(QuinticCallback<Integer> callback) {
            super(callback);
        }

        @Override
        Integer parse(byte[] data) throws QuinticException {
            return data[0] & 0xFF;
        }
    }

    /* 应答一个无符号数 */
    static class IntReply extends Reply<Integer> {
        IntReply(QuinticCallback<Integer> callback) {
            super(callback);
        }

        @Override
        Integer parse(byte[] data) {
            return QuinticCommon.unsignedBytesToInt(data, 0, data.length);
        }
    }

    /* 应答UTF-8文字 */
    static class TextReply extends Reply<String> {
        TextReply(QuinticCallback<String> callback) {
            super(callback);
        }

        @Override
        String parse(byte[] data) {
            return new String(data, UTF8);
        }
    }

    /* 应答原样返回 */
    static class BytesReply extends Reply<byte[]> {
        BytesReply(QuinticCallback<byte[]> callback) {
            super(callback);
        }

        @Override
        byte[] parse(byte[] data) {
            return data;
        }
    }

    static void checkStatus(byte[] data) throws QuinticException {
        if (data.length < 1 || data[0] != 0) {
            throw new QuinticException(4, "设备执行失败");
        }
    }

    static byte[] dateBytes(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    static Date toDate(byte[] data, int offset) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + (data[offset] & 0xFF), (data[offset + 1] & 0xFF) - 1, data[offset + 2] & 0xFF,
                data[offset + 3] & 0xFF, data[offset + 4] & 0xFF, data[offset + 5] & 0xFF);
        return c.getTime();
    }

    /* 某日（只取年月日） */
    static byte[] dayBytes(Date day) {
        byte[] b = dateBytes(day);
        return new byte[]{b[0], b[1], b[2]};
    }

    static Date startOfDay(Date day) {
        return toDate(new byte[]{dateBytes(day)[0], dateBytes(day)[1], dateBytes(day)[2], 0, 0, 0}, 0);
    }

    static String hex(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /* 星期列表（1-7）转一字节位图 */
    static byte weekMask(int[] days) {
        int mask = 0;
        if (days != null) {
            for (int d : days) {
                mask |= 1 << (d - 1);
            }
        }
        return (byte) mask;
    }

    static int[] weekDays(int mask) {
        List<Integer> list = new ArrayList<>();
        for (int d = 1; d <= 7; d++) {
            if ((mask & (1 << (d - 1))) != 0) {
                list.add(d);
            }
        }
        return toArray(list);
    }

    static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    static byte[] concat(byte[] head, byte[] tail) {
        byte[] all = new byte[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    //region connection
    @Override
    public void disconnect() {
        conn.disconnect();
    }

    @Override
    public boolean isConnected() {
        return conn.isConnected();
    }

    /**
     * 已连接直接完成；否则重新连接该地址
     */
    @Override
    public void reconnect(final QuinticCallback<Void> callback) {
        if (conn.isConnected()) {
            callback.onComplete(null);
            return;
        }
        try {
            conn.connectDevice(getAddress(), new DeviceStateChangeCallback() {
                private boolean done;

                @Override
                public void onConnected(BluetoothDevice device) {
                    super.onConnected(device);
                    if (!done) {
                        done = true;
                        callback.onComplete(null);
                    }
                }

                @Override
                public void onError(BleException ex) {
                    super.onError(ex);
                    if (!done) {
                        done = true;
                        callback.onError(new QuinticException(ex));
                    }
                }
            });
        } catch (BleException e) {
            callback.onError(new QuinticException(e));
        }
    }
    //endregion

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public String getName() {
        return device.getName();
    }

    @Override
    public int getGeneration() {
        return GENERATION_2ND;
    }

    @Override
    public void getProtocol(QuinticCallback<Integer> callback) {
        send(CMD_PROTOCOL, new byte[0], new IntReply(callback));
    }

    @Override
    public void getBatteryPercentage(QuinticCallback<Integer> callback) {
        send(CMD_BATTERY, new byte[0], new IntReply(callback));
    }

    @Override
    public void getSerial(QuinticCallback<String> callback) {
        send(CMD_SERIAL, new byte[0], new TextReply(callback));
    }

    @Override
    public void getFirmwareVersion(QuinticCallback<Integer> callback) {
        send(CMD_VERSION, new byte[0], new IntReply(callback));
    }

    //region event reminder
    /* 数据：延时、事件编号... */
    @Override
    public void setEventNotice(EventNotice eventNotice, QuinticCallback<Integer> callback) {
        int[] events = eventNotice.getEventArray() == null ? new int[0] : eventNotice.getEventArray();
        byte[] data = new byte[1 + events.length];
        data[0] = (byte) eventNotice.getDelayTime();
        for (int i = 0; i < events.length; i++) {
            data[1 + i] = (byte) events[i];
        }
        send(CMD_SET_EVENT_NOTICE, data, new CodeReply(callback));
    }

    @Override
    public void getEventNotice(QuinticCallback<EventNotice> callback) {
        send(CMD_GET_EVENT_NOTICE, new byte[0], new Reply<EventNotice>(callback) {
            @Override
            EventNotice parse(byte[] data) {
                EventNotice notice = new EventNotice();
                notice.setDelayTime(data[0] & 0xFF);
                int[] events = new int[data.length - 1];
                for (int i = 0; i < events.length; i++) {
                    events[i] = data[1 + i] & 0xFF;
                }
                notice.setEventArray(events);
                return notice;
            }
        });
    }
    //endregion

    //region clock
    /* 数据：编号、开关、分钟（2字节）、星期位图[、内容] */
    static byte[] alarmBytes(AlarmClock clock, boolean withContent) {
        byte[] data = new byte[5];
        data[0] = (byte) clock.getClockId();
        data[1] = (byte) (clock.isEnabled() ? 1 : 0);
        QuinticCommon.intToBytes(clock.getAlarmMinuteOfDay(), data, 2, 2);
        data[4] = weekMask(clock.getDaysOfWeek());
        if (withContent) {
            byte[] content = clock.getClockContent() == null ? new byte[0] : clock.getClockContent().getBytes(UTF8);
            data = concat(concat(data, new byte[]{(byte) clock.getClockMark()}), content);
        }
        return data;
    }

    static AlarmClock parseAlarm(byte[] data, boolean withContent) {
        AlarmClock clock = new AlarmClock();
        clock.setClockId(data[0] & 0xFF);
        clock.setEnabled(data[1] != 0);
        clock.setAlarmMinuteOfDay(QuinticCommon.unsignedBytesToInt(data, 2, 2));
        clock.setDaysOfWeek(weekDays(data[4] & 0xFF));
        if (withContent) {
            clock.setClockMark(data[5] & 0xFF);
            clock.setClockContent(new String(data, 6, data.length - 6, UTF8));
        }
        return clock;
    }

    @Override
    public void setAlarmClock(AlarmClock alarmClock, QuinticCallback<Void> callback) {
        send(CMD_SET_ALARM, alarmBytes(alarmClock, false), new StatusReply(callback));
    }

    @Override
    public void getAlarmClock(int index, QuinticCallback<AlarmClock> callback) {
        send(CMD_GET_ALARM, new byte[]{(byte) index}, new Reply<AlarmClock>(callback) {
            @Override
            AlarmClock parse(byte[] data) {
                return parseAlarm(data, false);
            }
        });
    }
    //endregion

    /* 数据：日期时间6字节、目标步数4字节（0表示不变） */
    @Override
    public void setTimeAndObjective(Date dateTime, int objective, QuinticCallback<Void> callback) {
        byte[] data = new byte[10];
        System.arraycopy(dateBytes(dateTime == null ? new Date() : dateTime), 0, data, 0, 6);
        QuinticCommon.intToBytes(objective, data, 6, 4);
        send(CMD_TIME_OBJECTIVE, data, new StatusReply(callback));
    }

    //region sedentary reminder
    /* 数据：开关、星期位图、开始分钟、结束分钟、间隔分钟、第二段开始、第二段结束（各2字节，无第二段为FFFF） */
    @Override
    public void setSedentaryReminder(SedentaryReminder reminder, QuinticCallback<Void> callback) {
        byte[] data = new byte[12];
        data[0] = (byte) (reminder.isEnabled() ? 1 : 0);
        data[1] = weekMask(reminder.getDaysOfWeek());
        QuinticCommon.intToBytes(reminder.getStartMinuteOfDay(), data, 2, 2);
        QuinticCommon.intToBytes(reminder.getEndMinuteOfDay(), data, 4, 2);
        QuinticCommon.intToBytes(reminder.getIntervalMinute(), data, 6, 2);
        QuinticCommon.intToBytes(reminder.getStartMinuteOfDay2() == null ? 0xFFFF : reminder.getStartMinuteOfDay2(), data, 8, 2);
        QuinticCommon.intToBytes(reminder.getEndMinuteOfDay2() == null ? 0xFFFF : reminder.getEndMinuteOfDay2(), data, 10, 2);
        send(CMD_SET_SEDENTARY, data, new StatusReply(callback));
    }

    @Override
    public void getSedentaryReminder(QuinticCallback<SedentaryReminder> callback) {
        send(CMD_GET_SEDENTARY, new byte[0], new Reply<SedentaryReminder>(callback) {
            @Override
            SedentaryReminder parse(byte[] data) {
                SedentaryReminder reminder = new SedentaryReminder();
                reminder.setEnabled(data[0] != 0);
                reminder.setDaysOfWeek(weekDays(data[1] & 0xFF));
                reminder.setStartMinute(QuinticCommon.unsignedBytesToInt(data, 2, 2));
                reminder.setEndMinute(QuinticCommon.unsignedBytesToInt(data, 4, 2));
                reminder.setIntervalMinute(QuinticCommon.unsignedBytesToInt(data, 6, 2));
                int start2 = QuinticCommon.unsignedBytesToInt(data, 8, 2);
                int end2 = QuinticCommon.unsignedBytesToInt(data, 10, 2);
                reminder.setStartMinute2(start2 == 0xFFFF ? null : start2);
                reminder.setEndMinute2(end2 == 0xFFFF ? null : end2);
                return reminder;
            }
        });
    }
    //endregion

    @Override
    public void getPSN(QuinticCallback<String> callback) {
        send(CMD_PSN, new byte[0], new TextReply(callback));
    }

    @Override
    public void getFirmwareInfo(QuinticCallback<FirmwareInfo> callback) {
        send(CMD_FIRMWARE_INFO, new byte[0], new Reply<FirmwareInfo>(callback) {
            @Override
            FirmwareInfo parse(byte[] data) {
                FirmwareInfo info = new FirmwareInfo();
                info.setDeviceType(new byte[]{data[6], data[7]});
                return info;
            }
        });
    }

    //region calendar
    /* 数据：年月日；应答：每半小时步数2字节，共48格 */
    @Override
    public void getWalkingData(final Date date, QuinticCallback<Walking> callback) {
        send(CMD_WALKING, dayBytes(date), new Reply<Walking>(callback) {
            @Override
            Walking parse(byte[] data) {
                Integer[] steps = new Integer[data.length / 2];
                for (int i = 0; i < steps.length; i++) {
                    steps[i] = QuinticCommon.unsignedBytesToInt(data, i * 2, 2);
                }
                Walking walking = new Walking();
                walking.setDay(startOfDay(date));
                walking.setInterval(30);
                walking.setSteps(steps);
                return walking;
            }
        });
    }

    /* 数据：年月日；应答：每半小时活动代码1字节（WalkingModel的0-7） */
    @Override
    public void getWalkingModelData(final Date date, QuinticCallback<WalkingModel> callback) {
        send(CMD_WALKING_MODEL, dayBytes(date), new Reply<WalkingModel>(callback) {
            @Override
            WalkingModel parse(byte[] data) {
                Integer[] models = new Integer[data.length];
                for (int i = 0; i < models.length; i++) {
                    models[i] = data[i] & 0xFF;
                }
                WalkingModel model = new WalkingModel();
                model.setDay(startOfDay(date));
                model.setInterval(30);
                model.setModels(models);
                return model;
            }
        });
    }

    /* 数据：年月日；应答：每段13字节：开始日期时间6、结束日期时间6、等级1 */
    @Override
    public void getSleepingData(Date date, QuinticCallback<List<Sleeping>> callback) {
        send(CMD_SLEEPING, dayBytes(date), new Reply<List<Sleeping>>(callback) {
            @Override
            List<Sleeping> parse(byte[] data) {
                List<Sleeping> list = new ArrayList<>();
                for (int i = 0; i + 13 <= data.length; i += 13) {
                    Sleeping sleeping = new Sleeping();
                    sleeping.setStartTime(toDate(data, i));
                    sleeping.setEndTime(toDate(data, i + 6));
                    sleeping.setLevel(data[i + 12] & 0xFF);
                    list.add(sleeping);
                }
                return list;
            }
        });
    }

    /* 应答：每条22字节：日期时间6、金额（分）4、类型1、终端号6（BCD）、透支额度（分）3、流水号2 */
    @Override
    public void getTradingRecords(QuinticCallback<List<TradingRecord>> callback) {
        send(CMD_TRADING_RECORDS, new byte[0], new Reply<List<TradingRecord>>(callback) {
            @Override
            List<TradingRecord> parse(byte[] data) {
                List<TradingRecord> list = new ArrayList<>();
                for (int i = 0; i + 22 <= data.length; i += 22) {
                    TradingRecord record = new TradingRecord();
                    record.setDate(toDate(data, i));
                    record.setAmount(BigDecimal.valueOf(QuinticCommon.unsignedBytesToInt(data, i + 6, 4), 2));
                    record.setType(data[i + 10] & 0xFF);
                    record.setTerminalNo(hex(data, i + 11, 6));
                    record.setOverdraftLimit(BigDecimal.valueOf(QuinticCommon.unsignedBytesToInt(data, i + 17, 3), 2));
                    record.setSerial(QuinticCommon.unsignedBytesToInt(data, i + 20, 2));
                    list.add(record);
                }
                return list;
            }
        });
    }
    //endregion

    //region recover
    @Override
    public void clearData(QuinticCallback<Boolean> callback, int resetShishi, int resetWalking) {
        send(CMD_CLEAR_DATA, new byte[]{(byte) resetShishi, (byte) resetWalking}, new Reply<Boolean>(callback) {
            @Override
            Boolean parse(byte[] data) {
                return data[0] == 0;
            }
        });
    }

    /**
     * 按块写入（数据：偏移4字节、固件块），每块后报告进度；最后发总长度4字节确认
     */
    @Override
    public void flashFirmware(final byte[] firmwareBytes, final QuinticCallback<Void> callback) {
        sendFirmwareBlock(firmwareBytes, 0, callback);
    }

    private void sendFirmwareBlock(final byte[] firmware, final int offset, final QuinticCallback<Void> callback) {
        if (offset >= firmware.length) {
            byte[] data = new byte[4];
            QuinticCommon.intToBytes(firmware.length, data, 0, 4);
            send(CMD_FIRMWARE_END, data, new StatusReply(callback));
            return;
        }
        int len = Math.min(FIRMWARE_BLOCK, firmware.length - offset);
        byte[] data = new byte[4 + len];
        QuinticCommon.intToBytes(offset, data, 0, 4);
        System.arraycopy(firmware, offset, data, 4, len);
        final int next = offset + len;
        send(CMD_FIRMWARE_BLOCK, data, new Reply<Void>(callback) {
            @Override
            Void parse(byte[] data) throws QuinticException {
                checkStatus(data);
                return null;
            }

            @Override
            public void onComplete(byte[] data) {
                try {
                    checkStatus(data);
                } catch (QuinticException e) {
                    callback.onError(e);
                    return;
                }
                callback.onProgress(next * 99 / firmware.length);
                sendFirmwareBlock(firmware, next, callback);
            }
        });
    }
    //endregion

    @Override
    public QuinticTest getQuinticTest() {
        return null;
    }

    //region single reminder
    /* 数据：提醒类型、内容 */
    @Override
    public void singleRemind(int cmd, String message, QuinticCallback<Void> callback) {
        send(CMD_SINGLE_REMIND, concat(new byte[]{(byte) cmd}, message == null ? new byte[0] : message.getBytes(UTF8)),
                new StatusReply(callback));
    }

    @Override
    public void closeSingleRemind(int cmd, QuinticCallback<Void> callback) {
        send(CMD_CLOSE_REMIND, new byte[]{(byte) cmd}, new StatusReply(callback));
    }
    //endregion

    //region vibrating motor
    @Override
    public void setVibratingMotorParams(boolean type, int motorTime, QuinticCallback<Integer> callback) {
        send(CMD_MOTOR_PARAMS, new byte[]{(byte) (type ? 1 : 0), (byte) motorTime}, new CodeReply(callback));
    }

    @Override
    public void setVibratingModel(boolean startMode, int weekTime, int strengthsNo, QuinticCallback<Integer> callback) {
        send(CMD_VIBRATING_MODEL, new byte[]{(byte) (startMode ? 1 : 0), (byte) weekTime, (byte) strengthsNo},
                new CodeReply(callback));
    }

    /* 数据：每个事件3字节：事件编号、振动模式、振动梯度 */
    @Override
    public void setVibratingEventsModel(List<VibratingModel> params, QuinticCallback<Integer> callback) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (VibratingModel model : params) {
            data.write(model.getEventModelId());
            data.write(model.getVibratingModel());
            data.write(model.getVibratingTimes());
        }
        send(CMD_SET_VIBRATING_EVENTS, data.toByteArray(), new CodeReply(callback));
    }

    /* 数据：要查询的事件编号；应答同设置 */
    @Override
    public void getVibratingEventsModel(List<VibratingModel> type, QuinticCallback<List<VibratingModel>> callback) {
        byte[] data = new byte[type.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) type.get(i).getEventModelId();
        }
        send(CMD_GET_VIBRATING_EVENTS, data, new Reply<List<VibratingModel>>(callback) {
            @Override
            List<VibratingModel> parse(byte[] data) {
                List<VibratingModel> list = new ArrayList<>();
                for (int i = 0; i + 3 <= data.length; i += 3) {
                    VibratingModel model = new VibratingModel();
                    model.setEventModelId(data[i] & 0xFF);
                    model.setVibratingModel(data[i + 1] & 0xFF);
                    model.setVibratingTimes(data[i + 2] & 0xFF);
                    list.add(model);
                }
                return list;
            }
        });
    }
    //endregion

    //region anti lost
    @Override
    public void setAntiLost(boolean open, int distance, QuinticCallback<Integer> callback) {
        send(CMD_SET_ANTI_LOST, new byte[]{(byte) (open ? 1 : 0), (byte) distance}, new CodeReply(callback));
    }

    @Override
    public void getAntiLostSetting(QuinticCallback<AntiLostSetting> callback) {
        send(CMD_GET_ANTI_LOST, new byte[0], new Reply<AntiLostSetting>(callback) {
            @Override
            AntiLostSetting parse(byte[] data) {
                AntiLostSetting setting = new AntiLostSetting();
                setting.setEnabled(data[0] != 0);
                setting.setDistance(data[1] & 0xFF);
                return setting;
            }
        });
    }
    //endregion

    //region moment reminder
    @Override
    public void setMomentReminder(Boolean operation, QuinticCallback<Integer> callback) {
        send(CMD_SET_MOMENT, new byte[]{(byte) (Boolean.TRUE.equals(operation) ? 1 : 0)}, new CodeReply(callback));
    }

    /* 应答：闹钟条数 */
    @Override
    public void selectMomentReminder(QuinticCallback<Integer> callback) {
        send(CMD_GET_MOMENT, new byte[0], new IntReply(callback));
    }
    //endregion

    /* 数据：标记、标题长度、标题、内容 */
    @Override
    public void sharesRemind(SharesInfo sharesInfo, QuinticCallback<Void> callback) {
        byte[] title = sharesInfo.getSharesTitle() == null ? new byte[0] : sharesInfo.getSharesTitle().getBytes(UTF8);
        byte[] content = sharesInfo.getSharesContent() == null ? new byte[0] : sharesInfo.getSharesContent().getBytes(UTF8);
        int mark = sharesInfo.getSharesRemindMark() == null ? 0 : sharesInfo.getSharesRemindMark();
        send(CMD_SHARES, concat(concat(new byte[]{(byte) mark, (byte) title.length}, title), content),
                new StatusReply(callback));
    }

    @Override
    public void flashLed(QuinticCallback<Void> callback) {
        send(CMD_FLASH_LED, new byte[0], new StatusReply(callback));
    }

    //region user define info
    /* 四个自定义值各2字节，未设置为FFFF */
    @Override
    public void getUserDefineInfo(QuinticCallback<UserDefineInfo> callback) {
        send(CMD_USER_DEFINE_GET, new byte[0], new Reply<UserDefineInfo>(callback) {
            @Override
            UserDefineInfo parse(byte[] data) {
                Integer[] values = new Integer[4];
                for (int i = 0; i < 4; i++) {
                    int v = QuinticCommon.unsignedBytesToInt(data, i * 2, 2);
                    values[i] = v == 0xFFFF ? null : v;
                }
                UserDefineInfo info = new UserDefineInfo();
                info.setDefine1(values[0]);
                info.setDefine2(values[1]);
                info.setDefine3(values[2]);
                info.setDefine4(values[3]);
                return info;
            }
        });
    }

    @Override
    public void saveUserDefineInfo(UserDefineInfo info, QuinticCallback<Integer> callback) {
        Integer[] values = {info.getDefine1(), info.getDefine2(), info.getDefine3(), info.getDefine4()};
        byte[] data = new byte[8];
        for (int i = 0; i < 4; i++) {
            QuinticCommon.intToBytes(values[i] == null ? 0xFFFF : values[i], data, i * 2, 2);
        }
        send(CMD_USER_DEFINE_SET, data, new CodeReply(callback));
    }
    //endregion

    @Override
    public void getAppSyncInfo(QuinticCallback<AppSyncInfo> callback) {
        send(CMD_APP_SYNC_INFO, new byte[0], new Reply<AppSyncInfo>(callback) {
            @Override
            AppSyncInfo parse(byte[] data) {
                AppSyncInfo info = new AppSyncInfo();
                info.setSyncTime(toDate(data, 0));
                return info;
            }
        });
    }

    //region turn wrist
    @Override
    public void selectTurnWrist(QuinticCallback<TurnWristInfo> callback) {
        send(CMD_GET_TURN_WRIST, new byte[0], new Reply<TurnWristInfo>(callback) {
            @Override
            TurnWristInfo parse(byte[] data) {
                TurnWristInfo info = new TurnWristInfo();
                info.setBoolOpen(data[0] != 0);
                info.setPosition(data[1] & 0xFF);
                return info;
            }
        });
    }

    @Override
    public void setTurnWrist(TurnWristInfo info, QuinticCallback<Integer> callback) {
        send(CMD_SET_TURN_WRIST, new byte[]{(byte) (info.isBoolOpen() ? 1 : 0), (byte) info.getPosition()},
                new CodeReply(callback));
    }
    //endregion

    //region YIKATONG
    @Override
    public void boolOkCardBJ(QuinticCallback<String> callback) {
        send(CMD_OK_CARD_BJ, new byte[0], new TextReply(callback));
    }

    @Override
    public void setIntervalTime(int value, QuinticCallback<Void> callback) {
        send(CMD_SET_INTERVAL, new byte[]{(byte) value}, new StatusReply(callback));
    }

    @Override
    public void getIntervalTime(QuinticCallback<Integer> callback) {
        send(CMD_GET_INTERVAL, new byte[0], new IntReply(callback));
    }

    /* 数据：卡类型；应答：卡号（BCD） */
    @Override
    public void getCardNo(int type, QuinticCallback<String> callback) {
        send(CMD_CARD_NO, new byte[]{(byte) type}, new Reply<String>(callback) {
            @Override
            String parse(byte[] data) {
                return hex(data, 0, data.length);
            }
        });
    }

    /* 数据：卡类型；应答：余额（分）4字节 */
    @Override
    public void getBalance(int type, QuinticCallback<BigDecimal> callback) {
        send(CMD_BALANCE, new byte[]{(byte) type}, new Reply<BigDecimal>(callback) {
            @Override
            BigDecimal parse(byte[] data) {
                return BigDecimal.valueOf(QuinticCommon.unsignedBytesToInt(data, 0, 4), 2);
            }
        });
    }

    /* 应答：区域码4字节（BCD） */
    @Override
    public void getCardZoneCode(QuinticCallback<CardZoneCode> callback) {
        send(CMD_CARD_ZONE, new byte[0], new Reply<CardZoneCode>(callback) {
            @Override
            CardZoneCode parse(byte[] data) {
                CardZoneCode code = new CardZoneCode();
                code.setZoneCode(hex(data, 0, 4));
                return code;
            }
        });
    }

    /* 应答：区域码4字节、芯片码（BCD） */
    @Override
    public void getChipZoneCode(QuinticCallback<ChipZoneCode> callback) {
        send(CMD_CHIP_ZONE, new byte[0], new Reply<ChipZoneCode>(callback) {
            @Override
            ChipZoneCode parse(byte[] data) {
                ChipZoneCode code = new ChipZoneCode();
                code.setZoneCode(hex(data, 0, 4));
                code.setChipCode(hex(data, 4, data.length - 4));
                return code;
            }
        });
    }

    /**
     * 返回是否已向设备查询（已知卡类型1-4）；设备的回答经回调返回，未知卡类型回调false
     */
    @Override
    public boolean boolSupportCity(int type, QuinticCallback<Boolean> callback) {
        if (type < BEIJING_YIKATONG || type > SHENZHENTONG_YIKATONG) {
            callback.onComplete(false);
            return false;
        }
        send(CMD_SUPPORT_CITY, new byte[]{(byte) type}, new Reply<Boolean>(callback) {
            @Override
            Boolean parse(byte[] data) {
                return data[0] != 0;
            }
        });
        return true;
    }

    @Override
    public void catchKeyNumber(Integer quantity, QuinticCallback<String> callback) {
        send(CMD_CATCH_KEY, new byte[]{(byte) (quantity == null ? 0 : quantity)}, new TextReply(callback));
    }
    //endregion

    //region ANCS
    @Override
    public void getAncsSetting(QuinticCallback<AncsSetting> callback) {
        send(CMD_GET_ANCS, new byte[0], new Reply<AncsSetting>(callback) {
            @Override
            AncsSetting parse(byte[] data) {
                AncsSetting setting = new AncsSetting();
                setting.setEnabled(data[0] != 0);
                int[] packages = new int[data.length - 1];
                for (int i = 0; i < packages.length; i++) {
                    packages[i] = data[1 + i] & 0xFF;
                }
                setting.setPackageCustom(packages);
                return setting;
            }
        });
    }

    @Override
    public void setAncsStatus(boolean enable, int[] packageCustom, QuinticCallback<Integer> callback) {
        int[] packages = packageCustom == null ? new int[0] : packageCustom;
        byte[] data = new byte[1 + packages.length];
        data[0] = (byte) (enable ? 1 : 0);
        for (int i = 0; i < packages.length; i++) {
            data[1 + i] = (byte) packages[i];
        }
        send(CMD_SET_ANCS, data, new CodeReply(callback));
    }
    //endregion

    //region Sync alarm
    @Override
    public void getAlarmContentClock(int index, QuinticCallback<AlarmClock> callback) {
        send(CMD_GET_ALARM_CONTENT, new byte[]{(byte) index}, new Reply<AlarmClock>(callback) {
            @Override
            AlarmClock parse(byte[] data) {
                return parseAlarm(data, true);
            }
        });
    }

    @Override
    public void setAlarmContentClock(AlarmClock userSenInfo, QuinticCallback<Void> callback) {
        send(CMD_SET_ALARM_CONTENT, alarmBytes(userSenInfo, true), new StatusReply(callback));
    }
    //endregion

    //region SE
    @Override
    public void smartCardPowerOn(final QuinticCallback<Void> callback) {
        smartCardPowerOn(new QuinticCallback<byte[]>() {
            @Override
            public void onComplete(byte[] result) {
                callback.onComplete(null);
            }

            @Override
            public void onError(QuinticException error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 上电，应答为复位应答（ATR）；i[0]为尝试次数（默认1次）
     */
    @Override
    public void smartCardPowerOn(final QuinticCallback<byte[]> callback, int... i) {
        final int tries = i.length > 0 ? i[0] : 1;
        send(CMD_SE_POWER_ON, new byte[0], new BytesReply(callback) {
            @Override
            public void onError(QuinticException error) {
                if (tries > 1 && error.getCode() != 8) {
                    smartCardPowerOn(callback, tries - 1);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void smartCardPowerOff(QuinticCallback<Void> callback) {
        send(CMD_SE_POWER_OFF, new byte[0], new StatusReply(callback));
    }

    /* 数据：APDU；应答：响应APDU */
    @Override
    public void smartCardTransmission(byte[] data, QuinticCallback<byte[]> callback) {
        send(CMD_SE_TRANSMIT, data, new BytesReply(callback));
    }

    @Override
    public QuinticDeviceSync getDeviceSync() {
        return new QuinticDeviceSync(this);
    }
    //endregion
}
