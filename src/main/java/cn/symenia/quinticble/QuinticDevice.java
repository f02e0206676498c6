package cn.symenia.quinticble;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Most operations return nothing and deliver their outcome through the callback, via onComplete or
 * onError. boolSupportCity also returns a boolean directly. Callbacks built on QuinticCallback
 * report progress 100 on completion and 0 on error. A caller that needs a blocking call should use
 * getDeviceSync rather than wait inside a callback.
 */
public interface QuinticDevice {
    /**
     * Values that getGeneration returns. Operations marked in their docs as first-generation only
     * apply to GENERATION_1ST.
     */
    int GENERATION_1ST = 1;
    int GENERATION_2ND = 2;
    int GENERATION_3RD = 3;

    /**
     * Reminder type codes. Per the docs of singleRemind and closeSingleRemind, the cmd argument
     * selects the reminder type, so pass one of these values there.
     */
    int REMINDTYPE_PHONECALL = 1;   //电话来电
    int REMINDTYPE_SMS = 2;         //短信提醒
    int REMINDTYPE_QQ = 3;          //QQ提醒
    int REMINDTYPE_WEXIN = 4;       //微信提醒
    /**
     * 0xFF is 255, separate from the 1 to 4 sequence above. Keep it distinct if more types are
     * added.
     */
    int REMINDTYPE_LONGMESSAGE = 0xFF;

    /**
     * The numbers here are exactly what CardZoneCode.toCardType returns for the matching zone
     * codes. A zone code with no constant here maps to 0. Changing a value means changing
     * toCardType as well, or the two will disagree.
     */
    int LINGNANTONG_YIKATONG = 3;   //岭南通
    int SHANGHAI_YIKATONG = 2;      //上海交通卡
    int SHENZHENTONG_YIKATONG = 4;  //深圳通
    int BEIJING_YIKATONG = 1;       //北京交通卡

    //region connection
    /**
     * 断开设备连接
     */
    void disconnect();

    /**
     * 判断设备是否已连接
     */
    boolean isConnected();

    /**
     * 重连设备
     */
    void reconnect(final QuinticCallback<Void> callback);
    //endregion

    /**
     * 获取Mac地址
     */
    String getAddress();

    /**
     * 获取名称
     */
    String getName();

    /**
     * 获取硬件型号
     */
    int getGeneration();

    /**
     * 获取协议版本号
     *
     * @param callback 回调
     */
    void getProtocol(final QuinticCallback<Integer> callback);

    /**
     * 获取电池电量百分比
     *
     * @param callback 回调
     */
    void getBatteryPercentage(final QuinticCallback<Integer> callback);

    /**
     * 获取设备序列号
     */
    void getSerial(final QuinticCallback<String> callback);

    /**
     * 获取固件版本
     *
     * @param callback 回调
     */
    void getFirmwareVersion(QuinticCallback<Integer> callback);

    //region event reminder
    /**
     * 使能活/免/心跳提醒（1代设备特有）
     *
     * @param enable      使能
     * @param callback    回调
     */
    void setEventNotice(final EventNotice enable, final QuinticCallback<Integer> callback);

    /**
     * 获取活/免/心跳提醒（1代设备特有）
     *
     * @param callback 回调
     */
    void getEventNotice(final QuinticCallback<EventNotice> callback);

    //endregion

    //region clock
    /**
     * 设置闹钟，0-2号为普通闹钟，3-7号为久坐和循环闹钟
     *
     * @param alarmClock 闹钟信息
     * @param callback   回调
     */
    void setAlarmClock(final AlarmClock alarmClock, final QuinticCallback<Void> callback);

    /**
     * 获取闹钟，0-2号为普通闹钟，3-7号为久坐和循环闹钟
     *
     * @param callback 回调
     */
    void getAlarmClock(final int index, final QuinticCallback<AlarmClock> callback);

    //endregion

    //region time and objective

    /**
     * 同步本地时间和目标步数设置到BC设备
     *
     * @param dateTime  日期和时间，如果传入null，则同步本地当前时间
     * @param objective 每日目标步数设置， 传0则维持当前设置不变
     * @param callback  回调
     */
    void setTimeAndObjective(final Date dateTime, final int objective, final QuinticCallback<Void> callback);

    //endregion

    //region sedentary reminder
    /**
     * 设置久坐提醒
     *
     * @param reminder 提醒
     * @param callback 回调
     */
    void setSedentaryReminder(final SedentaryReminder reminder, final QuinticCallback<Void> callback);

    /**
     * 获取久坐提醒设置
     *
     * @param callback 回调
     */
    void getSedentaryReminder(final QuinticCallback<SedentaryReminder> callback);
    //endregion

    /**
     * 查询设备序列号
     *
     * @param callback 回调
     */
    void getPSN(final QuinticCallback<String> callback);

    /**
     * 查询厂商信息
     * 协议定义：0-3个字节代表powerfit项目版本（低字节在前）;4 - 5个字节代表保留信息;6 - 7个字节代表芯片型号; 8 - 19Byte代表软件厂商信息;再后面两入代表交通卡版本号。
     *
     * @param callback 回调
     */
    void getFirmwareInfo(final QuinticCallback<FirmwareInfo> callback);

    //region calendar

    /**
     * 获取某日的计步数据（步数，距离和卡路里）
     *
     * @param date     日期
     * @param callback 回调
     */
    void getWalkingData(final Date date, final QuinticCallback<Walking> callback);

    /**
     * 获取某日每半个小时计步数据（步数，距离和卡路里）列表
     *
     * @param date     日期
     * @param callback 回调
     */
    void getWalkingModelData(final Date date, final QuinticCallback<WalkingModel> callback);

    /**
     * 获取某日的睡眠数据
     *
     * @param date     日期
     * @param callback 回调
     */
    void getSleepingData(final Date date, final QuinticCallback<List<Sleeping>> callback);

    /**
     * 获取所有交易所有记录
     *
     * @param callback 回调
     */
    void getTradingRecords(final QuinticCallback<List<TradingRecord>> callback);
    //endregion

    //region recover
    /**
     * 清除数据，刷固件，恢复出厂设置都会清除对应数据（多个重置用|拼接）
     *
     * @param callback 回调
     */
    void clearData(final QuinticCallback<Boolean> callback, int resetShishi, int resetWalking);

    /**
     * 更新开发板固件
     *
     * @param firmwareBytes 固件比特
     * @param callback      回调
     */
    void flashFirmware(byte[] firmwareBytes, final QuinticCallback<Void> callback);
    //endregion

    /**
     * 获取蓝牙流数据传输测试类
     *
     * @return 测试类
     */
    QuinticTest getQuinticTest();

    //region single reminder
    /**
     * 发送单个提醒，通过cmd指定来电提醒，信息提醒等
     *
     * @param cmd      指定类型
     * @param message  提醒内容
     * @param callback 回调
     */
    void singleRemind(int cmd, String message, final QuinticCallback<Void> callback);

    /**
     * 关闭某类提醒
     *
     * @param cmd      提醒类型
     * @param callback 回调
     */
    void closeSingleRemind(int cmd, final QuinticCallback<Void> callback);
    //endregion

    //region vibrating motor
    /**
     * 设置震动马达参数
     *
     * @param type      震动间隔
     * @param motorTime 震动时间
     * @param callback  回调
     */
    void setVibratingMotorParams(boolean type, int motorTime, final QuinticCallback<Integer> callback);

    /**
     * 设置震动马达开启模式
     *
     * @param startMode   开启模式
     * @param weekTime    弱振动时长
     * @param strengthsNo 强振动次数
     * @param callback    回调
     */
    void setVibratingModel(boolean startMode, int weekTime, int strengthsNo, final QuinticCallback<Integer> callback);

    /**
     * 设置设备震动事件（intent数据）
     *
     * @param params   模式列表
     * @param callback 回调
     */
    void setVibratingEventsModel(final List<VibratingModel> params, final QuinticCallback<Integer> callback);

    /**
     * 获取震动马达事件（intent数据）
     *
     * @param type     震动类型
     * @param callback 回调
     */
    void getVibratingEventsModel(final List<VibratingModel> type, final QuinticCallback<List<VibratingModel>> callback);
    //endregion

    //region anti lost
    /**
     * 防丢器设置(BC外设无响应，此接口只是协议作用)
     *
     * @param distance distance 1近 2中 3远 设置后，当手机和外设间距超过此范围，设备将出现提醒（手机侧进行判断）
     * @param open     open true 打开防丢器；false 关闭防丢器
     */
    void setAntiLost(boolean open, int distance, final QuinticCallback<Integer> callback);

    /**
     * 获取防丢器设置
     *
     * @param callback 回调
     */
    void getAntiLostSetting(final QuinticCallback<AntiLostSetting> callback);
    //endregion

    //region moment reminder
    /**
     * 创建时间提醒事件
     *
     * @param operation 提醒事件
     * @param callback  回调
     */
    void setMomentReminder(Boolean operation, final QuinticCallback<Integer> callback);

    /**
     * 查找所有闹钟提醒事件（闹钟存储空间共2K，一条闹钟信息占用45个字节；）
     *
     * @param callback 回调
     */
    void selectMomentReminder(final QuinticCallback<Integer> callback);
    //endregion

    //region share motion/device info
    /**
     * 分享数据
     *
     * @param sharesInfo 分享数据实体类
     */
    void sharesRemind(SharesInfo sharesInfo, final QuinticCallback<Void> callback);
    //endregion

    //region flash led
    void flashLed(final QuinticCallback<Void> callback);
    //endregion

    //region user define info

    /*获取用户自定义信息（命令号：0x1D）*/
    void getUserDefineInfo(final QuinticCallback<UserDefineInfo> callback);

    /*设置用户自定义信息（命令号：0x1E）*/
    void saveUserDefineInfo(UserDefineInfo userDefineInfo, final QuinticCallback<Integer> callback);
    //endregion

    //region app sync info
    /*app同步信息查询（命令号：0x50）*/
    void getAppSyncInfo(final QuinticCallback<AppSyncInfo> callback);
    //endregion

    //region turn wrist
    /*手腕翻转查询（命令号：0x3F）*/
    void selectTurnWrist(final QuinticCallback<TurnWristInfo> callback);

    /*设置手腕翻转（命令号：0x3E）*/
    void setTurnWrist(TurnWristInfo turnWristInfo, final QuinticCallback<Integer> callback);
    //endregion

    //region YIKATONG
    /*岭南通是否开启生活服务（命令：0x96）*/
    void boolOkCardBJ(final QuinticCallback<String> callback);

    /**
     * 设置间隔时间（公交卡功能键）
     *
     * @param value    间隔时间
     * @param callback 回调
     */
    void setIntervalTime(int value, final QuinticCallback<Void> callback);

    /**
     * 查询间隔时间（公交卡锁）
     *
     * @param callback 回调
     */
    void getIntervalTime(final QuinticCallback<Integer> callback);

    /*获取卡号*/
    void getCardNo(int type, final QuinticCallback<String> callback);

    /*获取余额*/
    void getBalance(int type, final QuinticCallback<BigDecimal> callback);

    /*获取公交卡区域码*/
    void getCardZoneCode(final QuinticCallback<CardZoneCode> callback);

    /*获取芯片区域码*/
    void getChipZoneCode(final QuinticCallback<ChipZoneCode> callback);

    /*获取卡所在区域是否支持*/
    boolean boolSupportCity(int type, final QuinticCallback<Boolean> callback);

    /*按键号码抓取（0x9B）*/
    void catchKeyNumber(Integer quantity, final QuinticCallback<String> callback);
    //endregion

    //region ANCS
    /*查询ANCS状态*/
    void getAncsSetting(final QuinticCallback<AncsSetting> callback);

    /*启用和关闭ANCS*/
    void setAncsStatus(boolean enable, int[] packageCustom, final QuinticCallback<Integer> callback);
    //endregion

    //region Sync alarm
    /*获取同步闹钟*/
    void getAlarmContentClock(final int index, final QuinticCallback<AlarmClock> callback);

    /**
     * 设置同步闹钟
     *
     * @param userSenInfo 用户信息
     * @param callback    回调
     */
    void setAlarmContentClock(final AlarmClock userSenInfo, final QuinticCallback<Void> callback);
    //endregion

    //region SE
    /**
     * SE打开
     *
     * @param callback 回调
     */
    void smartCardPowerOn(final QuinticCallback<Void> callback);

    /**
     * SE打开（固定尝试次数）
     *
     * @param callback 回调
     */
    void smartCardPowerOn(final QuinticCallback<byte[]> callback, int... i);

    /**
     * SE关闭
     *
     * @param callback 回调
     */
    void smartCardPowerOff(final QuinticCallback<Void> callback);

    /**
     * SE数据传送（回调中传送）
     *
     * @param data     数据
     * @param callback 回调
     */
    void smartCardTransmission(byte[] data, final QuinticCallback<byte[]> callback);

    /**
     * Blocking counterpart of the callback API. FmApduHandler uses its smartCardPowerOn,
     * smartCardTransmission and smartCardPowerOff, which signal failure by throwing
     * QuinticException instead of calling onError.
     */
    QuinticDeviceSync getDeviceSync();
    //endregion
}
