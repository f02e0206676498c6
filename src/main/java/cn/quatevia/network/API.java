/*
 * Holds the app's network settings as constants: a few base addresses, endpoint URLs built by
 * joining a base with a path, and a handful of key names, version values and counters. Every field
 * of an interface is implicitly public, static and final. A field made only from string literals
 * and other such constants is a compile-time constant, so the compiler copies its text into each
 * class that reads it, and those classes must be recompiled after a change here. Several endpoints
 * appear under two names with the same text.
 */
package cn.quatevia.network;

/**
 * Declares no methods and exists only for its constants, which callers read as API.name.
 */
public interface API {

    /**
     * Most endpoints below are built on this base. A field's initializer may not use a later field
     * by its simple name, so every base must stay above the first constant built on it.
     */
    String server = "http://api001.ringband.example/ringband-web/";
    /**
     * Within this interface, only GET_DESTINY_LIST is built on this base.
     */
    String serverLS = "http://api002.ringband.example/ss/";
    /**
     * Within this interface, only the weather and nickname endpoints are built on this base.
     */
    String serverLS2 = "http://api002.ringband.example/nss/";
    /**
     * The device bind, list, unbind and update endpoints use this base, as do the activity lists,
     * sensor data, reminders, UI config and tip images.
     */
    String serverp = "http://p001.ringband.example/app-api/";
    /**
     * Within this interface, only the topic-get and message-report endpoints are built on this
     * base. Changing it moves both and nothing else.
     */
    String serverMessage = "http://192.168.16.179:8080/smg/";
    /**
     * Within this interface, only MEDAL_URL is built on this base, and it adds its own sub-path
     * first.
     */
    String task_server ="http://task001.ringband.example/";
    /**
     * Within this interface, only file_imgUpload is built on this base.
     */
    String pic_url_server = "http://api001.ringband.example/dodo_file/";

    //注册
    String account_register = server + "account/register";
    //登录
    String account_login = server + "account/login";
    //登出
    String account_logout = server + "account/logout";
    //更新用户
    String account_updateBaseInfo= server + "account/updateBaseInfo";
    //找回密码
    String account_getBackPassword = server + "account/getBackPassword";
    //重置密码
    String account_resetPassword = server + "account/resetPassword";
    //找回密码
    String found_pass_word = server + "account/getBackPassword";
    //第三方登陆
    String third_login= server+"tpaccount/tplogin";
    //第三方绑定手机申请
    String third_bind_phone= server+"tpaccount/tpregapply";
    //第三方绑定手机验证码
    String third_bind_phone_check= server+"tpaccount/tpregvalidate";
    //添加第三方账号
    String tpaccountAdd = server + "tpaccount/add";
    //移除第三方账号
    String tpaccountRemove = server + "tpaccount/remove";
    /**
     * Has the same text as account_updateBaseInfo, so both names reach one endpoint. Changing only
     * one of them would send callers of the two names to different places.
     */
    String account_updateBaseinfo = server + "account/updateBaseInfo";//更改账户信息
    //上传照片
    String file_imgUpload = pic_url_server + "file/upload";

    //切换app账号
    String accountList = server + "tpaccount/list";
    //手机号切换账号申请
    String accountApplyPhone = server + "tpaccount/applyphone";
    //绑定账号
    String accountBindphone = server + "tpaccount/bindphone";
    //获取验证码
    String verificationCode_get = server + "verificationCode/get";
    //校验验证码
    String verificationCode_validate = server + "verificationCode/validate";


    //通用
    //获取区域列表
    String param_listarea =server + "param/listarea";
    //获取最新app版本信息
    String param_getappnewversion =server + "param/getappnewversion";
    /**
     * Like the other account endpoints, this is built on server.
     */
    String account_checkPassword=server + "account/checkPassword";
    /**
     * This and the next three values are bare strings, not URLs, and no base is joined to them.
     */
    String DeviceSerial="deviceSerial";
    String DeviceAddress="deviceAddress";
    /**
     * A fixed literal that is not derived from any base.
     */
    String IdentificationCode="ANDROID_IOS";
    /**
     * A fixed string of 14 digits kept as text, not as a number.
     */
    String INIT_SYNCHRO_TIME="20140801000000";
    /**
     * This and the next three counters are boxed Integer values. They are therefore not
     * compile-time constants: they are read from this interface when it is initialized, not copied
     * into callers, and they are unboxed wherever arithmetic uses them.
     */
    Integer SYNCHRO_TIME_NUMBER=9;
    Integer SYNCHRO_PERIOD_TIME_NUMBER=30;
    Integer SYNCHRO_FAILED_TIME_NUMBER=2;
    Integer SYNCHRO_PERIOD_WEB_TIME_NUMBER=60;
    /**
     * This value and NEW_FirmwareVersion are both eight-digit strings, not numbers.
     */
    String OLD_FirmwareVersion="20140728";
    String NEW_FirmwareVersion="20141128";
    /**
     * The tcp scheme and the port are written out in full here, not derived from server, so
     * changing server leaves this value unchanged.
     */
    String MqttBrokerUrl="tcp://api001.ringband.example:24043";
    //手环最新版本号
    Integer RING_FIRST_VERSION_NEWEST=117;
    /**
     * The second part of the newest ring version, paired with RING_FIRST_VERSION_NEWEST above. It
     * is also a boxed Integer, not a compile-time constant.
     */
    Integer RING_SECOND_VERSION_NEWEST=210;
    //gps定位信息
    String gpsLocation=server + "param/gps2";

    //设置运动目标
    String health_setsporttarget=server + "health/setsporttarget";
    //设置睡眠目标
    String health_setsleeptarget=server + "health/setsleeptarget";
    //设置健康数值
    String health_sethealthnum=server + "health/sethealthnum";
    //查询当前健康目标
    String health_querynowhealthnum=server + "health/querynowhealthnum";
    //查询历史健康目标
    String health_queryhishealthnum=server + "health/queryhishealthnum";
    //个人日排名
    String ranking_personalDaily=server + "ranking/personalDaily";
    //个人周排名
    String ranking_personalWeekly=server + "ranking/personalWeekly";
    //个人月排名
    String ranking_personalMonthly=server + "ranking/personalMonthly";
    //为好友点赞
    String likePerson=server + "ranking/likePerson";
    //为本团成员点赞
    String likeTeamMember=server + "teamRanking/likeMember";
    //为其他团点赞
    String likeTeam=server + "ranking/likeTeam";
    //团队排名
    String ranking_team=server + "ranking/team";
    //团队日排名
    String ranking_teamDaily=server + "ranking/teamDaily";
    //团队周排名
    String ranking_teamWeekly=server + "ranking/teamWeekly";
    //团队月排名
    String ranking_teamMonthly=server + "ranking/teamMonthly";
    //团队成员日排名
    String teamranking_memberDaily=server + "teamRanking/memberDaily";
    //团队成员周排名
    String teamranking_memberWeekly=server + "teamRanking/memberWeekly";
    //团队成员月排名
    String teamranking_memberMonthly=server + "teamRanking/memberMonthly";
    //个人总排名
    String ranking_self=server + "ranking/self";
    //个人积分信息
    String personalPoints=server + "spoint/info";
    //子机构列表
    String subsidiary_list=server + "subsidiary/list";
    //组织列表
    String corporation_list =server + "corporation/list";
    //申请成为组织用户
    String corporationUser_apply =server + "corporationUser/apply";
    //申请进入子机构
    String corporationTeam_aply =server + "corporationTeam/apply";
    //注册组织用户
    String corporationUser_register =server + "corporationUser/register";
    //获取组织用户信息
    String corporationUser_getInfo =server + "corporationUser/info";
    //获取组织用户申请信息
    String corporationUser_getApplyInfo =server + "corporationUser/getApplyInfo";
    //获取组申请信息
    String corporationTeam_getApplyInfo =server + "corporationTeam/getApplyInfo";


    //app调用查看版本更新信息
    String RING_VERSION_NOW = "RING_VERSION_NOW";
    //app调用查看版本更新信息
    String Bool_Update_Ring = "Bool_Update_Ring";
    //app调用获取设备列表
    String DEVICE_BLIND_LIST_URL = serverp + "device/list";
    //app调用绑定设备接口
    String DEVICE_BLIND_URL = serverp + "device/androidBind";
    //设备取消绑定接口
    String DEVICE_SET_BLIND_URL = server + "device/cancelbinddevice";
    //app调用解绑定接口
    String DEVICE_CANCEL_BLIND_URL = serverp + "device/unbind";
    //app调用最后同步时间接口
    String DEVICE_SYNCHRO_LAST_TIME_URL = server + "synchro/querylaststatistics";
    //app调用数据同步上传接口
    String DEVICE_SYNCHRO_URL = server + "synchro/datasynchro";
    //更新设备信息接口
    String UPDATE_DEVICE_INFO = serverp + "device/androidUpdate";
    //app查询同步数据接口
    String QUERY_SYNCHRO_DATA_URL = server + "synchro/querysynchrodata";
    //app查询周睡眠数据接口
    String QUERY_SYNCHRO_WEEK_SLEEP_DATA_URL = server + "statistics/weeksleepstatistics";
    //app查询周运动数据接口
    String QUERY_SYNCHRO_WEEK_SPORT_DATA_URL = server + "statistics/weeksportstatistics";
    //app查询周久坐数据接口
    String QUERY_SYNCHRO_WEEK_SIT_DATA_URL = server + "statistics/weeksitstatistics";
    //更新数据接口版本号
    String UPDATE_DATA_DATE_VERSION_URL = server + "param/updateFirmware";
    //补充获取某段时间内每日的运动数据和睡眠数据
    String GET_USER_DATE_DATA_URL = server + "storage/getDateDatas";
    //补充存储某段时间内的运动数据和睡眠数据
    String SAVE_USER_DATE_DATA_URL = server + "storage/putDateDatas";
    //获取今日健康运动和睡眠目标
    String DEVICE_EVERYDAY_TARGET_URL = server + "health/querynowhealthnum";

    //成就列表接口
    String MEDAL_URL = task_server + "medal-web/medal/details";


    //获取任务数据
    String GET_MISSION_DATA = server + "task/me";

    //设置页面接口
    String CALNENIX_ABOUT_URL = server + "home/about?v=";
    /**
     * Has the same text as home_help, so both names reach one page.
     */
    String CALNENIX_HELP_URL = server + "home/help";
    /**
     * A full literal that is not built on any base, so changing the base fields never affects it.
     */
    String CALNENIX_BUY_URL = "http://ok.jd.com/m/index-1000001870.htm";
    /**
     * Same value as CALNENIX_HELP_URL. Keep the two names in step if one changes.
     */
    String home_help = server + "home/help";
    //商城
    String CALNENIX_MALL_INDEX = server + "mall/index";
    /**
     * Sits beside CALNENIX_MALL_INDEX on the same base, with only the last path segment different.
     */
    String CALNENIX_MALL_EXCHANGE = server + "mall/exchange";
    //钱包页面链接
    String calnenixWebUrl = "https://spi100.ringband.example/wallet-web/home/index";
    ///TASK模块接口
    //获取home首页任务列表
    String TASK_HOME_LIST_URL = serverp + "activity/list";
    //获取mine首页任务列表
    String TASK_MINE_LIST_URL = serverp + "activity/my";
    //获取home页单个任务的详情列表
    String TASK_HOME_DETAIL_URL = server + "activity/activitydetail";
    //获取mine页单个任务的详情列表
    String TASK_MINE_DETAIL_URL = server + "activity/myactivitydetail";
    //开启任务接口
    String TASK_START_URL = server + "activity/startactivity";
    //获取最新添加的任务ID接口
    String GET_LATEST_ACT_ID = serverp + "activity/latest";
    //获取服务器活动列表接口
    String GET_SERVER_LIST = serverp + "thirdapp/list";
    //获取服务活动单个UID接口
    String GET_UID = serverp + "thirdapp/adapter/3";
    //获取组队团队列表接口
    String TASK_TEAM_ACT_LIST_URL = server + "teamTask/list";
    //开启活动
    String activity_startactivity = server + "activity/startactivity";
    //领取活动奖励
    String activitygetactivityreward = server + "activity/getactivityreward";
    //获取屏蔽消息接口
    String PUSH_TYPELIST = server + "push/typelist";
    //屏蔽消息接口
    String PUSH_CONFIG = server + "push/config";
    //获取消息列表
    String PUSH_LIST = server + "push/list";
    //wallet接口
    String GET_ANNUAL_INCOME = server + "wallet/getAnnualIncome";//获取全年收入
    /**
     * Pairs with GET_ANNUAL_INCOME; both are on server under the wallet path.
     */
    String GET_ANNUAL_EXPENDITURE = server + "wallet/getAnnualExpenditure";//获取全年支出
    /**
     * The page size for this request comes from WalletLimit below; the URL itself carries no
     * count.
     */
    String GET_RECORDS_INFO = server + "wallet/getRecords";//获取账单
    /**
     * Like the other wallet entries, this is built on server, not on a separate wallet base.
     */
    String GET_WALLET_INFO = server + "wallet/get";//获取钱包的基本信息
    /**
     * Unlike the URL constants around it, this is a boxed Integer, so it is not copied into
     * callers at compile time.
     */
    Integer WalletLimit = 10;//设置请求帐单的数量
    /**
     * Another wallet endpoint on server; only the path segment differs.
     */
    String GET_THISWEEK_EXPENDITURE=server + "wallet/getThisWeekExpenditure";//获取本周消费记录
    /**
     * Also built on server under the wallet path.
     */
    String GET_CARD_INFO=server + "wallet/getCardInfo";//获取绑定账户信息
    /**
     * Also built on server under the wallet path.
     */
    String BIND_WALLET_INFO=server + "wallet/bind";//绑定钱包
    /**
     * The last wallet endpoint in this group, also on server.
     */
    String SENDRECORDS_WALLET_INFO=server + "wallet/sendRecords";//发红包接口


    /**
     * Points at a static image under serverp, not at an API call.
     */
    String IMG_TIPS_NEW = serverp + "img/uiconfig/new.png";
    /**
     * A second static image under the same serverp image path as IMG_TIPS_NEW.
     */
    String IMG_TIPS_DOT = serverp + "img/uiconfig/dian.png";
    /**
     * Forms a get and put pair with PHONE_UPDATE under the same serverp path.
     */
    String GET_PHONE_DATA = serverp + "SensorData/getdata";
    /**
     * The upload half of the pair, next to GET_PHONE_DATA.
     */
    String PHONE_UPDATE = serverp + "SensorData/putdata";

    /**
     * A plain name with no base joined to it, so changing the base fields never affects it.
     */
    String Download_File_Src = "flyfuring_cache_pic";

    //获取广告接口
    String GET_ADVERTISE_DATA=server+"ad/getAd";

    /**
     * Shares its base and path prefix with GET_ADVERTISE_DATA; only the final segment differs.
     */
    String GET_ADVERTISE_DATA_CITY=server+"ad/getAdByCity";
    //获取任务中心广告
    String GET_LEFT_AD=server+"adv/missionCenter";

    //获取二维码的请求
    String GET_WECHAT_DEVICEINFO = serverp + "weixin/getqrcode";

    //绑定二维码
    String PUT_WECHAT_DEVICEINFO = serverp + "weixin/bind";
    //判断是否有绑定微信二维码
    String WECHAT_GET_INFO = serverp + "weixin/getinfo";
    //获取token
    String GET_WECHAT_G_ACCTOKEN = serverp + "weixin/token";

    //腾讯运动绑定
    String TENCENT_BIND_INFO = serverp + "qqhealth/bind";
    //腾讯运动解绑定
    String TENCENT_UNBIND_INFO = serverp + "qqhealth/unbind";
    //腾讯运动绑定与否
    String TENCENT_GET_INFO = serverp + "qqhealth/getinfo";

    //该接口可以用来获取运动提醒
    String GET_SMART_ALARM_SETTINGS = serverp + "reminder/list";
    //该接口可以用来CReate/Update运动提醒
    String SAVE_SMART_ALARM_SETTINGS = serverp + "reminder/save";


    //获取UI配置
    String CONFIG_URL = serverp + "config/getUIConfig";

    //获取天气
    String GET_WEATHER = serverLS2 + "weather/get";
    //获取昵称
    String get_nickname = serverLS2 + "nickname/get";
    //意见反馈
    String msg_msgfeedback = server + "msg/msgfeedback";
    //获取用户消息列表
    String msg_listusermsg = server + "msg/listusermsg";
    //消息统计
    String msg_msgstatistics = server + "msg/msgstatistics";
    //获取缘分详情
    String GET_DESTINY_LIST=serverLS+"love/detail";
    //获取活动详情请求
    String GET_Activity_Detail=server+"activity/activitydetail";
    //获取组列表
    String corporationTeam_list=server+"corporationTeam/list";
    //获取周统计数据
    String GET_WEEK_DATE=server+"statistics/week";
    //是否同步组队活动
    String BOOL_SYCN_MAKER_TEAMACTIVITY = "BOOL_SYCN_MAKER_TEAMACTIVITY";
    //获取组详情
    String corporationTeam_details=server+"corporationTeam/details";

    //获得组内成员列表
    String corporationTeam_getMembers=server+"corporationTeam/getMembers";
    //获取可操作的帖子列表
    String teamPost_list=server+"teamPost/list";

    //发贴
    String teamPost_publish=server+"teamPost/publish";
    //退组接口
    String corporationTeam_quit=server+"corporationTeam/quit";
    //组队任务列表
    String teamTask_list=server+"teamTask/list";
    //组队任务列表
    String teamTast_list=server+"teamTast/list";
    //获取任务帖子
    String teamTask_getPosts=server+"teamTask/getPosts";
    //获取任务详情
    String teamTask_details=server+"teamTask/details";
    //任务个人排名
    String teamTask_personalRanking = server+"teamTask/personalRanking";
    //发帖以及回复公用的接口
    String teamTask_publishPost = server+"teamTask/publishPost";
    //任务团队排名
    String teamTask_teamRanking = server+"teamTask/teamRanking";
   /**
    * Names a static page under server, not an API call, so callers load it rather than post to it.
    */
   String GROUP_INTRO = server + "html/static/html/static/intro_group.html";
    //获取话题消息
    String GET_TOPIC_MESSAGE = serverMessage + "topic/get";
    //上报消息
    String REPORT_TOPIC_MESSAGE = serverMessage + "message/report";

}
