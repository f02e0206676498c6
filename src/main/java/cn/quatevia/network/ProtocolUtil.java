/*
 * Turns each server operation into a flat string-to-string parameter map and constructs a new
 * Protocol with that map, a fixed endpoint URL and the caller's CallBack. Every request method
 * returns void and keeps no reference to the Protocol, so the caller can see a reply only through
 * the CallBack it passed in. Ints, booleans and doubles are turned into text before they enter the
 * map, and a few methods add a key only when a value is present. Two checkers, isSuccess and
 * isC010, read the return-code field of a parsed JSON reply. The class has no fields except
 * constants, so no state carries over between calls and they can be made in any order.
 */
package cn.quatevia.network;

import android.content.Context;
import android.text.TextUtils;

import cn.quatevia.network.Protocol.CallBack;
import cn.quatevia.object.Constant;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and int constants. Nothing in it is instantiated or changed at run
 * time, so callers share no mutable state through this class.
 */
public class ProtocolUtil {
    /**
     * Codes for the type parameter of fectchVerifyCode and doVerify. Each int is sent as its
     * decimal text, so VERIFY_CODE_TYPE_ALTER_PASSWD goes out as "3". Changing a value changes
     * what the server receives.
     */
    public static final int VERIFY_CODE_TYPE_REGISTER = 1;
    public static final int VERIFY_CODE_TYPE_BIND_PHONE = 2;
    public static final int VERIFY_CODE_TYPE_ALTER_PASSWD = 3;// 修改密码
    public static final int VERIFY_CODE_TYPE_FORGOT_PASSWD = 4;//忘记密码

    /**
     * Returns true only when the reply carries an accepted success code. FIELD_RTN is checked
     * first and accepts either RES_SUCCESS or RES_SUCCESS2. FIELD_RTN2 is read only when FIELD_RTN
     * is absent, and there only RES_SUCCESS2 counts. A reply with neither field yields false. A
     * null resp throws NullPointerException at the first has call, because nothing guards against
     * it.
     */
    public static boolean isSuccess(JSONObject resp) {
        // This initial true is never returned as it stands. Every branch and the catch overwrite
        // it, so the method cannot report success by default.
        boolean isSuccess = true;
        try {
            if (resp.has(Constant.FIELD_RTN)) {
                // getString is called twice on the same key, and the second call is skipped when
                // the first comparison matches. equals compares exact, case-sensitive text.
                isSuccess = resp.getString(Constant.FIELD_RTN).equals(Constant.RES_SUCCESS) || resp.getString(Constant.FIELD_RTN).equals(Constant.RES_SUCCESS2);
            } else if (resp.has(Constant.FIELD_RTN2)) {
                // When both fields are present this branch is not reached. FIELD_RTN alone then
                // decides the result, even if FIELD_RTN2 holds a success code.
                isSuccess = resp.getString(Constant.FIELD_RTN2).equals(Constant.RES_SUCCESS2);
            } else {
                isSuccess = false;
            }
        } catch (JSONException e) {
            // If getString throws, the reply counts as a failure, so an unreadable field can never
            // pass as success.
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Tests whether the return code is exactly the literal "c010", using the same field order as
     * isSuccess: FIELD_RTN wins when present, otherwise FIELD_RTN2. Unlike isSuccess, the starting
     * value is false, so a reply with neither field returns false without an else branch.
     */
    public static boolean isC010(JSONObject resp) {
        boolean isSuccess = false;
        try {
            if (resp.has(Constant.FIELD_RTN)) {
                // The match is exact and case-sensitive, so "C010" or a value with surrounding
                // spaces does not match.
                isSuccess = resp.getString(Constant.FIELD_RTN).equals("c010");
            } else if (resp.has(Constant.FIELD_RTN2)) {
                isSuccess = resp.getString(Constant.FIELD_RTN2).equals("c010");
            }
        } catch (JSONException e) {
            // A read failure counts as no match, the same as a missing field.
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * The map holds exactly two entries, mobile and type. type goes through type + "" with no
     * range check, so any int is sent; VERIFY_CODE_TYPE_REGISTER becomes "1".
     */
    public static void fectchVerifyCode(Context context, Protocol.CallBack callback, String mobile, int type) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("mobile", mobile);
        parmaMap.put("type", type + "");
        new Protocol(context, "http://api001.fitband.example/fitband-web/verificationCode/get", parmaMap, callback);
    }

    /**
     * Uses the same mobile and type keys as fectchVerifyCode and adds the user's entry under code.
     * Neither the code's length nor its format is checked before sending.
     */
    public static void doVerify(Context context, Protocol.CallBack callBack, String mobile,
                                String validatecode, int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("type", type + "");
        map.put("code", validatecode);
        new Protocol(context, "http://api001.fitband.example/fitband-web/verificationCode/validate", map, callBack);
    }

    /**
     * Sends the credentials and token with a fixed language "CN", appSysType "android", the app
     * key and the version name from Util. mac and deviceName go out as hardwareId and
     * hardwareName. The password is placed in the map exactly as passed in.
     */
    public static void register(Context context, Protocol.CallBack callBack, String username, String password, String token, String mac, String deviceName) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("username", username);
        parmaMap.put("password", password);
        parmaMap.put("language", "CN");
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("token", token);
        parmaMap.put("appKey", "YOUR_APP_KEY");
        parmaMap.put("appSysType", "android");
        parmaMap.put("hardwareId", mac);
        parmaMap.put("hardwareName", deviceName);
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/register", parmaMap, callBack);
    }

    /**
     * Sends nickname and gender together to account/updateBaseInfo, with gender as decimal text (1
     * becomes "1"). Several other update methods use the same endpoint. Each of those sends only
     * its own field plus accessToken, version and language.
     */
    public static void updatePersonalInfo(Context context, Protocol.CallBack callBack, String accessToken, String nickname, int gender) {
        // Each call builds a fresh map, so values from one request never carry into the next.
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        parmaMap.put("nickname", nickname);
        parmaMap.put("gender", gender + "");
        new Protocol(context, "https://api001.fitband.example/fitband-web/account/updateBaseInfo", parmaMap, callBack);
    }

    /**
     * height, weight, birthday and age are strings and go into the map as given. A null argument
     * stays a null map value, so the caller must do any formatting or unit handling.
     */
    public static void updatePersonalInfoHWB(Context context, Protocol.CallBack callBack, String accessToken, String height, String weight, String birthday, String age) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        parmaMap.put("height", height);
        parmaMap.put("weight", weight);
        parmaMap.put("birthday", birthday);
        parmaMap.put("age", age);
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/updateBaseInfo", parmaMap, callBack);
    }

    /**
     * Uses the same keys as register except token and appKey, which are left out. The keys are
     * username, password, language, version, appSysType, hardwareId and hardwareName.
     */
    public static void login(Context context, Protocol.CallBack callBack, String username, String password, String mac, String deviceName) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("username", username);
        parmaMap.put("password", password);
        parmaMap.put("language", "CN");
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("appSysType", "android");
        parmaMap.put("hardwareId", mac);
        parmaMap.put("hardwareName", deviceName);
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/login", parmaMap, callBack);

    }

    /**
     * Needs no accessToken. Only appKey, appSysType "android", the current version name and
     * language "CN" are sent.
     */
    public static void checkAppUpdate(Context context, Protocol.CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appKey", "YOUR_APP_KEY");
        map.put("appSysType", "android");
        map.put("version", Util.getAppVersionName(context));
        map.put("language", "CN");
        new Protocol(context, "http://api001.fitband.example/fitband-web/param/getappnewversion", map, callBack);
    }

    /**
     * mac is sent under deviceMac and the deviceName argument under deviceSerial. generation is an
     * int sent as decimal text, so 2 becomes "2".
     */
    public static void bindBracelet(Context context, Protocol.CallBack callBack, String accessToken, String mac, String deviceName, int generation) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("deviceMac", mac);
        parmaMap.put("deviceSerial", deviceName);
        parmaMap.put("generation", generation + "");
        new Protocol(context, "http://p001.fitband.example/app-api/device/androidBind", parmaMap, callBack);
    }

    /**
     * Sends the same four keys as the shorter overload, plus Serial, WalletNO and WalletType with
     * exactly those capitals. Map keys are case-sensitive, so the spelling here is what goes out.
     * Both overloads post to the same URL.
     */
    public static void bindBracelet(Context context, Protocol.CallBack callBack, String accessToken, String mac, String deviceName, int generation, String serial, String walletNo, String walletType) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("deviceMac", mac);
        parmaMap.put("deviceSerial", deviceName);
        parmaMap.put("generation", generation + "");
        parmaMap.put("Serial", serial);
        parmaMap.put("WalletNO", walletNo);
        parmaMap.put("WalletType", walletType);
        new Protocol(context, "http://p001.fitband.example/app-api/device/androidBind", parmaMap, callBack);
    }

    /**
     * limit and skip are already strings and pass through unchanged. keyword is always put into
     * the map whatever its value, including null or empty, unlike the conditional tpOpenId in
     * thirdLogin.
     */
    public static void getGroupList(Context context, Protocol.CallBack callBack, String accessToken, String limit, String skip, String keyword) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("limit", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("keyword", keyword);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporation/list", parmaMap, callBack);
    }

    /**
     * Same paging keys as getGroupList plus isMember, which is sent as "1" for true and "0" for
     * false.
     */
    public static void getCorporationTeamList(Context context, Protocol.CallBack callBack, String accessToken, String limit, String skip, String keyword, boolean isMember) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("limit", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("keyword", keyword);
        parmaMap.put("isMember", (isMember ? "1" : "0"));
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationTeam/list", parmaMap, callBack);
    }

    /**
     * A single page of activities built from limit, skip and accessToken only. getMyActivityList
     * builds an identical map for a different endpoint.
     */
    public static void getActivityList(Context context, Protocol.CallBack callBack, String accessToken, String limit, String skip) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("limit", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/activity/list", parmaMap, callBack);
    }

    /**
     * Same three keys as getActivityList. Only the endpoint differs.
     */
    public static void getMyActivityList(Context context, Protocol.CallBack callBack, String accessToken, String limit, String skip) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("limit", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/activity/my", parmaMap, callBack);
    }

    /**
     * Adds teamId to the usual paging keys.
     */
    public static void getTeamActivityList(Context context, Protocol.CallBack callBack, String accessToken, String limit, String skip, String teamId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("limit", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("teamId", teamId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/teamTask/list", parmaMap, callBack);
    }

    /**
     * The limit argument is sent under the key number, not limit, while skip keeps its own name.
     * day goes out in whatever format the caller gives. getTeamRankingList uses the same keys.
     */
    public static void getPersonalRankingList(Context context, Protocol.CallBack callBack, String accessToken, String day, String limit, String skip) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("number", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("day", day);
        new Protocol(context, "http://api001.fitband.example/fitband-web/ranking/personalDaily", parmaMap, callBack);
    }

    /**
     * Sends the team id under id. getCorporationTeamDetail builds the same map for the same URL.
     */
    public static void getCorporationTeamInfo(Context context, Protocol.CallBack callBack, String accessToken, String id) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("id", id);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationTeam/details", parmaMap, callBack);
    }

    /**
     * The id argument is sent under the key corporationId.
     */
    public static void getCorporationInfo(Context context, Protocol.CallBack callBack, String accessToken, String id) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("corporationId", id);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationUser/getApplyInfo", parmaMap, callBack);
    }

    /**
     * Sends the team id under id and the entered teamCode as given.
     */
    public static void applyCorporationTeam(Context context, Protocol.CallBack callBack, String accessToken, String id, String teamCode) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("id", id);
        parmaMap.put("teamCode", teamCode);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationTeam/apply", parmaMap, callBack);
    }

    /**
     * Seven string fields are sent one-to-one under their parameter names. None is validated or
     * skipped, so null arguments still become map entries.
     */
    public static void applyCorporation(Context context, Protocol.CallBack callBack, String accessToken, String corporationCode, String corporationId,
                                        String subsidiaryId, String departmentId, String mobile, String name) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("corporationCode", corporationCode);
        parmaMap.put("corporationId", corporationId);
        parmaMap.put("subsidiaryId", subsidiaryId);
        parmaMap.put("departmentId", departmentId);
        parmaMap.put("mobile", mobile);
        parmaMap.put("name", name);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationUser/apply", parmaMap, callBack);
    }

    /**
     * As in getPersonalRankingList, the page size goes out under number.
     */
    public static void getTeamRankingList(Context context, Protocol.CallBack callBack, String accessToken, String day, String limit, String skip) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("number", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("day", day);
        new Protocol(context, "http://api001.fitband.example/fitband-web/ranking/teamDaily", parmaMap, callBack);
    }

    /**
     * The userId argument is sent under the key id.
     */
    public static void getRankingPersonalInfo(Context context, Protocol.CallBack callBack, String accessToken, String userId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("id", userId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/ranking/self", parmaMap, callBack);
    }

    /**
     * Sends accessToken and teamId only.
     */
    public static void getRankingTeamInfo(Context context, Protocol.CallBack callBack, String accessToken, String teamId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("teamId", teamId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/ranking/team", parmaMap, callBack);
    }

    /**
     * Sends accessToken, day and userId. likeTeamMember adds teamId for a teamRanking endpoint,
     * and likeTeam replaces userId with teamId.
     */
    public static void likePerson(Context context, Protocol.CallBack callBack, String accessToken, String day, String userId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("day", day);
        parmaMap.put("userId", userId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/ranking/likePerson", parmaMap, callBack);
    }

    /**
     * Sends all four values, identifying the member by both userId and teamId.
     */
    public static void likeTeamMember(Context context, Protocol.CallBack callBack, String accessToken, String day, String userId, String teamId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("day", day);
        parmaMap.put("userId", userId);
        parmaMap.put("teamId", teamId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/teamRanking/likeMember", parmaMap, callBack);
    }

    /**
     * Sends teamId in place of userId. Otherwise the keys match likePerson.
     */
    public static void likeTeam(Context context, Protocol.CallBack callBack, String accessToken, String day, String teamId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("day", day);
        parmaMap.put("teamId", teamId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/ranking/likeTeam", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getMyPionts(Context context, Protocol.CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://api001.fitband.example/fitband-web/spoint/info", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getCorporationUserInfo(Context context, Protocol.CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationUser/info", parmaMap, callBack);
    }

    /**
     * The doubles become text through string concatenation, which uses Double.toString. For
     * example, 116.4 becomes "116.4", but a magnitude below 0.001 such as 0.0005 becomes "5.0E-4".
     * The arguments come in longitude-then-latitude order.
     */
    public static void getDistrictInfobyGPS(Context context, Protocol.CallBack callBack, String accessToken, double longitude, double latitude) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("longitude", longitude + "");
        parmaMap.put("latitude", latitude + "");
        new Protocol(context, "http://api001.fitband.example/fitband-web/param/gps2", parmaMap, callBack);
    }

    /**
     * tpAccessToken, tpType and tpOpenId are always put into the map, unlike thirdLogin where
     * tpOpenId is optional. They are sent with appKey, language, version, appSysType and mobile,
     * and no accessToken of the app's own.
     */
    public static void thirdBindPhone(Context context, Protocol.CallBack callBack, String tpAccessToken, String tpType, String mobile, String tpOpenId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("tpAccessToken", tpAccessToken);
        parmaMap.put("tpType", tpType);
        parmaMap.put("tpOpenId", tpOpenId);
        parmaMap.put("appKey", "YOUR_APP_KEY");
        parmaMap.put("language", "CN");
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("appSysType", "android");
        parmaMap.put("mobile", mobile);
        new Protocol(context, "http://api001.fitband.example/fitband-web/tpaccount/tpregapply", parmaMap, callBack);
    }

    /**
     * Sends only validateCode and mobile, with no token. The code key here is validateCode, not
     * the code key used by doVerify.
     */
    public static void checkThirdPhoneCode(Context context, Protocol.CallBack callBack, String validateCode, String mobile) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("validateCode", validateCode);
        parmaMap.put("mobile", mobile);
        new Protocol(context, "http://api001.fitband.example/fitband-web/tpaccount/tpregvalidate", parmaMap, callBack);
    }

    /**
     * The third-party token goes under tpAccessToken. autoReg is passed as whatever string the
     * caller supplies. Every key except tpOpenId is always present.
     */
    public static void thirdLogin(Context context, Protocol.CallBack callBack, String token, String openid, String tpType, String autoReg, String mac, String deviceName) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("tpAccessToken", token);
        // TextUtils.isEmpty is true for both null and "", so tpOpenId is left out in either case
        // rather than sent as an empty value.
        if (!TextUtils.isEmpty(openid)) {
            parmaMap.put("tpOpenId", openid);
        }
        parmaMap.put("tpType", tpType);
        parmaMap.put("appKey", "YOUR_APP_KEY");
        parmaMap.put("language", "CN");
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("appSysType", "android");
        parmaMap.put("autoReg", autoReg);
        parmaMap.put("hardwareId", mac);
        parmaMap.put("hardwareName", deviceName);
        new Protocol(context, "http://api001.fitband.example/fitband-web/tpaccount/tplogin", parmaMap, callBack);
    }

    /**
     * Takes accessToken before callback, unlike most methods here. Swapping the two at a call site
     * fails to compile because one is a String and the other a CallBack.
     */
    public static void bindDeviceList(Context context, String accessToken, Protocol.CallBack callback) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/device/list", parmaMap, callback);
    }

    // 解除设备绑定
    public static void cancelBindDevice(Context context, String accessToken, Protocol.CallBack callback) {
        // The request carries accessToken alone; no device mac or serial is included in the map.
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/device/unbind", parmaMap, callback);
    }

    /**
     * Unlike the personal and team rankings, the page size goes out under limit rather than
     * number. teamId and day are added to it.
     */
    public static void getTeamMemberRankingList(Context context, Protocol.CallBack callBack, String accessToken, String day, String limit, String skip, String teamId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("limit", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("day", day);
        parmaMap.put("teamId", teamId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/teamRanking/memberDaily", parmaMap, callBack);
    }

    /**
     * The teamId argument is sent under the key id.
     */
    public static void getTeamMemberList(Context context, Protocol.CallBack callBack, String accessToken, String limit, String skip, String teamId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("limit", limit);
        parmaMap.put("skip", skip);
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("id", teamId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationTeam/getMembers", parmaMap, callBack);
    }

    /**
     * The id argument is sent under teamId, the reverse of the naming in getTeamMemberList.
     */
    public static void exitCorporationTeam(Context context, Protocol.CallBack callBack, String accessToken, String id) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("teamId", id);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationTeam/quit", parmaMap, callBack);
    }

    /**
     * Builds the same map for the same URL as getCorporationTeamInfo.
     */
    public static void getCorporationTeamDetail(Context context, Protocol.CallBack callBack, String accessToken, String id) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("id", id);
        new Protocol(context, "http://api001.fitband.example/fitband-web/corporationTeam/details", parmaMap, callBack);
    }

    /**
     * Sends only avatar plus accessToken, version and language, so the other profile fields are
     * not part of this request.
     */
    public static void updatePersonalAvatar(Context context, Protocol.CallBack callBack, String accessToken, String avatar) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        parmaMap.put("avatar", avatar);
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/updateBaseInfo", parmaMap, callBack);
    }

    /**
     * The nickName argument goes under the lowercase key nickname, the same key updatePersonalInfo
     * uses.
     */
    public static void updatePersonalNickName(Context context, Protocol.CallBack callBack, String accessToken, String nickName) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        parmaMap.put("nickname", nickName);
        new Protocol(context, "https://api001.fitband.example/fitband-web/account/updateBaseInfo", parmaMap, callBack);
    }

    /**
     * gender is an int sent as decimal text, so 2 becomes "2".
     */
    public static void updatePersonalGender(Context context, Protocol.CallBack callBack, String accessToken, int gender) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        parmaMap.put("gender", gender + "");
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/updateBaseInfo", parmaMap, callBack);
    }

    /**
     * Sends realName with the common keys accessToken, version and language.
     */
    public static void updatePersonalRealName(Context context, Protocol.CallBack callBack, String accessToken, String realName) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        parmaMap.put("realName", realName);
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/updateBaseInfo", parmaMap, callBack);
    }

    /**
     * The arguments are already Strings, so + "" changes only a null one. A null becomes the
     * four-letter text "null" instead of a null map value, so province null is sent as "null".
     */
    public static void updatePersonalArea(Context context, Protocol.CallBack callBack, String accessToken, String province, String city, String county) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        parmaMap.put("province", province + "");
        parmaMap.put("city", city + "");
        parmaMap.put("county", county + "");
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/updateBaseInfo", parmaMap, callBack);
    }

    /**
     * areaCode is passed through as given, together with accessToken, version and language.
     */
    public static void getAreaList(Context context, Protocol.CallBack callBack, String accessToken, String areaCode) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        parmaMap.put("areaCode", areaCode);
        new Protocol(context, "http://api001.fitband.example/fitband-web/param/listarea", parmaMap, callBack);
    }

    /**
     * Carries token, not accessToken, along with the new password, language and version.
     */
    public static void foundpwd(Context context, Protocol.CallBack callBack, String token, String newPassword) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("token", token);
        parmaMap.put("password", newPassword);
        parmaMap.put("language", "CN");
        parmaMap.put("version", Util.getAppVersionName(context));
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/getBackPassword", parmaMap, callBack);
    }

    /**
     * Sends no accessToken, only appSysType, version and appKey, and posts to a different host
     * from the account calls.
     */
    public static void getNickName(Context context, Protocol.CallBack callBack) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("appSysType", "android");
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("appKey", "YOUR_APP_KEY");
        new Protocol(context, "http://api002.fitband.example/nss/nickname/get", parmaMap, callBack);
    }

    /**
     * Sends accessToken, appSysType and version, but no language key.
     */
    public static void getBmiHealthNum(Context context, Protocol.CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("appSysType", "android");
        parmaMap.put("version", Util.getAppVersionName(context));
        new Protocol(context, "http://api001.fitband.example/fitband-web/health/querynowhealthnum", parmaMap, callBack);
    }

    /**
     * sleepLenTime is sent as the caller formats it, together with version and language.
     */
    public static void setSleeptarget(Context context, Protocol.CallBack callBack, String accessToken, String sleepLenTime) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("sleepLenTime", sleepLenTime);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        new Protocol(context, "http://api001.fitband.example/fitband-web/health/setsleeptarget", parmaMap, callBack);
    }

    /**
     * targetFoots is sent as the caller formats it, together with version and language.
     */
    public static void setSporttarget(Context context, Protocol.CallBack callBack, String accessToken, String targetFoots) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("targetFoots", targetFoots);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        new Protocol(context, "http://api001.fitband.example/fitband-web/health/setsporttarget", parmaMap, callBack);
    }

    /**
     * CallBack here is the same Protocol.CallBack type, brought in by the import, so callers pass
     * the same kind of object as elsewhere.
     */
    public static void restPassword(Context context, CallBack callBack, String accessToken, String password) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("password", password);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/resetPassword", parmaMap, callBack);
    }

    /**
     * Sends accessToken, version and language. No local session data is changed by this method.
     */
    public static void accoutLogout(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        new Protocol(context, "http://api001.fitband.example/fitband-web/account/logout", parmaMap, callBack);
    }

    /**
     * msgContent is sent as given, with no length limit or trimming applied here.
     */
    public static void feedback(Context context, CallBack callBack, String accessToken, String msgContent) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("msgContent", msgContent);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        new Protocol(context, "http://api001.fitband.example/fitband-web/msg/msgfeedback", parmaMap, callBack);

    }

    /**
     * Sends accessToken only.
     */
    public static void getAccountList(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://api001.fitband.example/fitband-web/tpaccount/list", parmaMap, callBack);
    }

    /**
     * Sends mobile and validateCode with accessToken.
     */
    public static void sendAccountBindPhone(Context context, CallBack callBack, String accessToken, String mobile, String validateCode) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("mobile", mobile);
        parmaMap.put("validateCode", validateCode);
        new Protocol(context, "http://api001.fitband.example/fitband-web/tpaccount/bindphone", parmaMap, callBack);
    }

    /**
     * Sends mobile with accessToken.
     */
    public static void sendAccountApplyPhone(Context context, CallBack callBack, String accessToken, String mobile) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("mobile", mobile);
        new Protocol(context, "http://api001.fitband.example/fitband-web/tpaccount/applyphone", parmaMap, callBack);
    }

    /**
     * 检查固件否需要更新
     * @param firmwareVersion 当前固件版本
     * @param serialType 设备序列类型
     * @param callBack
     */
    public static void checkUpdateFirmware(Context context, String accessToken, String firmwareVersion, String serialType, CallBack callBack) {
        // withData "0" goes to the same updateFirmware endpoint that downloadFirmware uses. The
        // two requests differ only in this flag and in serialType being included here.
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("withData", "0");
        parmaMap.put("firmwareVersion", firmwareVersion);
        parmaMap.put("serialType", serialType);
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://api001.fitband.example/fitband-web/param/updateFirmware", parmaMap, callBack);
    }

    /**
     * 检查固件更新，并附带固件数据
     *
     * @param firmwareVersion 当前固件版本
     * @param callBack
     */
    public static void downloadFirmware(Context context, String accessToken, String firmwareVersion, CallBack callBack) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        // withData "1" is the only flag value that differs from checkUpdateFirmware, and
        // serialType is not sent.
        parmaMap.put("withData", "1");
        parmaMap.put("firmwareVersion", firmwareVersion);
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://api001.fitband.example/fitband-web/param/updateFirmware", parmaMap, callBack);
    }


    /**
     * tpOpenId is added only when it is neither null nor empty, the same rule as in thirdLogin.
     */
    public static void tpAccountAdd(Context context, CallBack callBack, String accessToken, String tpType, String tpAccessToken, String tpOpenId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("tpType", tpType);
        parmaMap.put("tpAccessToken", tpAccessToken);
        if (!TextUtils.isEmpty(tpOpenId)) {
            parmaMap.put("tpOpenId", tpOpenId);
        }
        new Protocol(context, "http://api001.fitband.example/fitband-web/tpaccount/add", parmaMap, callBack);
    }

    /**
     * tpType alone selects the linked account; no token or openId of the third party is sent.
     */
    public static void tpAccountRemover(Context context, CallBack callBack, String accessToken, String tpType) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("tpType", tpType);
        new Protocol(context, "http://api001.fitband.example/fitband-web/tpaccount/remove", parmaMap, callBack);
    }

    /**
     * Sends accessToken, version and language.
     */
    public static void synchroLastTime(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("language", "CN");
        new Protocol(context, "http://api001.fitband.example/fitband-web/synchro/querylaststatistics", parmaMap, callBack);
    }

    /**
     * loveId is an int sent as decimal text. dt is always the constant "2". version is sent but no
     * language.
     */
    public static void getLoveList(Context context, CallBack callBack, String accessToken, int loveId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("version", Util.getAppVersionName(context));
        parmaMap.put("dt", "2");
        parmaMap.put("loveId", loveId + "");
        new Protocol(context, "http://api002.fitband.example/ss/love/detail", parmaMap, callBack);
    }

    /**
     * startDate and endDate are passed through as the caller formats them.
     */
    public static void getWeekDate(Context context, CallBack callBack, String accessToken, String startDate, String endDate) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("startDate", startDate);
        parmaMap.put("endDate", endDate);
        new Protocol(context, "http://api001.fitband.example/fitband-web/statistics/week", parmaMap, callBack);
    }

    /**
     * longitude and latitude are converted the same way as in getDistrictInfobyGPS, so very small
     * values appear in exponent form such as "5.0E-4".
     */
    public static void getWeatherData(Context context, CallBack callBack, String accessToken, String day, double longitude, double latitude) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("day", day);
        parmaMap.put("longitude", longitude + "");
        parmaMap.put("latitude", latitude + "");
        new Protocol(context, "http://api002.fitband.example/nss/weather/get", parmaMap, callBack);
    }

    /**
     * Sends accessToken and day only.
     */
    public static void getMissionData(Context context, CallBack callBack, String accessToken, String day) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("day", day);
        new Protocol(context, "http://api001.fitband.example/fitband-web/task/me", parmaMap, callBack);
    }

    /**
     * Sends accessToken and clientId.
     */
    public static void pushConfig(Context context, CallBack callBack, String accessToken, String clientId) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("clientId", clientId);
        new Protocol(context, "http://api001.fitband.example/fitband-web/push/config", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void pushTypeList(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://api001.fitband.example/fitband-web/push/typelist", parmaMap, callBack);
    }

    /**
     * Here limit and skip are ints converted to text, unlike the string paging elsewhere. For
     * example, limit 20 and skip 40 go out as "20" and "40".
     */
    public static void pushList(Context context, CallBack callBack, String accessToken, String typeCode, int limit, int skip) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("typeCode", typeCode);
        parmaMap.put("limit", limit + "");
        parmaMap.put("skip", skip + "");
        new Protocol(context, "http://api001.fitband.example/fitband-web/push/list", parmaMap, callBack);
    }

    /**
     * isUpdateUserInfo is always "1", so every call carries the same flag along with height and
     * weight.
     */
    public static void setHealthnum(Context context, CallBack callBack, String accessToken, String height, String weight) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("height", height);
        parmaMap.put("weight", weight);
        parmaMap.put("isUpdateUserInfo", "1");
        new Protocol(context, "http://api001.fitband.example/fitband-web/health/sethealthnum", parmaMap, callBack);
    }

    /**
     * Sends only position, with no accessToken.
     */
    public static void getAdvertiseData(Context context, CallBack callBack, String position) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("position", position);
        new Protocol(context, "http://api001.fitband.example/fitband-web/ad/getAd", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getWXDevice(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/weixin/getqrcode", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getWXToken(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/weixin/token", parmaMap, callBack);
    }

    /**
     * deviceType, deviceId and qrticket are passed through as given.
     */
    public static void bindWXDevice(Context context, CallBack callBack, String accessToken, String deviceType, String deviceId, String qrticket) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("deviceType", deviceType);
        parmaMap.put("deviceId", deviceId);
        parmaMap.put("qrticket", qrticket);
        new Protocol(context, "http://p001.fitband.example/app-api/weixin/bind", parmaMap, callBack);
    }

    /**
     * Sends accessToken and appSysType "android".
     */
    public static void getServerList(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("appSysType", "android");
        new Protocol(context, "http://p001.fitband.example/app-api/thirdapp/list", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getWechatInfo(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/weixin/getinfo", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getLatestActId(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/activity/latest", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getQQInfo(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/qqhealth/getinfo", parmaMap, callBack);
    }

    /**
     * The qqaccessToken argument goes under the key qqAccessToken, and openId under openId.
     */
    public static void bindQQInfo(Context context, CallBack callBack, String accessToken,String openId,String qqaccessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("openId", openId);
        parmaMap.put("qqAccessToken", qqaccessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/qqhealth/bind", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void unbindQQInfo(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/qqhealth/unbind", parmaMap, callBack);
    }

    /**
     * Uses the same deviceMac and deviceSerial key names as bindBracelet, but posts them to the
     * androidUpdate endpoint.
     */
    public static void updateDeviceInfo(Context context, CallBack callBack, String accessToken,String deviceMac,String deviceSerial) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("deviceMac", deviceMac);
        parmaMap.put("deviceSerial", deviceSerial);
        new Protocol(context, "http://p001.fitband.example/app-api/device/androidUpdate", parmaMap, callBack);
    }

    /**
     * latitude and longitude arrive here as strings and are sent unchanged, unlike getWeatherData,
     * which takes doubles. The argument order is latitude then longitude.
     */
    public static void getAdvertiseDataCity(Context context, CallBack callBack, String accessToken,String position,String latitude,String longitude) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("position", position);
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("latitude", latitude);
        parmaMap.put("longitude", longitude);
        new Protocol(context, "http://api001.fitband.example/fitband-web/ad/getAdByCity", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getSmartAlarmSettings(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://p001.fitband.example/app-api/reminder/list", parmaMap, callBack);
    }

    /**
     * content is sent as given, and type is an int sent as decimal text.
     */
    public static void saveSmartAlarmSettings(Context context, CallBack callBack, String accessToken, String content, int type) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("content", content);
        parmaMap.put("type", type+"");
        new Protocol(context, "http://p001.fitband.example/app-api/reminder/save", parmaMap, callBack);
    }

    /**
     * The serial argument is sent under the key type.
     */
    public static void getCardInfo(Context context, CallBack callBack, String accessToken, String serial) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("type", serial);
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://api001.fitband.example/fitband-web/wallet/getCardInfo", parmaMap, callBack);
    }

    /**
     * Sends accessToken only.
     */
    public static void getCard(Context context, CallBack callBack, String accessToken) {
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        new Protocol(context, "http://api001.fitband.example/fitband-web/wallet/get", parmaMap, callBack);
    }
    // 绑卡
    public static void bindWallet(Context context, CallBack callBack, String accessToken, String deviceMac,String deviceSerial,String cardSerial,String keyData,int position) {
        // deviceMac is sent under deviceAddress, and position is an int sent under type. keyData
        // is added only when it is non-null, so an empty string is still sent. This differs from
        // the isEmpty checks in thirdLogin and tpAccountAdd.
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("deviceAddress", deviceMac);
        parmaMap.put("deviceSerial", deviceSerial);
        parmaMap.put("cardSerial", cardSerial);
        if (keyData != null) {
            parmaMap.put("keyData", keyData);
        }
        parmaMap.put("type", position + "");
        new Protocol(context, "http://api001.fitband.example/fitband-web/wallet/bind", parmaMap, callBack);

    }
    // 上传手机端数据
    public static void phoneDateUpdate(Context context, CallBack callBack, String data) {
        // data goes under the single-letter key p. No accessToken is sent. deviceId comes from
        // ValidatingUtil.getImei, which is called on each request.
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("p", data);
        parmaMap.put("deviceId", ValidatingUtil.getImei(context));
        new Protocol(context, "http://p001.fitband.example/app-api/SensorData/putdata", parmaMap, callBack);
    }
    // 获取app ui配置
    public static void getUIConfig(Context context, CallBack callBack,String accessToken) {
        // Sends accessToken and appSysType "android".
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("appSysType", "android");
        new Protocol(context, "http://p001.fitband.example/app-api/config/getUIConfig", map, callBack);
    }
    // 获取手机端最新的同步数据
    public static void getSensorData(Context context, CallBack callBack, String accessToken, String syncDate, String dataDate) {
        // syncDate and dataDate are passed as the caller formats them, under keys of the same
        // names.
        Map<String, String> parmaMap = new HashMap<String, String>();
        parmaMap.put("accessToken", accessToken);
        parmaMap.put("dataDate", dataDate);
        parmaMap.put("syncDate", syncDate);
        new Protocol(context, "http://p001.fitband.example/app-api/SensorData/getdata", parmaMap, callBack);
    }
}
