package cn.quatevia.object;

/**
 * Values shared by the screens and the server protocol: reply fields and codes, third-party
 * account types, ad positions, smart-alarm types and the keys of their JSON settings, and the
 * extras passed between the alarm screens.
 */
public class Constant {
    /** The reply field that carries the result code, and the code for success. */
    public static final String FIELD_RTN = "returnCode";
    public static final String FIELD_RTN2 = "retCode";
    public static final String RES_SUCCESS = "0000";
    public static final String RES_SUCCESS2 = "0";

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    /** tpType of the third-party accounts. */
    public static final String THIRD_TYPE_QQ = "qq";
    public static final String THIRD_TYPE_WEIBO = "weibo";
    public static final String THIRD_TYPE_WEIXIN = "weixin";
    /** firstLogin of a third-party login: the account exists, or it still needs a phone. */
    public static final String THIRD_LOGIN_IS_EXIST = "0";
    public static final String THIRD_LOGIN_NOT_EXIST = "1";

    /** Ad positions, as the server names them. */
    public static final String AD_POS_STARTUP = "startup";
    public static final String AD_POS_HOME = "home";
    public static final String AD_POS_MENU = "menu";
    public static final String AD_POS_DISCOVERY = "discovery";

    /** Characters that a number-only edit field accepts. */
    public static final String EDITTEXT_DIGITS = "0123456789";

    /** Types of the smart-alarm settings saved on the server. */
    public static final int SMART_ALARM_TYPE_ClOCK = 1;
    public static final int SMART_ALARM_TYPE_SEDENTARY = 2;
    public static final int SMART_ALARM_TYPE_ANTILOST = 3;
    public static final int SMART_ALARM_TYPE_PHONE = 4;
    public static final int SMART_ALARM_TYPE_MSG = 5;
    public static final int SMART_ALARM_TYPE_TURNLIGTHEN = 6;

    /** Keys of a smart-alarm setting's JSON content. */
    public static final String SA_CONTENT = "content";
    public static final String SA_ISOPEN = "isOpen";
    public static final String SA_DELAY = "delay";
    public static final String SA_CYCLE = "cycle";
    public static final String SA_STARTTIME = "startTime";
    public static final String SA_ENDTIME = "endTime";
    public static final String SA_SIT_TIME = "sitTime";
    public static final String SA_WAKEUP = "wakeUp";
    public static final String SA_CLOCK_ID = "clockId";
    public static final String SA_CLOCK_NAME = "clockName";
    public static final String SA_CLOCK_TIME = "clockTime";

    /** Extras between the alarm screens. */
    public static final String ALARM_TIME = "time";
    public static final String ALARM_LABEL = "label";
    public static final String ALARM_PERIOD = "period";
    public static final String ALARM_VIBRATION_MODE = "vibrationMode";
    public static final String ALARM_WAKEUP = "wakeUp";
    public static final String ALARM_LABEL_CUSTOM = "闹钟";
    public static final String AlARM_LABEL_ONCE = "一次";
    public static final String AlARM_LABEL_TODAY = "今天";

    /** The older screens' state between screens: set 1 when a team post changed, so its list reloads. */
    public static int DTTYPE = 0;
    /** Set 1 when a team task changed, so its details reload. */
    public static int TEAMTASTLIST = 0;
    /** Message settings: new messages shown, with sound, with vibration. */
    public static boolean NEWMESSAGE = true;
    public static boolean VOICE = true;
    public static boolean VIBRATION = true;
    /** "1" while the user is a member of the team shown, "0" when not. */
    public static String isMember = "0";
}
