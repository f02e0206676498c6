package cn.quatevia.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/** The app's settings: first-run flags, the server's UI configuration and the bracelet's reminders. */
@SharedPref(mode = 4,value=SharedPref.Scope.UNIQUE)
public interface ConfigPref {
    /** True until the first-run guide has been shown. */
    @DefaultBoolean(true)
    boolean showWelcome3();

    @DefaultString("")
    String leftData();

    @DefaultString("")
    String helpersData();

    @DefaultString("")
    String tabsData();

    @DefaultString("")
    String userTarget();

    @DefaultString("")
    String redUrl();

    @DefaultString("")
    String runAdUrl();

    @DefaultString("")
    String getuiClientId();

    /** When the next verification code may be asked for, in milliseconds. */
    @DefaultLong(0)
    long codeTime();

    @DefaultString("")
    String lastTimeUserCancelUpdate();

    @DefaultBoolean(true)
    boolean getNewMessage();

    @DefaultBoolean(true)
    boolean messageShake();

    @DefaultBoolean(true)
    boolean messageVoice();

    @DefaultBoolean(true)
    boolean showBusDot();

    @DefaultBoolean(false)
    boolean showUnbind();

    @DefaultBoolean(true)
    boolean isDefaultSetting();

    @DefaultString("")
    String alarmSetting();

    @DefaultString("")
    String alarmSmartSetting();

    @DefaultBoolean(false)
    boolean hasNewAlarmSetting();

    @DefaultBoolean(false)
    boolean antilostRemind();

    @DefaultString("")
    String antilostSmartSetting();

    @DefaultBoolean(false)
    boolean hasNewAnitlostSetting();

    @DefaultBoolean(false)
    boolean phoneRemind();

    @DefaultString("")
    String phoneSmartSetting();

    @DefaultBoolean(false)
    boolean hasNewPhoneSetting();

    @DefaultInt(3)
    int vibrationDelay();

    @DefaultBoolean(false)
    boolean smsRemind();

    @DefaultString("")
    String smsSmartSetting();

    @DefaultBoolean(false)
    boolean hasNewSmsSetting();

    @DefaultBoolean(false)
    boolean sedentaryRemind();

    @DefaultString("09:00")
    String sedentaryBeginTime();

    @DefaultString("18:00")
    String sedentaryEndTime();

    @DefaultInt(30)
    int sedentaryInterval();

    @DefaultString("")
    String sedentaryPeriod();

    @DefaultString("")
    String sedentarySmartSetting();

    @DefaultBoolean(false)
    boolean hasNewSedentarySetting();

    @DefaultBoolean(false)
    boolean turnAndLigthen();

    @DefaultString("")
    String turnAndLigthenSetting();

    @DefaultBoolean(false)
    boolean hasNewTurnAndLigthenSetting();

    @DefaultBoolean(false)
    boolean preventNightTouch();

    @DefaultString("22:00")
    String nightTouchBeginTime();

    @DefaultString("07:00")
    String nightTouchEndTime();

    @DefaultBoolean(false)
    boolean hasNewNightTouchSetting();
}
