/*
 * Turns one day of band data into string totals and WalkDataBean maps, and keeps a local table so
 * that a day is fetched from the server only when that table has no row for it. A day arrives
 * either as a base64 string that decodes to a 437-byte record or as a SyncDataInfo from the sync
 * SDK. convertData and convertDataFromSDKData walk that day's half-hour slots in order and store
 * totals and four bean maps under fixed keys. getFlyMap and getFlyMapConnect look up the row for
 * the logged-in user and date; when there is none, they take the day from a server answer and
 * insert it. contactTwoData splices an older and a newer record of the same layout at the slot of
 * a sync time. Profile values and device ids are read from the "accessToken" SharedPreferences,
 * and today's step count is written back there as todayWalkSum.
 */
package com.callavo.flyfuring.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;

import cn.symenia.sync.SyncDataFactory;
import cn.symenia.sync.SyncDataInfo;
import cn.symenia.sync.SyncDataItemInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.db.FlyfuringDeviceDataDao;
import com.callavo.flyfuring.model.WalkDataBean;
import cn.quatevia.network.API;
import cn.quatevia.network.Caller;
import com.callavo.flyfuring.calnenixUtil.CalneNixUtil;
import com.callavo.flyfuring.calnenixUtil.CalnenixConstant;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 蓝牙数据解析
 * 本地缓存已取过的数据，避免重复请求服务器接口
 */
public class BluetoothConvertDataUtil {

    /**
     * Formats a byte as two lowercase hex digits after treating it as unsigned. For example, -1
     * becomes 255 and gives "ff". 5 gets its leading 0 from the first pad and gives "05". 11 makes
     * toHexString return "b", which the length check then pads to "0b".
     */
    public static String byteToHex(byte b) {
        StringBuffer sb = new StringBuffer();
        int a = unsignedByteToInt(b); //byte转成无符号的数据,避免负数转16进制时被扩展成32位
        if (a >= 0 && a < 10) {
            sb.append("0");
        }
        sb.append(Integer.toHexString(a));
        if (sb.length() == 1) {
            return "0" + sb.toString();
        } else {
            return sb.toString();
        }
    }

    /**
     * byte转无符号整数
     * 效果同 int a = b & 0xFF;
     *
     * @param b byte
     * @return 0 ～ 255
     */
    public static int unsignedByteToInt(byte b) {
        int a = b;
        // Adding 256 maps -128..-1 onto 128..255, so -16 becomes 240; the final mask leaves a
        // 0..255 value unchanged.
        if (a < 0) {
            a += 256;
        }
        return a & 0x000000ff;
    }

    /**
     * 解析设备序列号
     *
     * @param data
     * @return
     */
    public static String getDeviceSerialId(byte[] data) {
        // Builds the serial as lowercase hex of consecutive bytes starting at index 5, choosing
        // how many bytes from a two-byte header value. The header is read big-endian as
        // data[3]*256 + data[4], because 16*16 is 256.
        StringBuffer sb = new StringBuffer();
        // The header is read before anything else, so data must be non-null. The eight-byte branch
        // also needs at least 13 bytes.
        Integer versionid = unsignedByteToInt(data[3]) * 16 * 16 + unsignedByteToInt(data[4]);//两个字节

        if (data != null) {
            // Header values 101..199 yield six bytes (12 hex chars). Any other value, including
            // exactly 100 or 200, yields eight bytes (16 chars). The record from testGetByteArray
            // has header bytes 30 and 64, so 30*256+64 = 7744 and it takes the eight-byte branch.
            if (versionid > 100 && versionid < 200) { //6个字节
                sb.append("" + byteToHex(data[5]));
                sb.append("" + byteToHex(data[6]));
                sb.append("" + byteToHex(data[7]));
                sb.append("" + byteToHex(data[8]));
                sb.append("" + byteToHex(data[9]));
                sb.append("" + byteToHex(data[10]));
            } else {
                sb.append("" + byteToHex(data[5]));
                sb.append("" + byteToHex(data[6]));
                sb.append("" + byteToHex(data[7]));
                sb.append("" + byteToHex(data[8]));
                sb.append("" + byteToHex(data[9]));
                sb.append("" + byteToHex(data[10]));
                sb.append("" + byteToHex(data[11]));
                sb.append("" + byteToHex(data[12]));
            }

        }


        return sb.toString();

    }

    /**
     * 通过Json convert 成　WalklList　Bean
     *
     * @param nowDateStr
     * @param mapName    key name
     * @return
     */
    public static List<WalkDataBean> fromJsonDataConvertWalkList(Context context, String nowDateStr, String mapName, ProgressBar progressBar) {
        // Returns the beans that convertData stores under mapName for the day nowDateStr. It reads
        // the profile, gets the day's base64 record through getFlyMap (local row first, otherwise
        // the server), decodes and converts it, and records today's step total as a side effect.
        // Any exception is logged and the list built so far is returned, which is empty in
        // practice.
        List<WalkDataBean> articleBeans0 = new ArrayList<WalkDataBean>();

        try {

            // Height and weight are stored as strings. A non-numeric value makes valueOf throw,
            // which lands in the catch and yields an empty list.
            SharedPreferences sp = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
            Double height = Double.valueOf(sp.getString("height", "0.0"));//身高
            Float weight = Float.valueOf(sp.getString("weight", "0"));//体重
            String genderStr = sp.getString("gender", "0");//性别 0:男
            CalnenixConstant.Gender gender;
            // Only the string "0" selects Man; any other stored value, including an empty one,
            // selects Woman.
            if (genderStr.equals("0")) {
                gender = CalnenixConstant.Gender.Man;
            } else {
                gender = CalnenixConstant.Gender.Woman;
            }

            // getFlyMap may wait on a network request when the day has no local row.
            Map<String, String> flyMap = getFlyMap(context, nowDateStr, progressBar);
            if (MyStringUtils.isNotNullAndEmpty(flyMap)) {
                //2、数据解析
                String dataValue = flyMap.get("onedaydata");//每日运动、睡眠 base64
                if (MyStringUtils.isNotNullAndEmpty(dataValue)) {
                    byte[] dataByteArray = Base64.decode(dataValue, Base64.DEFAULT);//base64 解码转 byte[]
                    // convertData returns an empty map unless the decoded record is exactly 437
                    // bytes. In that case either the walkNum parse or the bean map lookup below
                    // fails, and the catch returns an empty list.
                    Map<String, Object> mapData = convertData(dataByteArray, gender, height, weight);
                    // 3、如果是当天，保存当天步数
                    if (nowDateStr.equals(MyStringUtils.getNowTimeFormat1(new Date()))) {
                        Integer todayWalkSum = Integer.valueOf((String) mapData.get("walkNum"));
                        SharedPreferences sps = context.getSharedPreferences("accessToken", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sps.edit();
                        edit.putInt("todayWalkSum", todayWalkSum);    //赋值
                        edit.commit();
                    }

                    // mapName must be one of the four bean map keys that convertData stores; any
                    // other key yields null and an empty list. Values are appended in HashMap key
                    // order, and this code does not sort them.
                    Map<Integer, WalkDataBean> articleBeansMap = (Map<Integer, WalkDataBean>) mapData.get(mapName);
                    Set<Integer> walkDataBeanSet = articleBeansMap.keySet();
                    for (Integer walkid : walkDataBeanSet) {
                        articleBeans0.add(articleBeansMap.get(walkid));
                    }

                }

            }
        } catch (Exception e) {
            Log.e("fromJsonDataConvertWalkList", "fromJsonDataConvertWalkList", e);
        }


        return articleBeans0;

    }

    /*
     * 取某日数据：先查本地缓存，本地没有则从服务器取并保存本地
     */
    public static Map<String, String> getFlyMap(Context context, String nowDateStr, ProgressBar progressBar) {
        // Returns a map whose onedaydata entry is the base64 record for nowDateStr. The local
        // table is queried first, by username and converted date. Only when that query returns an
        // empty map is the server asked, and a usable answer is inserted as a new row before it is
        // returned. If the server gives nothing usable, the empty query map is returned. A null
        // from the DAO is returned as null, and an exception before the query also gives null.
        Map<String, String> flyMap = null;
        try {
            // 当前登录 username deviceId
            SharedPreferences sp = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
            // blindDeviceId and deviceSerial identify the bound device in the request and the
            // stored row; username keys the lookup.
            String blindDeviceId = sp.getString("blindDeviceId", "");
            String deviceSerial = sp.getString("deviceSerial", "");
            String username = sp.getString("username", "");

            Integer versionId = sp.getInt("RING_VERSION_NOW", 200);
            versionId = versionId < 0 ? versionId + 256 : versionId;
            FlyfuringDeviceDataDao flyfuringDeviceDataDao = new FlyfuringDeviceDataDao(context);
            // The date key is nowDateStr converted by getDate1FormatDate2. The same value is
            // stored below as datatime, so later lookups for the day match the inserted row.
            flyMap = flyfuringDeviceDataDao.viewStaticParams(" username = ?  and datatime = ?",
                    new String[]{username, MyStringUtils.getDate1FormatDate2(nowDateStr)});

            ContentValues values = new ContentValues();
            // The check only asks whether a row exists for this user and date. A found row is
            // returned as is, and its finishbool column is not consulted here.
            if (flyMap != null && flyMap.size() == 0) {//本地不存在 就去服务器拿
                //1、取web存量数据
                String synchroDate = MyStringUtils.getDate1FormatDate2(nowDateStr);

                // The request carries the day, the bound device address and serial, the access
                // token and the app version name.
                Map<String, String> parmaMap = new HashMap<String, String>();
                parmaMap.put("sjDate", synchroDate);
                parmaMap.put("deviceAddress", blindDeviceId);
                parmaMap.put("deviceSerial", deviceSerial);
                parmaMap.put("accessToken", Util.getToken(context));
                parmaMap.put("version", Util.getAppVersionName(context));

                // dPosta returns the response body as a String, so this method waits for it. A
                // null or empty body leaves synchroData null, and nothing is saved.
                String synchroDataWebBaseData = Caller.dPosta(
                        "https://api001.example/web/synchro/querysynchrodata", parmaMap);

                String finishBool = "";
                // finishbool is "0" when nowDateStr is today and "1" for any other day; it is
                // stored with the new row.
                if (nowDateStr.equals(MyStringUtils.getNowTimeFormat1(new Date()))) {
                    finishBool = "0";
                } else {
                    finishBool = "1";
                }
                String synchroData = null;
                // The body is classified by substring. Any body containing "synchroData" is parsed
                // as a JSON object whose synchroData field must be a string, because the cast
                // throws otherwise. Only bodies without that text are tried in the datas form.
                if (MyStringUtils.isNotNullAndEmpty(synchroDataWebBaseData) && synchroDataWebBaseData.contains("synchroData")) {

                    JSONObject jsonObject = new JSONObject(synchroDataWebBaseData);

                    synchroData = (String) jsonObject.get("synchroData");
                } else if (MyStringUtils.isNotNullAndEmpty(synchroDataWebBaseData) && synchroDataWebBaseData.contains("datas")) {
                    // In the datas form, the firmwareVersion field decides how datas is read, and
                    // only two values are handled. A missing firmwareVersion throws; the catch
                    // absorbs it, and the empty query map is returned.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();

                    Map<String, Object> map = gson.fromJson(synchroDataWebBaseData, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    String firmwareVersion = (String) map.get("firmwareVersion");
                    List<String> datas = (List<String>) map.get("datas");
                    if (firmwareVersion.equals("20140728")) {
                        // For this version the first datas entry is already the day record.
                        synchroData = datas.get(0);
                    } else if (firmwareVersion.equals("20141128")) {
                        // For this version the whole list goes to BluetoothMovementParser02 to
                        // build the record. datas[0] and datas[1] are also kept for the insert, so
                        // this branch needs at least two entries.
                        synchroData = new BluetoothMovementParser02().parseMovements(datas);

                        values.put("sleepdaydata", datas.get(1));
                        values.put("sportdaydata", datas.get(0));
                    }
                }

                // For any other firmwareVersion, synchroData stays null and the empty query map is
                // returned without saving.
                if (synchroData != null) {

                    flyMap = new HashMap<String, String>();
                    flyMap.put("onedaydata", synchroData);

                    // values may already hold sleepdaydata and sportdaydata from the datas branch,
                    // so those go into the same insert as the record.
                    values.put("username", username);
                    values.put("devicename", blindDeviceId);
                    values.put("datatime", synchroDate);
                    values.put("onedaydata", synchroData);
                    values.put("finishbool", finishBool);
                    values.put("synchwebsuccess", 0);//0未同步
                    // Once this insert is done, later calls for the same user and date return the
                    // stored row instead of asking the server.
                    flyfuringDeviceDataDao.addStaticParams(values); // 保存本地

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flyMap;
    }

    /*
     * 用传入的服务器结果 result 解析某日数据，本地没有时保存本地
     */
    public static Map<String, String> getFlyMapConnect(Context context, String nowDateStr, ProgressBar progressBar, String result) {
        // Follows the same lookup-then-store flow as getFlyMap, but the server answer is the
        // already-fetched body passed as result, so no request is made here. The substring
        // classification, the firmware switch, the finishbool rule and the insert are identical.
        // When a local row exists, result is ignored.
        Map<String, String> flyMap = null;
        try {

            // 当前登录 username deviceId
            SharedPreferences sp = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
            String blindDeviceId = sp.getString("blindDeviceId", "");
            String deviceSerial = sp.getString("deviceSerial", "");
            String username = sp.getString("username", "");

            Integer versionId = sp.getInt("RING_VERSION_NOW", 200);
            versionId = versionId < 0 ? versionId + 256 : versionId;
            FlyfuringDeviceDataDao flyfuringDeviceDataDao = new FlyfuringDeviceDataDao(context);
            flyMap = flyfuringDeviceDataDao.viewStaticParams(" username = ?  and datatime = ?",
                    new String[]{username, MyStringUtils.getDate1FormatDate2(nowDateStr)});

            ContentValues values = new ContentValues();
            // result is parsed only when the table has no row for this user and date.
            if (flyMap != null && flyMap.size() == 0) {//本地不存在 就用服务器数据
                String synchroDate = MyStringUtils.getDate1FormatDate2(nowDateStr);
                String finishBool = "";
                if (nowDateStr.equals(MyStringUtils.getNowTimeFormat1(new Date()))) {
                    finishBool = "0";
                } else {
                    finishBool = "1";
                }
                String synchroData = null;
                // As in getFlyMap, any result that contains "synchroData" anywhere takes the
                // JSON-object branch first.
                if (MyStringUtils.isNotNullAndEmpty(result) && result.contains("synchroData")) {

                    JSONObject jsonObject = new JSONObject(result);

                    synchroData = (String) jsonObject.get("synchroData");
                } else if (MyStringUtils.isNotNullAndEmpty(result) && result.contains("datas")) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();

                    Map<String, Object> map = gson.fromJson(result, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    String firmwareVersion = (String) map.get("firmwareVersion");
                    List<String> datas = (List<String>) map.get("datas");
                    if (firmwareVersion.equals("20140728")) {
                        synchroData = datas.get(0);
                    } else if (firmwareVersion.equals("20141128")) {
                        // This branch reads datas[0] and datas[1], so a shorter list throws; the
                        // catch then returns the empty query map.
                        synchroData = new BluetoothMovementParser02().parseMovements(datas);

                        values.put("sleepdaydata", datas.get(1));
                        values.put("sportdaydata", datas.get(0));
                    }
                }

                // The row is inserted before the map is returned. A second call for the same day
                // therefore reads the stored row, whatever result it is given.
                if (synchroData != null) {

                    flyMap = new HashMap<String, String>();
                    flyMap.put("onedaydata", synchroData);

                    values.put("username", username);
                    values.put("devicename", blindDeviceId);
                    values.put("datatime", synchroDate);
                    values.put("onedaydata", synchroData);
                    values.put("finishbool", finishBool);
                    values.put("synchwebsuccess", 0);//0未同步
                    flyfuringDeviceDataDao.addStaticParams(values); // 保存本地

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flyMap;
    }

    /*
     * walkDataBeanMap  = sport + sit + sleep
     * walkDataBeanMap_SPORT   //每个时间段一条
     * walkDataBeanMap_SLEEP   //每个时间段一条
     * walkDataBeanMap_SIT   //only sit
     */
    public static Map<String, Object> convertData(byte[] data, CalnenixConstant.Gender gender, double height, float weight) {
        // Decodes one 437-byte day record into totals and four bean maps. Bytes 0..2 hold the year
        // minus 2000, the month and the day. From byte 5, each of 48 half-hour slots takes three
        // bytes: a type byte and a big-endian step count. The slots are walked in order while
        // nowSportType and lastSportType track state codes: movement codes come from
        // CalneNixUtil.getSportType, light sleep is "6" and deep sleep "7". A null array, any
        // other length or an exception inside the loop yields an empty map.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // These totals are filled only by the slot loop and written to dataMap after it.
        Integer sleepTimeLen = 0;//睡眠总时间
        Integer sitTimeLen = 0;//久坐总时间
        Integer depthSleepTimeLen = 0;//深睡总时间
        Integer simpleSleepTimeLen = 0;//浅睡总时间
        Integer sportTimeLen = 0;//运动总时间

        String beginSleepTM = null; //开始睡眠时间
        Integer walkNum = 0;//步行次数
        Double distance = 0.0;//行走距离
        Double calories = 0.0;//卡路里(千卡)
        Integer walkDataBeanMap_SPORT_firstsize = 0;
        Integer walkDataBeanMap_SIT_firstsize = 0;
        Integer walkDataBeanMap_SLEEP_firstsize = 0;
        try {
            // sleepData is the whole input re-encoded to base64; it is stored under the sleepData
            // key.
            String sleepData = Base64.encodeToString(data, Base64.DEFAULT);
            //每个时间段3个字节: 类型(0无信息 1运动 2浅睡 3深睡) + 两字节步数
            if (data != null && data.length == 437) {
                // sjDate is not zero-padded: bytes 24, 3 and 7 give "2024-3-7".
                String sjDate = (data[0] + 2000) + "-" + (int) data[1] + "-" + (int) data[2];

                Integer intervalTime = 30; //间隔点　分钟

                String nowSportType = "";//当前状态
                String lastSportType = "";

                // These three values describe the current merged run in walkDataBeanMap: its
                // distance or minute total, its step sum and its start minute.
                Double typeTotalTimeOrWalk = 0.0;//相同运动状态相加 时间或者是步行数
                Double typeCommonWalkNum = 0.0;//相同运动状态 步数之和
                Integer typeStartTime = 0;// 相同状态的开始时间
                // A 30-minute interval gives 48 slots. startLong and endLong below are a slot's
                // bounds in minutes from midnight, so slot 3 spans 90 to 120.
                Integer dataItemSum = 24 * 60 / intervalTime;//一日的时间段数
                Map<Integer, WalkDataBean> walkDataBeanMap = new HashMap<Integer, WalkDataBean>();// 相同状态合并为一条

                Map<Integer, WalkDataBean> walkDataBeanMap_SPORT = new HashMap<Integer, WalkDataBean>();// 运动
                Map<Integer, WalkDataBean> walkDataBeanMap_SLEEP = new HashMap<Integer, WalkDataBean>();// 睡眠
                Map<Integer, WalkDataBean> walkDataBeanMap_SIT = new HashMap<Integer, WalkDataBean>();// 久坐
                // lastIndex, lastIndexSit and lastIndex_sleep hold the current keys in
                // walkDataBeanMap, walkDataBeanMap_SIT and walkDataBeanMap_SLEEP. null means no
                // entry has been made yet.
                Integer lastIndex = null;
                Integer lastIndexSit = null;
                Integer lastIndex_sleep = null;

                Integer startLong = 0;
                Integer endLong = 0;

                // 运动
                Integer walkNumOnce = 0;

                CalnenixConstant.SportType sportType;
                Double unitMi = 0.0;
                double unitWalk = 0;
                double kaluli = 0;

                int data1, data2;
                for (int i = 0; i < dataItemSum; i++) {
                    startLong = intervalTime * i;
                    endLong = (i + 1) * intervalTime;
                    // unitWalk is reset for each slot, so only movement slots carry a distance.
                    // kaluli is not reset here.
                    unitWalk = 0;
                    // Step bytes are made unsigned before they are combined: 0x01 and 0x70 give
                    // 1*256 + 112 = 368 steps.
                    data1 = data[i * 3 + 5 + 1];
                    data2 = data[i * 3 + 5 + 2];
                    data1 = data1 < 0 ? data1 + 256 : data1;
                    data2 = data2 < 0 ? data2 + 256 : data2;
                    walkNumOnce = data1 * 256 + data2; //步数
                    // The type byte is switched as a signed value. Any byte other than 0..3 falls
                    // to default, which leaves both state strings unchanged and adds nothing to
                    // walkNum, so that slot is handled below like a repeat of the previous
                    // comparison. Slot 0 must carry 0..3: otherwise both states are still empty,
                    // the update branch finds no entry and throws, and the method returns an empty
                    // map.
                    switch (data[i * 3 + 5]) {
                        case 0:
                            lastSportType = nowSportType;
                            nowSportType = "0";//--- 无信息
                            walkNum += walkNumOnce;
                            break;
                        case 1:
                            walkNum += walkNumOnce;
                            // Movement is graded from the steps in the 30-minute slot. The grade's
                            // code becomes the state, and code "5" counts toward sitting time
                            // rather than sport time.
                            sportType = CalneNixUtil.getSportType(intervalTime, walkNumOnce);
                            lastSportType = nowSportType;
                            nowSportType = sportType.getCode();
                            if (!nowSportType.equals("5")) { //久坐不计入运动时间
                                sportTimeLen += intervalTime;
                            } else {
                                sitTimeLen += intervalTime;
                            }
                            // unitMi is treated as metres per step, because dividing by 1000 gives
                            // kilometres. A unit of 0.7 with 1000 steps adds 0.7 km.
                            unitMi = CalneNixUtil.getUnit(sportType, gender, height);
                            unitWalk = unitMi * walkNumOnce / 1000;  //公里
                            distance += unitWalk;
                            kaluli = CalneNixUtil.getCalories(sportType, weight, unitMi, walkNumOnce);
                            calories += kaluli;
                            break;
                        case 2:
                            lastSportType = nowSportType;
                            nowSportType = "6";//浅睡
                            // Runs only for the first sleep slot of the day.
                            if (beginSleepTM == null) {
                                beginSleepTM = startLong / 60 + ":" + (startLong % 60);
                            }
                            simpleSleepTimeLen += intervalTime;
                            walkNum += walkNumOnce;
                            break;
                        case 3:
                            lastSportType = nowSportType;
                            nowSportType = "7";//深睡
                            if (beginSleepTM == null) {
                                beginSleepTM = startLong / 60 + ":" + (startLong % 60);
                            }
                            depthSleepTimeLen += intervalTime;
                            walkNum += walkNumOnce;
                            break;
                        default:
                            break;
                    }

                    // Once a state exists, every slot gets one bean in walkDataBeanMap_SPORT keyed
                    // by its slot index, including sleep and no-information slots. Speed is
                    // 60*km/30, so 0.3 km in a slot reads as 0.6 km/h.
                    // walkDataBeanMap_SPORT_firstsize keeps the first key for the totals copy
                    // after the loop.
                    if (MyStringUtils.isNotNullAndEmpty(nowSportType)) {
                        WalkDataBean walkDataBean = new WalkDataBean();
                        walkDataBean.setEvery_walk_distance(MyStringUtils.getDoubleDecimal(unitWalk, "0.0"));
                        walkDataBean.setEvery_walk_kcal(MyStringUtils.getDoubleDecimal(kaluli, "0.0"));
                        walkDataBean.setEvery_walk_speed(MyStringUtils.getDoubleDecimal(60 * unitWalk / intervalTime, "0.0"));//km/h
                        walkDataBean.setEvery_walkorsleep_sum(walkNumOnce.doubleValue());//步数
                        walkDataBean.setTimeStr(getTrueTime(startLong));
                        walkDataBean.setEvery_sleep_time(getTrueTime(startLong) + "-" + getTrueTime(endLong));
                        walkDataBean.setType(nowSportType);
                        walkDataBean.setIndex(i);
                        if (walkDataBeanMap_SPORT.size() == 0) {
                            walkDataBeanMap_SPORT_firstsize = i;
                        }
                        walkDataBeanMap_SPORT.put(i, walkDataBean);
                    }

                    // walkDataBeanMap_SLEEP gets a bean for the same slots, but it is keyed by a
                    // running counter 0, 1, 2 and so on. Its first key is therefore always 0, even
                    // when earlier slots were skipped.
                    if (MyStringUtils.isNotNullAndEmpty(nowSportType)) {
                        if (lastIndex_sleep == null) {
                            lastIndex_sleep = 0;
                        } else {
                            lastIndex_sleep++;
                        }
                        WalkDataBean walkDataBean = new WalkDataBean();
                        Double everyWalkTime_sleep = intervalTime + 0.0;//每次睡眠时间
                        Double everyWalkTime_sleepValue = MyStringUtils.getDoubleDecimal(everyWalkTime_sleep, "0");
                        Integer typeStartTime_sleep = startLong;
                        Integer typeEndTime_sleep = endLong;
                        walkDataBean.setType(nowSportType);
                        walkDataBean.setTimeStr(getTrueTime(typeStartTime_sleep));
                        walkDataBean.setEvery_sleep_time(getTrueTime(typeStartTime_sleep) + "-" + getTrueTime(typeEndTime_sleep));
                        // every_walkorsleep_sum is 30 minutes for codes above 5 (the sleep codes)
                        // and 0 for all others. The code must parse as an integer, or the method
                        // returns an empty map.
                        walkDataBean.setEvery_walkorsleep_sum(Integer.valueOf(nowSportType) > 5 ? everyWalkTime_sleepValue.doubleValue() : 0.0);//睡眠时间
                        walkDataBean.setIndex(i);
                        if (walkDataBeanMap_SLEEP.size() == 0) {
                            walkDataBeanMap_SLEEP_firstsize = lastIndex_sleep;
                        }
                        walkDataBeanMap_SLEEP.put(lastIndex_sleep, walkDataBean);
                    }

                    //状态发生变化(连续的睡眠状态归为一条)时新建一条，否则更新当前条
                    if (!lastSportType.equals(nowSportType) && (nowSportType == "" || lastSportType == ""
                            || Integer.valueOf(nowSportType).intValue() <= 5
                            || Integer.valueOf(lastSportType).intValue() <= 5)) {
                        typeTotalTimeOrWalk = 0.0;// 初始化
                        typeCommonWalkNum = 0.0;
                        WalkDataBean walkDataBean = new WalkDataBean();
                        // Codes below 5, which include "0", label the entry with its step sum. "5"
                        // and the sleep codes label it with its length in minutes, starting at 30.
                        if (nowSportType != "" && Integer.valueOf(nowSportType).intValue() < 5) {
                            typeTotalTimeOrWalk += unitWalk;
                            MyStringUtils.getDoubleDecimal(typeTotalTimeOrWalk, "0.0");
                            typeCommonWalkNum += walkNumOnce;
                            walkDataBean.setNameStr(typeCommonWalkNum.intValue() + "");
                        } else {
                            typeTotalTimeOrWalk = intervalTime + 0.0;
                            typeCommonWalkNum += walkNumOnce;
                            Double typeTotalTimeOrWalkValue = MyStringUtils.getDoubleDecimal(typeTotalTimeOrWalk, "0");
                            walkDataBean.setNameStr(typeTotalTimeOrWalkValue + "");
                        }
                        // The run's start is fixed here; later slots of the same run only move its
                        // end.
                        typeStartTime = startLong;// 更新
                        Integer typeEndTime = endLong;
                        walkDataBean.setTypeCommonWalkNum(typeCommonWalkNum.intValue());

                        // The first entry goes under key 0, and each later new entry takes the
                        // next key, so keys run 0..n-1 in time order.
                        if (lastIndex == null) {
                            lastIndex = 0;
                            walkDataBeanMap.put(0, walkDataBean);
                        } else {
                            lastIndex++;
                        }
                        walkDataBean.setType(nowSportType);
                        // typeCommonTime is the run length in minutes. A run from slot 2 through
                        // slot 4 spans 60 to 150, which gives 90 and the label "01:00-02:30".
                        walkDataBean.setTypeCommonTime(typeEndTime - typeStartTime);
                        walkDataBean.setTimeStr(getTrueTime(typeStartTime) + "-" + getTrueTime(typeEndTime));

                        walkDataBean.setIndex(i);

                        walkDataBeanMap.put(lastIndex, walkDataBean);

                    } else {//更新 同一状态
                        // For the same run, the entry under lastIndex is extended to this slot's
                        // end. Its step sum grows by this slot's steps, and its minute total by
                        // 30.
                        WalkDataBean walkDataBean = walkDataBeanMap.get(lastIndex);
                        if (nowSportType != "" && Integer.valueOf(nowSportType).intValue() < 5) {
                            typeTotalTimeOrWalk += unitWalk;
                            MyStringUtils.getDoubleDecimal(typeTotalTimeOrWalk, "0.0");
                            typeCommonWalkNum += walkNumOnce;
                            walkDataBean.setNameStr(typeCommonWalkNum.intValue() + "");
                        } else {
                            typeTotalTimeOrWalk += intervalTime;
                            typeCommonWalkNum += walkNumOnce;
                            Double typeTotalTimeOrWalkValue = MyStringUtils.getDoubleDecimal(typeTotalTimeOrWalk, "0");
                            walkDataBean.setNameStr(typeTotalTimeOrWalkValue + "");
                        }
                        Integer typeEndTime = endLong;

                        walkDataBean.setType(nowSportType);
                        walkDataBean.setTypeCommonWalkNum(typeCommonWalkNum.intValue());
                        walkDataBean.setTypeCommonTime(typeEndTime - typeStartTime);
                        walkDataBean.setTimeStr(getTrueTime(typeStartTime) + "-" + getTrueTime(typeEndTime));
                        walkDataBean.setIndex(i);
                        walkDataBeanMap.put(lastIndex, walkDataBean);
                    }

                    //获取久坐
                    if (lastSportType.equals(nowSportType) && nowSportType.equals("5")) {//相同状态 累加30分钟
                        WalkDataBean walkDataBean = walkDataBeanMap_SIT.get(lastIndexSit);
                        walkDataBean.setOnceSitTime(walkDataBean.getOnceSitTime() + 30);
                        walkDataBean.setType(nowSportType);
                        walkDataBeanMap_SIT.put(lastIndexSit, walkDataBean);
                    } else if (!lastSportType.equals(nowSportType) && nowSportType.equals("5")) {//新的一次久坐
                        WalkDataBean walkDataBean = new WalkDataBean();
                        if (lastIndexSit == null) {
                            lastIndexSit = 0;
                            walkDataBeanMap_SIT.put(0, walkDataBean);
                        } else {
                            lastIndexSit++;
                        }

                        if (walkDataBeanMap_SIT.size() == 0) {
                            walkDataBeanMap_SIT_firstsize = i;
                        }
                        walkDataBean.setType(nowSportType);
                        walkDataBean.setIndex(i);
                        walkDataBean.setOnceSitTime(intervalTime);
                        walkDataBeanMap_SIT.put(lastIndexSit, walkDataBean);
                    }
                }

                // Light and deep minutes add up to the sleep total: 8 light and 6 deep slots give
                // 240 + 180 = 420.
                sleepTimeLen = simpleSleepTimeLen + depthSleepTimeLen;
                dataMap.put("sleepTimeLen", sleepTimeLen.toString());
                dataMap.put("depthSleepTimeLen", depthSleepTimeLen.toString());
                dataMap.put("simpleSleepTimeLen", simpleSleepTimeLen.toString());
                // beginSleepTM and endSleepTM are built from the date bytes alone, as yyyyMMdd
                // followed by "0000" or "2400". Bytes 24, 3 and 7 give "202403070000" and
                // "202403072400".
                dataMap.put(
                        "beginSleepTM", (data[0] + 2000) + ""
                                + ((data[1] < 10) ? ("0" + data[1] + "") : (data[1] + "" + ""))
                                + ((data[2] < 10) ? ("0" + data[2] + "") : (data[2] + "" + "")) + "0000");
                dataMap.put(
                        "endSleepTM", (data[0] + 2000) + ""
                                + ((data[1] < 10) ? ("0" + data[1] + "") : (data[1] + "" + ""))
                                + ((data[2] < 10) ? ("0" + data[2] + "") : (data[2] + "" + "")) + "2400");
                // Most values are Strings, but sportTimeLen is stored as an Integer, so readers
                // must cast according to the key.
                dataMap.put("walkNum", walkNum.toString());
                dataMap.put("distance", MyStringUtils.getDoubleDecimal(distance, "0.00").toString());
                // sportTimeLen counts 30 minutes per movement slot whose code is not "5".
                dataMap.put("sportTimeLen", Double.valueOf(sportTimeLen).intValue());
                dataMap.put("calories", MyStringUtils.getDoubleDecimal(calories, "0.00").toString());
                dataMap.put("sleepData", sleepData);
                dataMap.put("sjDate", sjDate);
                dataMap.put("sitTotal", "" + sitTimeLen);
                // sitSingle is the mean sitting run in whole minutes: 150 minutes over 2 runs
                // gives 75. With no runs it is "0".
                if (walkDataBeanMap_SIT.size() != 0) {
                    dataMap.put("sitSingle", "" + sitTimeLen / walkDataBeanMap_SIT.size());
                } else {
                    dataMap.put("sitSingle", "0");
                }
                // sitLongest is the largest onceSitTime among the sitting entries, or 0 when there
                // are none.
                Integer maxSitTime = 0;
                for (Integer sitInt : walkDataBeanMap_SIT.keySet()) {
                    maxSitTime = maxSitTime < walkDataBeanMap_SIT.get(sitInt).getOnceSitTime() ? walkDataBeanMap_SIT.get(sitInt).getOnceSitTime() : maxSitTime;
                }
                dataMap.put("sitLongest", maxSitTime + "");
                // sitPercentage is the truncated share of the 1440-minute day: 150 minutes gives
                // 15000/1440 = 10.
                dataMap.put("sitPercentage", (sitTimeLen * 100) / (24 * 60) + "");
                // The first merged entry receives the day totals. These are then copied onto the
                // first bean of the sport and sleep maps, and the first sitting entry gets the sit
                // total. Each is put back under key 0, so a reader of any one map finds the totals
                // at key 0.
                WalkDataBean walkDataBean = walkDataBeanMap.get(0);
                if (MyStringUtils.isNotNullAndEmpty(walkDataBean)) {
                    walkDataBean.setParamData1_down_sleep(simpleSleepTimeLen.doubleValue());
                    walkDataBean.setParamData2_depth_sleep(depthSleepTimeLen.doubleValue());
                    walkDataBean.setParamData3_total_sleep(sleepTimeLen.doubleValue());
                    // ParamData1, 2 and 3 carry calories, sport minutes and distance, each rounded
                    // to two decimals by getDoubleDecimal.
                    walkDataBean.setParamData1(MyStringUtils.getDoubleDecimal(calories, "0.00"));//千卡路里
                    walkDataBean.setParamData2(MyStringUtils.getDoubleDecimal(sportTimeLen.doubleValue(), "0.00"));//运动时间
                    walkDataBean.setParamData3(MyStringUtils.getDoubleDecimal(distance, "0.00"));//大概公里数
                    walkDataBean.setStartSleepTime((String) dataMap.get("beginSleepTM"));
                    walkDataBean.setTotalData(walkNum.doubleValue());//总步数
                    walkDataBean.setTotalData_sleep(sleepTimeLen.doubleValue());
                    WalkDataBean walkDataBean_sport = walkDataBeanMap_SPORT.get(walkDataBeanMap_SPORT_firstsize);
                    // walkDataBeanMap_SLEEP_firstsize is always 0 here, because the sleep counter
                    // starts at 0.
                    WalkDataBean walkDataBean_sleep = walkDataBeanMap_SLEEP.get(walkDataBeanMap_SLEEP_firstsize);
                    WalkDataBean walkDataBean_sit = walkDataBeanMap_SIT.get(walkDataBeanMap_SIT_firstsize);
                    if (walkDataBean_sit != null) {
                        walkDataBean_sit.setTotalSitTime(sitTimeLen);
                        walkDataBeanMap_SIT.put(0, walkDataBean_sit);
                    }
                    if (walkDataBean_sport != null) {
                        walkDataBean_sport.setParamData1(walkDataBean.getParamData1());//千卡路里
                        walkDataBean_sport.setParamData1_down_sleep(walkDataBean.getParamData1_down_sleep());
                        walkDataBean_sport.setParamData2(walkDataBean.getParamData2());//运动时间
                        walkDataBean_sport.setParamData2_depth_sleep(walkDataBean.getParamData2_depth_sleep());
                        walkDataBean_sport.setParamData3(walkDataBean.getParamData3());//大概公里数
                        walkDataBean_sport.setParamData3_total_sleep(walkDataBean.getParamData3_total_sleep());
                        walkDataBean_sport.setTotalData(walkDataBean.getTotalData());//总步数
                        walkDataBeanMap_SPORT.put(0, walkDataBean_sport);
                    }
                    if (walkDataBean_sleep != null) {
                        walkDataBean_sleep.setParamData1(walkDataBean.getParamData1());//千卡路里
                        walkDataBean_sleep.setParamData1_down_sleep(walkDataBean.getParamData1_down_sleep());
                        walkDataBean_sleep.setParamData2(walkDataBean.getParamData2());//运动时间
                        walkDataBean_sleep.setParamData2_depth_sleep(walkDataBean.getParamData2_depth_sleep());
                        walkDataBean_sleep.setParamData3(walkDataBean.getParamData3());//大概公里数
                        walkDataBean_sleep.setParamData3_total_sleep(walkDataBean.getParamData3_total_sleep());
                        walkDataBean_sleep.setStartSleepTime(walkDataBean.getStartSleepTime());
                        walkDataBean_sleep.setTotalData_sleep(walkDataBean.getTotalData_sleep());
                        walkDataBeanMap_SLEEP.put(0, walkDataBean_sleep);
                    }
                    walkDataBeanMap.put(0, walkDataBean);
                }
                dataMap.put("walkDataBeanMap", walkDataBeanMap);
                dataMap.put("walkDataBeanMap_SPORT", walkDataBeanMap_SPORT);
                dataMap.put("walkDataBeanMap_SLEEP", walkDataBeanMap_SLEEP);
                dataMap.put("walkDataBeanMap_SIT", walkDataBeanMap_SIT);
                // This is the success return. A rejected length falls through to the return below.
                return dataMap;
            }
        } catch (Exception e) {
            System.out.println(e);
            Log.e("convertData_error", "convertData_error", e);
        }

        // Reached when the length check fails or an exception is caught. No keys are written until
        // the loop has finished, so a failure inside the loop leaves the map empty.
        return dataMap;
    }

    /**
     * 生成测试用的一日数据
     */
    public static byte[] testGetByteArray(byte year, byte month, byte day, Integer dataNum) {
        // Builds a synthetic 437-byte record for convertData. The date bytes come from the
        // arguments, the header bytes are 30 and 64, and the 48 slots repeat with period dataNum.
        // dataNum must be non-zero, since i % 0 throws, and bytes 149..436 stay zero.
        byte[] t_data = new byte[437];
        t_data[0] = year;
        t_data[1] = month;
        t_data[2] = day;
        t_data[3] = (byte) 30;
        t_data[4] = (byte) 64;
        for (int i = 0; i < 48; i++) {
            // Remainders 1, 2, 3, 4 and 6 give movement slots with 1024, 768, 368, 1280 and 1792
            // steps. Remainder 5 gives light sleep, and remainder 0 or 7 and above give deep sleep
            // with zero steps. With dataNum 3, only remainders 0..2 occur: deep sleep, then 1024
            // and 768 steps, repeating.
            if (i % dataNum == 3) {
                t_data[i * 3 + 5] = (byte) 1;
                t_data[i * 3 + 5 + 1] = (byte) 1;
                t_data[i * 3 + 5 + 2] = (byte) 112;
            } else if (i % dataNum == 2) {
                t_data[i * 3 + 5] = (byte) 1;
                t_data[i * 3 + 5 + 1] = (byte) 3;
                t_data[i * 3 + 5 + 2] = (byte) 0;
            } else if (i % dataNum == 1) {
                t_data[i * 3 + 5] = (byte) 1;
                t_data[i * 3 + 5 + 1] = (byte) 4;
                t_data[i * 3 + 5 + 2] = (byte) 0;
            } else if (i % dataNum == 4) {
                t_data[i * 3 + 5] = (byte) 1;
                t_data[i * 3 + 5 + 1] = (byte) 5;
                t_data[i * 3 + 5 + 2] = (byte) 0;
            } else if (i % dataNum == 6) {
                t_data[i * 3 + 5] = (byte) 1;
                t_data[i * 3 + 5 + 1] = (byte) 7;
                t_data[i * 3 + 5 + 2] = (byte) 0;
            } else if (i % dataNum == 5) {//浅睡
                t_data[i * 3 + 5] = (byte) 2;
                t_data[i * 3 + 5 + 1] = (byte) 0;
                t_data[i * 3 + 5 + 2] = (byte) 0;
            } else {
                //深睡
                t_data[i * 3 + 5] = (byte) 3;
                t_data[i * 3 + 5 + 1] = (byte) 0;
                t_data[i * 3 + 5 + 2] = (byte) 0;
            }
        }
        return t_data;
    }

    public static String getTrueTime(Integer typeStartTime) {
        // Formats minutes from midnight as zero-padded HH:MM: 90 gives "01:30", 5 gives "00:05",
        // and the day end 1440 gives "24:00".
        String timeTitleStr = (typeStartTime / 60) + ":";
        timeTitleStr = ((typeStartTime / 60) < 10 ? "0" : "") + timeTitleStr;
        timeTitleStr += ((typeStartTime % 60) < 10) ? "0" : "";
        timeTitleStr += (typeStartTime % 60);
        return timeTitleStr;
    }

    public static byte[] boolNoFirstData(Context context, String nowDateStr, String result) {
        // Returns the decoded day record for nowDateStr. It comes from the local row or, when
        // there is none, from result via getFlyMapConnect. The method returns null when neither
        // yields an onedaydata value.
        byte[] data = null;

        Map<String, String> flyMap = getFlyMapConnect(context, nowDateStr, null, result);
        if (MyStringUtils.isNotNullAndEmpty(flyMap)) {
            //2、数据解析
            String dataValue = flyMap.get("onedaydata");//每日运动、睡眠 base64
            if (MyStringUtils.isNotNullAndEmpty(dataValue)) {
                data = Base64.decode(dataValue, Base64.DEFAULT);//base64 解码转 byte[]
            }

        }

        return data;

    }

    /*
     * 合并两次同步的数据
     */
    public static byte[] contactTwoData(byte[] oldData, byte[] newData, Date lastSyncDate, Date blindDeviceDate, Long day) {
        // Merges two records of one layout around half-hour slot indexes. timeIndex is the slot of
        // lastSyncDate and timeIndexItem the slot of blindDeviceDate, and each is computed only
        // when day is 0. Slots before the cut come from oldData; slots after it, and the date
        // header, come from newData. At a shared cut slot the larger step count wins. Both arrays
        // must be the same length, since copying runs to newData.length into a buffer sized from
        // oldData.
        byte[] finishData = new byte[oldData.length];
        // bool stays true until some splice has been made. If it is still true at the end, oldData
        // itself is returned.
        boolean bool = true;
        Integer timeIndex = 0;// 上次同步时间对应的时间段
        Integer timeIndexItem = 0;// 设备时间对应的时间段
        int newOneData = 0;
        int oldOneData = 0;
        if (MyStringUtils.isNotNullAndEmpty(oldData) && MyStringUtils.isNotNullAndEmpty(newData)) {
            int hour;
            int minute;
            // A sync at 13:45 is slot 13*2 + 1 = 27. A sync at 00:10 is slot 0, which the checks
            // below treat the same as having no lastSyncDate.
            if (MyStringUtils.isNotNullAndEmpty(lastSyncDate) && day == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastSyncDate);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                if (minute >= 0 && minute < 30) {
                    timeIndex = hour * 2;
                } else if (30 <= minute && minute < 60) {
                    timeIndex = hour * 2 + 1;
                }
            }
            if (MyStringUtils.isNotNullAndEmpty(blindDeviceDate)) {
                // difference comes from getSubtractDate on the two dates. With no lastSyncDate it
                // is set to 10, so that only the non-zero branch can run.
                Long difference = 0l;
                if (MyStringUtils.isNotNullAndEmpty(lastSyncDate)) {
                    difference = MyStringUtils.getSubtractDate(blindDeviceDate, lastSyncDate);
                } else {
                    difference = 10l;
                }
                // With difference 0 and day 0, the device slot is computed and the record is cut
                // there. Old slots 0..timeIndexItem-1 and new slots from timeIndexItem+1 onward
                // are kept. The slot timeIndexItem itself comes from newData when timeIndex <=
                // timeIndexItem, and from oldData otherwise, because the later copy loop wins.
                if (difference == 0 && day == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(blindDeviceDate);
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    if (minute >= 0 && minute < 30) {
                        timeIndexItem = hour * 2;
                    } else if (30 <= minute && minute < 60) {
                        timeIndexItem = hour * 2 + 1;
                    }
                    // Header bytes 0..4 always come from newData on this path.
                    for (int i = 0; i <= 4; i++) {
                        finishData[i] = newData[i];
                    }

                    if (timeIndex <= timeIndexItem) {
                        // (timeIndexItem + 1) * 3 + 4 is the last byte of slot timeIndexItem, and
                        // timeIndexItem * 3 + 5 is its type byte. For slot 27 these are bytes 88
                        // and 86.
                        for (int i = 5; i <= (timeIndexItem + 1) * 3 + 4; i++) {
                            finishData[i] = oldData[i];
                        }

                        for (int i = timeIndexItem * 3 + 4 + 1; i < newData.length; i++) {
                            finishData[i] = newData[i];
                        }

                    } else if (timeIndex > timeIndexItem) {
                        for (int i = timeIndexItem * 3 + 4 + 1; i < newData.length; i++) {
                            finishData[i] = newData[i];
                        }

                        for (int i = 5; i <= (timeIndexItem + 1) * 3 + 4; i++) {
                            finishData[i] = oldData[i];
                        }

                    }

                    // 两个时间在同一时间段: 步数取较大的
                    if (timeIndexItem == timeIndex && timeIndex != 0) {
                        // The step bytes of slot k are at k*3+6 and k*3+7. If both times fall in
                        // the same non-zero slot, that slot takes the larger count: new 300 and
                        // old 450 give 450, written back as 1 and 194 (1*256 + 194).
                        newOneData = (newData[timeIndexItem * 3 + 4 + 2] & 0xff) * 256 + (newData[timeIndexItem * 3 + 4 + 3] & 0xff);
                        oldOneData = (oldData[timeIndexItem * 3 + 4 + 2] & 0xff) * 256 + (oldData[timeIndexItem * 3 + 4 + 3] & 0xff);
                        if (newOneData <= oldOneData) {
                            newOneData = oldOneData;
                        }
                        finishData[timeIndexItem * 3 + 4 + 2] = (byte) (newOneData / 256);
                        finishData[timeIndexItem * 3 + 4 + 3] = (byte) (newOneData % 256);
                    }


                    bool = false;


                    //两个同步时间不是同一天
                } else if (difference != 0) {
                    //1之前没数据
                    if (oldData[0] == 0 && oldData[1] == 0 && oldData[2] == 0) {
                        // An old record whose date bytes are all zero holds no day yet, so every
                        // slot byte is taken from newData.
                        for (int i = 5; i < newData.length; i++) {
                            finishData[i] = newData[i];
                        }

                        bool = false;
                    } else if (timeIndex != 0) {// 2之前有基础数据

                        // With a dated old record and a known sync slot, old slots 0..timeIndex-1
                        // are kept and newData supplies slot timeIndex onward. With timeIndex 0,
                        // nothing is spliced on this path.
                        for (int i = timeIndex * 3 + 4 + 1; i < newData.length; i++) {
                            finishData[i] = newData[i];
                        }
                        for (int i = 5; i <= timeIndex * 3 + 4; i++) {
                            finishData[i] = oldData[i];
                        }
                        bool = false;
                    }


                    // Whenever this path spliced, the header comes from newData, and slot
                    // timeIndex keeps the larger of the two step counts, computed as in the
                    // same-day case.
                    if (timeIndex != 0 || (oldData[0] == 0 && oldData[1] == 0 && oldData[2] == 0)) {
                        for (int i = 0; i <= 4; i++) {
                            finishData[i] = newData[i];
                        }

                        // 步数取较大的
                        newOneData = (newData[timeIndex * 3 + 4 + 2] & 0xff) * 256 + (newData[timeIndex * 3 + 4 + 3] & 0xff);
                        oldOneData = (oldData[timeIndex * 3 + 4 + 2] & 0xff) * 256 + (oldData[timeIndex * 3 + 4 + 3] & 0xff);
                        if (newOneData <= oldOneData) {
                            newOneData = oldOneData;
                        }
                        finishData[timeIndex * 3 + 4 + 2] = (byte) (newOneData / 256);
                        finishData[timeIndex * 3 + 4 + 3] = (byte) (newOneData % 256);


                        bool = false;
                    }

                }

                // With both slots 0 and day 0, newData itself replaces any splice made above. With
                // no lastSyncDate, day 0 always ends here, because timeIndexItem is only computed
                // when difference is 0.
                if (timeIndexItem == 0 && timeIndex == 0 && day == 0) {
                    finishData = newData;
                    bool = false;

                }

                // No splice applied, for example with a non-zero day and a dated old record, so
                // oldData is returned unchanged.
                if (bool) {
                    //老的数据就是最新的
                    finishData = oldData;
                }

            }

        }


        // If the input checks at the top fail, this is still the zero-filled array of oldData's
        // length.
        return finishData;
    }

    /*
     * walkDataBeanMap  = sport + sit + sleep
     * walkDataBeanMap_SPORT   //每个时间段一条
     * walkDataBeanMap_SLEEP   //每个时间段一条
     * walkDataBeanMap_SIT   //only sit
     */
    public static Map<String, Object> convertDataFromSDKData(SyncDataInfo syncDataInfo, CalnenixConstant.Gender gender, double height, float weight) {
        // Produces the same keys and bean maps as convertData, but from an SDK SyncDataInfo
        // instead of raw bytes. Day totals are taken from SDK fields rather than summed; the item
        // loop only builds the per-slot, merged and sitting beans. An info rejected by
        // isNotNullAndEmpty, an empty item list or an exception inside the try leaves the map
        // empty.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        if (MyStringUtils.isNotNullAndEmpty(syncDataInfo)) {
            Integer sleepTimeLen = syncDataInfo.getSleepLen();//睡眠总时间
            Integer sitTimeLen = syncDataInfo.getSitLen();//久坐总时间
            Integer depthSleepTimeLen = syncDataInfo.getSleepDeepLen();//深睡总时间
            Integer simpleSleepTimeLen = syncDataInfo.getSleepLightLen();//浅睡总时间
            Integer sportTimeLen = syncDataInfo.getWalkTotal();//运动总时间

            String beginSleepTM = null; //开始睡眠时间
            Integer walkNum = syncDataInfo.getWalkSteps();//步行次数
            // Distance and calories are parsed from their string form. If either field is null,
            // valueOf receives "null" and throws out of this method, since the try starts below.
            Double distance = Double.valueOf("" + syncDataInfo.getWalkDistance());//行走距离
            Double calories = Double.valueOf("" + syncDataInfo.getWalkCalori());//卡路里(千卡)
            String sleepData = null;
            // sjDate is the SDK date string reparsed by lbgetFormatDate and formatted with
            // getNowTimeFormat1.
            String sjDate = MyStringUtils.getNowTimeFormat1(MyStringUtils.lbgetFormatDate(syncDataInfo.getDate()));
            Integer walkDataBeanMap_SPORT_firstsize = 0;
            Integer walkDataBeanMap_SIT_firstsize = 0;
            Integer walkDataBeanMap_SLEEP_firstsize = 0;

            try {

                if (syncDataInfo.getItems().size() > 0) {

                    // Item k is placed at k*intervalTime minutes, so an item's time is fixed by
                    // its position in the list alone.
                    Integer intervalTime = API.SYNCHRO_PERIOD_TIME_NUMBER; //间隔点　分钟

                    String nowSportType = "";//当前状态
                    String lastSportType = "";

                    Double typeTotalTimeOrWalk = 0.0;//相同运动状态相加 时间或者是步行数
                    Double typeCommonWalkNum = 0.0;//相同运动状态 步数之和
                    Integer typeStartTime = 0;// 相同状态的开始时间

                    Integer dataItemSum = 24 * 60 / intervalTime;//一日的时间段数
                    Map<Integer, WalkDataBean> walkDataBeanMap = new HashMap<Integer, WalkDataBean>();// 相同状态合并为一条
                    Double everyWalkTime_sleep = 0.0;//每次睡眠时间

                    Map<Integer, WalkDataBean> walkDataBeanMap_SPORT = new HashMap<Integer, WalkDataBean>();// 运动
                    Map<Integer, WalkDataBean> walkDataBeanMap_SLEEP = new HashMap<Integer, WalkDataBean>();// 睡眠
                    Map<Integer, WalkDataBean> walkDataBeanMap_SIT = new HashMap<Integer, WalkDataBean>();// 久坐
                    Integer lastIndex = null;
                    Integer lastIndexSit = null;
                    Integer lastIndex_sleep = null;


                    // 运动
                    Integer walkNumOnce = 0;

                    CalnenixConstant.SportType sportType;
                    Double unitMi = 0.0;
                    double unitWalk = 0;
                    double kaluli = 0;

                    Integer everyindex = 0;
                    for (SyncDataItemInfo item : syncDataInfo.getItems()) {
                        // A null step count counts as 0.
                        walkNumOnce = item.getStep() == null ? 0 : item.getStep();
                        int dataType;
                        // Item types are mapped onto the raw-record types. A null type means no
                        // information. A numeric type above 5 is sleep: deep when sdLen exceeds
                        // ssLen, light otherwise (ties are light, and nulls count as 0). Any other
                        // numeric type is movement. A non-numeric type throws, and the result map
                        // stays empty.
                        if (item.getType() == null) {
                            dataType = 0;
                        } else {
                            if (Integer.valueOf(item.getType()) > 5) {
                                Integer sportDeep = item.getSdLen();
                                sportDeep = sportDeep == null ? 0 : sportDeep;
                                Integer sportLight = item.getSsLen();
                                sportLight = sportLight == null ? 0 : sportLight;
                                if (sportDeep > sportLight) {
                                    dataType = 3;//深度睡眠
                                } else {
                                    dataType = 2;//浅度睡眠
                                }

                            } else {
                                dataType = 1;//运动
                            }
                        }

                        Integer startLong = intervalTime * everyindex;
                        Integer endLong = (everyindex + 1) * intervalTime;
                        // As in convertData, only movement items set a distance for their slot.
                        unitWalk = 0;
                        switch (dataType) {
                            case 0:
                                lastSportType = nowSportType;
                                nowSportType = "0";//--- 无信息
                                break;
                            case 1:
                                sportType = CalneNixUtil.getSportType(intervalTime, walkNumOnce);
                                lastSportType = nowSportType;
                                // Movement keeps the SDK's own type string as the state code. The
                                // grade from getSportType is used only for the slot's distance and
                                // calories, and nothing here adds to the day totals.
                                nowSportType = item.getType();

                                unitMi = CalneNixUtil.getUnit(sportType, gender, height);
                                unitWalk = unitMi * walkNumOnce / 1000;  //公里
                                kaluli = CalneNixUtil.getCalories(sportType, weight, unitMi, walkNumOnce);
                                break;
                            case 2:
                                lastSportType = nowSportType;
                                nowSportType = "6";//浅睡
                                if (beginSleepTM == null) {
                                    beginSleepTM = startLong / 60 + ":" + (startLong % 60);
                                }
                                break;
                            case 3:
                                lastSportType = nowSportType;
                                nowSportType = "7";//深睡
                                if (beginSleepTM == null) {
                                    beginSleepTM = startLong / 60 + ":" + (startLong % 60);
                                }
                                break;
                            default:
                                break;
                        }
                        // Per-slot beans are built as in convertData, keyed by the item's
                        // position.
                        if (MyStringUtils.isNotNullAndEmpty(nowSportType)) {
                            WalkDataBean walkDataBean = new WalkDataBean();
                            walkDataBean.setEvery_walk_distance(MyStringUtils.getDoubleDecimal(unitWalk, "0.0"));
                            walkDataBean.setEvery_walk_kcal(MyStringUtils.getDoubleDecimal(kaluli, "0.0"));
                            walkDataBean.setEvery_walk_speed(MyStringUtils.getDoubleDecimal(60 * unitWalk / intervalTime, "0.0"));//km/h
                            walkDataBean.setEvery_walkorsleep_sum(walkNumOnce.doubleValue());//步数
                            walkDataBean.setTimeStr(getTrueTime(startLong));
                            walkDataBean.setEvery_sleep_time(getTrueTime(startLong) + "-" + getTrueTime(endLong));
                            walkDataBean.setType(nowSportType);
                            walkDataBean.setIndex(everyindex);
                            if (walkDataBeanMap_SPORT.size() == 0) {
                                walkDataBeanMap_SPORT_firstsize = everyindex;
                            }
                            walkDataBeanMap_SPORT.put(everyindex, walkDataBean);


                        }
                        everyWalkTime_sleep = 0.0;
                        // Sleep-map beans use the running counter key, so, as in convertData, the
                        // first one is at key 0.
                        if (MyStringUtils.isNotNullAndEmpty(nowSportType)) {
                            if (lastIndex_sleep == null) {
                                lastIndex_sleep = 0;
                            } else {
                                lastIndex_sleep++;
                            }
                            WalkDataBean walkDataBean = new WalkDataBean();
                            everyWalkTime_sleep = intervalTime + 0.0;
                            Double everyWalkTime_sleepValue = MyStringUtils.getDoubleDecimal(everyWalkTime_sleep, "0");
                            Integer typeStartTime_sleep = startLong;
                            Integer typeEndTime_sleep = endLong;
                            walkDataBean.setType(nowSportType);
                            walkDataBean.setTimeStr(getTrueTime(typeStartTime_sleep));
                            walkDataBean.setEvery_sleep_time(getTrueTime(typeStartTime_sleep) + "-" + getTrueTime(typeEndTime_sleep));
                            walkDataBean.setEvery_walkorsleep_sum(Integer.valueOf(nowSportType) > 5 ? everyWalkTime_sleepValue.doubleValue() : 0.0);//睡眠时间
                            walkDataBean.setIndex(everyindex);
                            if (walkDataBeanMap_SLEEP.size() == 0) {
                                walkDataBeanMap_SLEEP_firstsize = lastIndex_sleep;
                            }
                            walkDataBeanMap_SLEEP.put(lastIndex_sleep, walkDataBean);
                        }
                        //状态发生变化(连续的睡眠状态归为一条)时新建一条，否则更新当前条
                        if (!lastSportType.equals(nowSportType) && (nowSportType == "" || lastSportType == ""
                                || Integer.valueOf(nowSportType).intValue() <= 5
                                || Integer.valueOf(lastSportType).intValue() <= 5)) {
                            // The merge rules match convertData, except that a new entry sets
                            // typeTotalTimeOrWalk to the slot's distance instead of adding to it.
                            typeCommonWalkNum = 0.0;// 初始化
                            WalkDataBean walkDataBean = new WalkDataBean();
                            if (nowSportType != "" && Integer.valueOf(nowSportType).intValue() < 5) {
                                typeTotalTimeOrWalk = unitWalk;
                                MyStringUtils.getDoubleDecimal(typeTotalTimeOrWalk, "0.0");
                                typeCommonWalkNum += walkNumOnce;
                                walkDataBean.setNameStr("" + typeCommonWalkNum.intValue());
                            } else {
                                typeTotalTimeOrWalk = intervalTime + 0.0;
                                typeCommonWalkNum += walkNumOnce;
                                Double typeTotalTimeOrWalkValue = MyStringUtils.getDoubleDecimal(typeTotalTimeOrWalk, "0");
                                walkDataBean.setNameStr(typeTotalTimeOrWalkValue + "");
                            }
                            typeStartTime = startLong;// 更新
                            Integer typeEndTime = endLong;
                            walkDataBean.setTypeCommonWalkNum(typeCommonWalkNum.intValue());
                            if (lastIndex == null) {
                                lastIndex = 0;
                                walkDataBeanMap.put(0, walkDataBean);
                            } else {
                                lastIndex++;
                            }
                            walkDataBean.setType(nowSportType);
                            walkDataBean.setTypeCommonTime(typeEndTime - typeStartTime);
                            walkDataBean.setTimeStr(getTrueTime(typeStartTime) + "-" + getTrueTime(typeEndTime));
                            walkDataBean.setIndex(everyindex);
                            walkDataBeanMap.put(lastIndex, walkDataBean);
                        } else {//更新 同一状态
                            // Extends the current run exactly as in convertData; the minute total
                            // adds intervalTime per item.
                            WalkDataBean walkDataBean = walkDataBeanMap.get(lastIndex);
                            if (nowSportType != "" && Integer.valueOf(nowSportType).intValue() < 5) {
                                typeTotalTimeOrWalk += unitWalk;
                                MyStringUtils.getDoubleDecimal(typeTotalTimeOrWalk, "0.0");
                                typeCommonWalkNum += walkNumOnce;
                                walkDataBean.setNameStr(typeCommonWalkNum.intValue() + "");
                            } else {
                                typeTotalTimeOrWalk += intervalTime;
                                typeCommonWalkNum += walkNumOnce;
                                Double typeTotalTimeOrWalkValue = MyStringUtils.getDoubleDecimal(typeTotalTimeOrWalk, "0");
                                walkDataBean.setNameStr(typeTotalTimeOrWalkValue + "");
                            }
                            Integer typeEndTime = endLong;

                            walkDataBean.setType(nowSportType);
                            walkDataBean.setTypeCommonWalkNum(typeCommonWalkNum.intValue());
                            walkDataBean.setTypeCommonTime(typeEndTime - typeStartTime);
                            walkDataBean.setTimeStr(getTrueTime(typeStartTime) + "-" + getTrueTime(typeEndTime));
                            walkDataBean.setIndex(everyindex);
                            walkDataBeanMap.put(lastIndex, walkDataBean);
                        }
                        //获取久坐
                        if (lastSportType.equals(nowSportType) && nowSportType.equals("5")) {//相同状态 累加30分钟
                            // Sitting runs count a fixed 30 minutes per item, both for a new run
                            // and for each extension, whatever the value of intervalTime.
                            WalkDataBean walkDataBean = walkDataBeanMap_SIT.get(lastIndexSit);
                            walkDataBean.setOnceSitTime(walkDataBean.getOnceSitTime() + 30);
                            walkDataBean.setType(nowSportType);
                            walkDataBeanMap_SIT.put(lastIndexSit, walkDataBean);
                        } else if (!lastSportType.equals(nowSportType) && nowSportType.equals("5")) {//新的一次久坐
                            WalkDataBean walkDataBean = new WalkDataBean();
                            if (lastIndexSit == null) {
                                lastIndexSit = 0;
                                walkDataBeanMap_SIT.put(0, walkDataBean);
                            } else {
                                lastIndexSit++;
                            }

                            if (walkDataBeanMap_SIT.size() == 0) {
                                walkDataBeanMap_SIT_firstsize = everyindex;
                            }
                            walkDataBean.setType(nowSportType);
                            walkDataBean.setIndex(everyindex);
                            walkDataBean.setOnceSitTime(30);
                            walkDataBeanMap_SIT.put(lastIndexSit, walkDataBean);
                        }
                        everyindex++;
                    }

                    // The SDK's sleep length is replaced by light plus deep minutes, both taken
                    // from SDK fields.
                    sleepTimeLen = simpleSleepTimeLen + depthSleepTimeLen;
                    dataMap.put("sleepTimeLen", sleepTimeLen.toString());
                    dataMap.put("depthSleepTimeLen", depthSleepTimeLen.toString());
                    dataMap.put("simpleSleepTimeLen", simpleSleepTimeLen.toString());
                    // beginSleepTM and endSleepTM append "0000" and "2400" to the SDK date string.
                    // sleepData stays null because there are no raw bytes.
                    dataMap.put("beginSleepTM", syncDataInfo.getDate() + "0000");
                    dataMap.put("endSleepTM", syncDataInfo.getDate() + "2400");
                    dataMap.put("walkNum", walkNum.toString());
                    dataMap.put("distance", MyStringUtils.getDoubleDecimal(distance, "0.00").toString());
                    dataMap.put("sportTimeLen", Double.valueOf(sportTimeLen).intValue());
                    dataMap.put("calories", MyStringUtils.getDoubleDecimal(calories, "0.00").toString());
                    dataMap.put("sleepData", sleepData);
                    dataMap.put("sjDate", sjDate);
                    dataMap.put("sitTotal", "" + sitTimeLen);
                    // sitSingle, sitLongest and sitPercentage follow convertData, using the SDK
                    // sit total over the sitting runs found in the items.
                    if (walkDataBeanMap_SIT.size() != 0) {
                        dataMap.put("sitSingle", "" + sitTimeLen / walkDataBeanMap_SIT.size());
                    } else {
                        dataMap.put("sitSingle", "0");
                    }
                    Integer maxSitTime = 0;
                    for (Integer sitInt : walkDataBeanMap_SIT.keySet()) {
                        maxSitTime = maxSitTime < walkDataBeanMap_SIT.get(sitInt).getOnceSitTime() ? walkDataBeanMap_SIT.get(sitInt).getOnceSitTime() : maxSitTime;
                    }
                    dataMap.put("sitLongest", maxSitTime + "");
                    dataMap.put("sitPercentage", (sitTimeLen * 100) / (24 * 60) + "");
                    // Totals are copied to key 0 of each map, as in convertData.
                    WalkDataBean walkDataBean = walkDataBeanMap.get(0);
                    if (MyStringUtils.isNotNullAndEmpty(walkDataBean)) {
                        walkDataBean.setParamData1_down_sleep(simpleSleepTimeLen.doubleValue());
                        walkDataBean.setParamData2_depth_sleep(depthSleepTimeLen.doubleValue());
                        walkDataBean.setParamData3_total_sleep(sleepTimeLen.doubleValue());
                        walkDataBean.setParamData1(MyStringUtils.getDoubleDecimal(calories, "0.00"));//千卡路里
                        walkDataBean.setParamData2(MyStringUtils.getDoubleDecimal(sportTimeLen.doubleValue(), "0.00"));//运动时间
                        walkDataBean.setParamData3(MyStringUtils.getDoubleDecimal(distance, "0.00"));//大概公里数
                        walkDataBean.setStartSleepTime((String) dataMap.get("beginSleepTM"));
                        walkDataBean.setTotalData(walkNum.doubleValue());//总步数
                        walkDataBean.setTotalData_sleep(sleepTimeLen.doubleValue());
                        WalkDataBean walkDataBean_sport = walkDataBeanMap_SPORT.get(walkDataBeanMap_SPORT_firstsize);
                        WalkDataBean walkDataBean_sleep = walkDataBeanMap_SLEEP.get(walkDataBeanMap_SLEEP_firstsize);
                        WalkDataBean walkDataBean_sit = walkDataBeanMap_SIT.get(walkDataBeanMap_SIT_firstsize);
                        if (walkDataBean_sit != null) {
                            walkDataBean_sit.setTotalSitTime(sitTimeLen);
                            walkDataBeanMap_SIT.put(0, walkDataBean_sit);
                        }
                        if (walkDataBean_sport != null) {
                            walkDataBean_sport.setParamData1(walkDataBean.getParamData1());//千卡路里
                            walkDataBean_sport.setParamData1_down_sleep(walkDataBean.getParamData1_down_sleep());
                            walkDataBean_sport.setParamData2(walkDataBean.getParamData2());//运动时间
                            walkDataBean_sport.setParamData2_depth_sleep(walkDataBean.getParamData2_depth_sleep());
                            walkDataBean_sport.setParamData3(walkDataBean.getParamData3());//大概公里数
                            walkDataBean_sport.setParamData3_total_sleep(walkDataBean.getParamData3_total_sleep());
                            walkDataBean_sport.setTotalData(walkDataBean.getTotalData());//总步数
                            walkDataBeanMap_SPORT.put(0, walkDataBean_sport);
                        }
                        if (walkDataBean_sleep != null) {
                            walkDataBean_sleep.setParamData1(walkDataBean.getParamData1());//千卡路里
                            walkDataBean_sleep.setParamData1_down_sleep(walkDataBean.getParamData1_down_sleep());
                            walkDataBean_sleep.setParamData2(walkDataBean.getParamData2());//运动时间
                            walkDataBean_sleep.setParamData2_depth_sleep(walkDataBean.getParamData2_depth_sleep());
                            walkDataBean_sleep.setParamData3(walkDataBean.getParamData3());//大概公里数
                            walkDataBean_sleep.setParamData3_total_sleep(walkDataBean.getParamData3_total_sleep());
                            walkDataBean_sleep.setStartSleepTime(walkDataBean.getStartSleepTime());
                            walkDataBean_sleep.setTotalData_sleep(walkDataBean.getTotalData_sleep());
                            walkDataBeanMap_SLEEP.put(0, walkDataBean_sleep);
                        }
                        walkDataBeanMap.put(0, walkDataBean);
                    }
                    dataMap.put("walkDataBeanMap", walkDataBeanMap);
                    dataMap.put("walkDataBeanMap_SPORT", walkDataBeanMap_SPORT);
                    dataMap.put("walkDataBeanMap_SLEEP", walkDataBeanMap_SLEEP);
                    dataMap.put("walkDataBeanMap_SIT", walkDataBeanMap_SIT);

                }
            } catch (Exception e) {
                System.out.println(e);
                Log.e("convertData_error", "convertData_error", e);
            }
        }
        // An empty item list returns the empty map, since every key is written inside the
        // item-count check.
        return dataMap;
    }

    /**
     * SDK counterpart of fromJsonDataConvertWalkList. The day is fetched through SyncDataFactory,
     * converted by convertDataFromSDKData, and the beans under mapName are returned. No local
     * table is read or written here. Exceptions are logged, and the list built so far is returned.
     */
    public static List<WalkDataBean> fromJsonFromSDKDataConvertWalkList(Context context, String nowDateStr, String mapName, ProgressBar progressBar) {
        List<WalkDataBean> articleBeans0 = new ArrayList<WalkDataBean>();

        try {

            SharedPreferences sp = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
            Double height = Double.valueOf(sp.getString("height", "0.0"));//身高
            Float weight = Float.valueOf(sp.getString("weight", "0"));//体重
            String genderStr = sp.getString("gender", "0");//性别 0:男
            // username also keys the SDK request below.
            String username = sp.getString("username", "");
            CalnenixConstant.Gender gender;
            if (genderStr.equals("0")) {
                gender = CalnenixConstant.Gender.Man;
            } else {
                gender = CalnenixConstant.Gender.Woman;
            }
            // getSyncData is called with the token, the app version, the converted date and the
            // username, and it returns the day directly, so this method waits for it.
            SyncDataFactory sdkData = SyncDataFactory.getInstall("https://api002.example/ss/");
            SyncDataInfo syncDataInfo = sdkData.getSyncData(context, Util.getToken(context), Util.getAppVersionName(context),
                    MyStringUtils.getDate1FormatDate2(nowDateStr), username);
            if (MyStringUtils.isNotNullAndEmpty(syncDataInfo)) {
                Map<String, Object> mapData = convertDataFromSDKData(syncDataInfo, gender, height, weight);
                // 3、如果是当天，保存当天步数
                if (nowDateStr.equals(MyStringUtils.getNowTimeFormat1(new Date()))) {
                    // A missing walkNum, as in an empty result map, stores 0 instead of failing.
                    Integer todayWalkSum = Integer.valueOf((String) mapData.get("walkNum") == null ? "0" : (String) mapData.get("walkNum"));
                    SharedPreferences sps = context.getSharedPreferences("accessToken", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sps.edit();
                    edit.putInt("todayWalkSum", todayWalkSum);    //赋值
                    edit.commit();
                }

                Map<Integer, WalkDataBean> articleBeansMap = (Map<Integer, WalkDataBean>) mapData.get(mapName);
                // A mapName that is not one of the four bean map keys yields an empty list here
                // rather than an exception.
                if (MyStringUtils.isNotNullAndEmpty(articleBeansMap)) {
                    Set<Integer> walkDataBeanSet = articleBeansMap.keySet();
                    for (Integer walkid : walkDataBeanSet) {
                        articleBeans0.add(articleBeansMap.get(walkid));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("fromJsonFromSDKDataConvertWalkList", "fromJsonFromSDKDataConvertWalkList", e);
        }


        return articleBeans0;
    }

}
