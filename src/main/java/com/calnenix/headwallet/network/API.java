/*
 * Collects the app's constants in one interface: preference key names, firmware version strings,
 * the MQTT broker address, server endpoint urls and sync tuning numbers. Every field is implicitly
 * public static final. Each endpoint is built by appending a relative path to server, so changing
 * server moves them all at once. Other code reads the fields by name; for example, MainActivity
 * uses API.RING_VERSION_NOW as a preference key and API.GET_WALLET_INFO both as the request url
 * and as the value matched in its reply callback.
 */
package com.calnenix.headwallet.network;

/**
 * The interface holds only constants, so callers use qualified names such as API.GET_WALLET_INFO
 * or implement it to use them unqualified.
 */
public interface API {

    /**
     * Each of these key constants holds a string equal to its own name, so the stored key and the
     * constant read the same.
     */
    String Bool_Update_Ring="Bool_Update_Ring";
    String BOOL_SYCN_MAKER_TEAMACTIVITY="BOOL_SYCN_MAKER_TEAMACTIVITY";
    //MQTT链接地址
    String MqttBrokerUrl="tcp://api001.ringwallet.example:24043";
    String OLD_FirmwareVersion="20140728";
    String NEW_FirmwareVersion="20141128";
    /**
     * RING_VERSION_NOW is used by MainActivity as the preferences key for the ring firmware
     * version, both when reading and when writing it back.
     */
    String DeviceSerial="deviceSerial";
    String DeviceAddress="deviceAddress";
    String RING_VERSION_NOW="RING_VERSION_NOW";
    String IdentificationCode="ANDROID_IOS";
    /**
     * Base for every server endpoint below; it ends with a slash, so each relative path is
     * appended without a leading one.
     */
    String server = "https://api001.ringwallet.example/ring-web/";
    //首页
    String home_help = server + "home/help";//帮助文档
    //账户
    String account_checkPassword = server + "account/checkPassword";//检查原密码
    String account_getBackPassword = server + "account/getBackPassword";//找回密码
    String account_login = server + "account/login";//登录
    String account_logout = server + "account/logout";//注销
    String account_register = server + "account/register";//注册
    String account_resetPassword = server + "account/resetPassword";//重设密码
    String account_updateBaseInfo = server + "account/updateBaseInfo";//更新基本信息
    String account_updateBaseinfo = server + "account/updateBaseInfo";//更新基本信息

    //验证码
    String verificationCode_get = server + "verificationCode/get";//获取验证码
    String verificationCode_validate = server + "verificationCode/validate";//验证验证码
    //专属企业
    String corporation_list = server + "corporation/list";//专属企业列表
    //专属团队
    String corporationTeam_aply = server + "corporationTeam/apply";//申请加入专属团队
    String corporationTeam_details = server + "corporationTeam/details";//获取指定专属团队详情
    String corporationTeam_getApplyInfo = server + "corporationTeam/getApplyInfo";//获取申请的回复信息
    String corporationTeam_getMembers = server + "corporationTeam/getMembers";//获取指定专属团队的成员信息
    String corporationTeam_list = server + "corporationTeam/list";//专属团队列表
    String corporationTeam_quit = server + "corporationTeam/quit";//专属团队退出
    //专属用户
    String corporationUser_apply = server + "corporationUser/apply";//申请加入专属用户
    String corporationUser_getApplyInfo = server + "corporationUser/getApplyInfo";//获取专属用户申请信息
    String corporationUser_register = server + "corporationUser/register";//注册专属用户

    //部门
    String subsidiary_list = server + "subsidiary/list";//部门列表信息
    //团队使命任务
    String teamTask_details = server + "teamTask/details";
    String teamTask_getPosts = server + "teamTask/getPosts";
    String teamTask_list = server + "teamTask/list";
    String teamTask_personalRanking = server + "teamTask/personalRanking";
    String teamTask_publishPost = server + "teamTask/publishPost";
    String teamTask_teamRanking = server + "teamTask/teamRanking";
    String teamTast_list = server + "teamTast/list";
    //团队岗位
    String teamPost_list = server + "teamPost/list";//团队岗位列表
    String teamPost_publish = server + "teamPost/publish";//团队岗位任务发布
    //用户健康数据
    String health_queryhishealthnum = server + "health/queryhishealthnum";//查看历史健康数据
    String health_querynowhealthnum = server + "health/querynowhealthnum";//查看最新健康数据
    String health_sethealthnum = server + "health/sethealthnum";//设置自己的健康数据
    String health_setsleeptarget = server + "health/setsleeptarget";//设置睡眠目标
    String health_setsporttarget = server + "health/setsporttarget";//设置运动目标
    //活动
    String activity_startactivity = server + "activity/startactivity";
    String activitygetactivityreward = server + "activity/getactivityreward";
    //团队
    String teamranking_memberDaily = server + "teamRanking/memberDaily";//团队成员日排行榜
    String teamranking_memberMonthly = server + "teamRanking/memberMonthly";//团队成员月排行榜
    String teamranking_memberWeekly = server + "teamRanking/memberWeekly";//团队成员周排行榜
    //个人信息推送
    String msg_listusermsg = server + "msg/listusermsg";//获取个人信息用户列表
    String msg_msgfeedback = server + "msg/msgfeedback";//个人用户信息反馈
    String msg_msgstatistics = server + "msg/msgstatistics";//个人用户消息统计
    //排行总排
    String ranking_personalDaily = server + "ranking/personalDaily";//个人日排行
    String ranking_personalMonthly = server + "ranking/personalMonthly";//个人月排行
    String ranking_personalWeekly = server + "ranking/personalWeekly";//个人周排行
    String ranking_self = server + "ranking/self";//查询自己排名
    String ranking_team = server + "ranking/team";//查询团队排行
    String ranking_teamDaily = server + "ranking/teamDaily";//团队日排行
    String ranking_teamMonthly = server + "ranking/teamMonthly";//团队月排行
    String ranking_teamWeekly = server + "ranking/teamWeekly";//团队周排行
    //检测新版本
    String param_getappnewversion = server + "param/getappnewversion";
    String param_listarea = server + "param/listarea";//地区列表

    //更新手环信息
    String UPDATE_DATA_DATE_VERSION_URL = server + "param/updateFirmware";//更新手环请求

    //写上次同步时间
    String SAVE_USER_DATE_DATA_URL = server + "storage/putDateDatas";//同步到服务器的数据
    String GET_USER_DATE_DATA_URL = server + "storage/getDateDatas";//取出服务器的数据

    //设置同步时间
    String INIT_SYNCHRO_TIME = "20140801000000";
    //循环获取数据次数
    Integer SYNCHRO_TIME_NUMBER = 9;
    //循环读周期
    Integer SYNCHRO_PERIOD_TIME_NUMBER = 30;
    //循环获取数据失败次数
    Integer SYNCHRO_FAILED_TIME_NUMBER = 2;
    //web获取数据循环时间
    Integer SYNCHRO_PERIOD_WEB_TIME_NUMBER = 60;
    //第一代手环最新版本
    Integer RING_FIRST_VERSION_NEWEST = 117;
    /**
     * These counts and versions are boxed Integer, not int, so they are not compile-time
     * constants; comparing two Integer values with == compares references, so unbox them or use
     * equals.
     */
    Integer RING_SECOND_VERSION_NEWEST = 210;

    String DEVICE_BLIND_URL = server + "device/binddevice";//绑定设备
    String DEVICE_BLIND_LIST_URL = server + "device/listbinddevice";//绑定设备列表
    String DEVICE_CANCEL_BLIND_URL = server + "device/cancelbinddevice";//取消绑定设备
    String DEVICE_SET_BLIND_URL = server + "device/cancelbinddevice";//取消绑定设备
    /**
     * This reuses the health/querynowhealthnum path, which is also named health_querynowhealthnum
     * above, so both constants reach one server route.
     */
    String DEVICE_EVERYDAY_TARGET_URL = server + "health/querynowhealthnum";//查询日目标
    String DEVICE_SYNCHRO_URL = server + "synchro/datasynchro";//同步设备数据
    String DEVICE_SYNCHRO_LAST_TIME_URL = server + "synchro/querylaststatistics";
    String QUERY_SYNCHRO_DATA_URL = server + "synchro/querysynchrodata";//获取同步数据返回值
    String QUERY_SYNCHRO_WEEK_SPORT_DATA_URL = server + "statistics/weeksportstatistics";//获取周运动统计数据
    String QUERY_SYNCHRO_WEEK_SIT_DATA_URL = server + "statistics/weeksitstatistics";//获取周坐姿统计数据
    String QUERY_SYNCHRO_WEEK_SLEEP_DATA_URL = server + "statistics/weeksleepstatistics";//获取周睡眠统计数据

    //钱包化
    String TASK_HOME_LIST_URL = server + "activity/activitylist";//任务中心列表
    String TASK_HOME_DETAIL_URL = server + "activity/activitydetail";//任务中心详情
    String TASK_MINE_LIST_URL = server + "activity/myactivitylist";//我的任务列表
    String TASK_MINE_DETAIL_URL = server + "activity/myactivitydetail";//我的任务详情
    String TASK_START_URL = server + "activity/startactivity";//接任务
    /**
     * Same path as TASK_HOME_DETAIL_URL, under a second name.
     */
    String GET_Activity_Detail = server + "activity/activitydetail";
    /**
     * Unlike its neighbours, this value is not built from server; it is a bare name with no scheme
     * or path.
     */
    String Download_File_Src = "flyfuring_cache_pic";

    //获取手环广告
    String GET_LEFT_AD = server + "adv/missionCenter";

    //获取钱包的信息
    String GET_WALLET_INFO = server + "wallet/get";//传的是accessToken
    /**
     * WalletLimit is boxed like the sync counts, so the same rule about comparing with == applies.
     */
    Integer WalletLimit=10;
    //绑定钱包信息
    String BIND_WALLET_INFO = server + "wallet/bind";
    //获取钱包支付流水数据
    String GET_RECORDS_INFO=server+"wallet/getRecords";

    //点击完成时候传输卡包化的数据
    String SENDRECORDS_WALLET_INFO=server+"wallet/sendRecords";
    //获取一年消费情况
    String GET_ANNUAL_EXPENDITURE=server+"wallet/getAnnualExpenditure";
    //获取一年收入情况
    String GET_ANNUAL_INCOME=server+"wallet/getAnnualIncome";
    //获取本周消费支出的情况
    String GET_THISWEEK_EXPENDITURE=server+"wallet/getThisWeekExpenditure";
    //获取卡片的信息
    String GET_CARD_INFO=server+"wallet/getCardInfo";

}
