/*
 * Turns server JSON into TaskDataBean and WalkDataBean lists for the activity, task detail and
 * weekly views, and builds the upload payload of locally stored band data. The parsers use
 * org.json and wrap optional fields in their own try blocks with defaults, while a missing
 * required key ends parsing and the outer catch returns whatever was built so far.
 * pushDataToServer reads the user profile from the "accessToken" shared preferences and selects
 * unsynced rows in a date window through FlyfuringDeviceDataDao. It decodes each day with
 * BluetoothConvertDataUtil and serializes the result with fastjson. setListValueDB then writes a
 * synchwebsuccess flag on rows matched by the same unsynced filter.
 */
package com.callavo.flyfuring.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.callavo.flyfuring.db.FlyfuringDeviceDataDao;
import com.callavo.flyfuring.lib.BluetoothConvertDataUtil;
import com.callavo.flyfuring.model.TaskDataBean;
import com.callavo.flyfuring.model.WalkDataBean;
import cn.quatevia.network.API;
import com.callavo.flyfuring.calnenixUtil.CalnenixConstant;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

/**
 * 活动任务json解析工具类   进行文本页面私有解析静态方法 ，特此说明
 */
public class TaskJsonUtil {

    /**
     * 首页   进行文本页面解析（运动量-步） 工具类
     *
     * @param jsonStr
     * @return 活动任务集合
     */
    public List<TaskDataBean> convertHomeTaskList(String jsonStr) {
        // Returned even when parsing fails; a missing or malformed required key (actName, actId,
        // the two apply dates, hasDay or an actRule field) throws to the outer catch, so
        // activities added before the bad entry stay in the list and the rest are dropped.
        List<TaskDataBean> TaskDataBeanList = new ArrayList<TaskDataBean>();
        try {
            JSONObject jsonobject = new JSONObject(jsonStr);
            // A missing "activities" key or a non-array value throws here and yields an empty
            // list.
            JSONArray adListArray = (JSONArray) jsonobject.get("activities");
            TaskDataBean taskDataBean;
            for (int i = 0; i < adListArray.length(); i++) {
                taskDataBean = new TaskDataBean();
                JSONObject adJsonObject = adListArray.getJSONObject(i);
                // shareLogo is optional and, unlike the fields below, gets no default: when it is
                // absent the setter is simply not called.
                try {
                    taskDataBean.setShareLogo(adJsonObject.getString("shareLogo"));
                } catch (Exception eq) {

                }
                // actName and actId are required; in this list the bean id is the activity id.
                taskDataBean.setTaskTitle(adJsonObject.getString("actName"));
                taskDataBean.setId(adJsonObject.getString("actId"));
                // endDateStr holds the actApplyDTStart value and startDateStr holds the
                // actApplyDTEnd value; the lines below use them by those values.
                String endDateStr = adJsonObject.getString("actApplyDTStart");
                String startDateStr = adJsonObject.getString("actApplyDTEnd");
                taskDataBean.setEndDateStr(adJsonObject.getString("actApplyDTEnd"));
                taskDataBean.setStartDateStr(adJsonObject.getString("actApplyDTStart"));
                // ActDTStart receives the actApplyDTEnd value held in startDateStr.
                taskDataBean.setActDTStart(startDateStr);
                Date endDate = MyStringUtils.getFormatDate3(startDateStr);
                // otherday is the gap that getSubtractDate returns between the parsed
                // actApplyDTEnd date and now, cut to an int; zero or more keeps the activity open,
                // and a negative value marks it expired.
                Integer otherday = MyStringUtils.getSubtractDate(endDate, new Date()).intValue();
                if (otherday >= 0) {
                    // Open activities whose start and end give the same getNowTimeFormat_ryan
                    // string show a today-only label; otherwise the label is the formatted start,
                    // the separator 至 and the formatted end.
                    if (MyStringUtils.getNowTimeFormat_ryan(endDateStr).equals(MyStringUtils.getNowTimeFormat_ryan(startDateStr))) {
                        taskDataBean.setTaskStatus("仅限今天");
                    } else {
                        taskDataBean.setTaskStatus(MyStringUtils.getNowTimeFormat_ryan(endDateStr) + " 至 " + MyStringUtils.getNowTimeFormat_ryan(startDateStr));
                    }
                } else {
                    taskDataBean.setTaskStatus("已过期");
                }
                // hasDay must be an integer string; Integer.valueOf throws on anything else and
                // ends the whole parse.
                taskDataBean.setHaveDays(Integer.valueOf(adJsonObject.getString("hasDay")));

                // Optional numeric fields fall back to 0 when missing or not parseable, and
                // optional text fields fall back to an empty string.
                try {
                    taskDataBean.setMoneyNums(Integer.valueOf(adJsonObject.getString("actAward")));
                } catch (Exception e) {
                    taskDataBean.setMoneyNums(Integer.valueOf("0"));
                }

                try {
                    taskDataBean.setActAwardText(adJsonObject.getString("actAwardText"));
                } catch (Exception e) {
                    taskDataBean.setActAwardText("");
                }
                try {
                    taskDataBean.setIsActCode(adJsonObject.getString("isActCode"));
                } catch (Exception e) {
                    // isActCode defaults to "1" rather than to an empty string when the key is
                    // absent.
                    taskDataBean.setIsActCode("1");
                }
                try {
                    taskDataBean.setJoinPersonNums(Integer.valueOf(adJsonObject.getString("actPeoples")));
                } catch (Exception e) {
                    taskDataBean.setJoinPersonNums(0);
                }

                try {
                    taskDataBean.setMyActId(adJsonObject.getString("myActId"));
                } catch (Exception e) {
                    taskDataBean.setMyActId("");
                }

                try {
                    taskDataBean.setActImgUrl(adJsonObject.getString("actImgUrl"));
                } catch (Exception e) {
                    taskDataBean.setActImgUrl("");
                }

                try {
                    // actSuccessPer is parsed as a double, so decimal percentages are kept.
                    taskDataBean.setFinishRate(Double.valueOf(adJsonObject.getString("actSuccessPer")));
                } catch (Exception e) {
                    taskDataBean.setFinishRate(0.0);
                }

                try {
                    taskDataBean.setStartMessage(adJsonObject.getString("startMessage"));
                } catch (Exception e) {
                    taskDataBean.setStartMessage("");
                }
                // The three rule fields are required; a missing or non-integer value aborts
                // parsing of this activity and of all later ones.
                taskDataBean.setActRuleNum(Integer.valueOf(adJsonObject.getString("actRuleNum")));
                taskDataBean.setActRuleInterval(Integer.valueOf(adJsonObject.getString("actRuleInterval")));
                taskDataBean.setActRuleDay(Integer.valueOf(adJsonObject.getString("actRuleDay")));

                TaskDataBeanList.add(taskDataBean);
            }
        } catch (Exception e) {
        }
        return TaskDataBeanList;
    }

    /**
     * 个人中心 我的任务   进行文本页面解析（运动量-步） 工具类
     *
     * @param jsonStr
     * @return 活动任务集合
     */
    public List<TaskDataBean> convertMineTaskList(String jsonStr, TextView tishi) {
        // tishi is a hint view made visible when the response has no "activities" array; in that
        // case the loop has no array to read, and the method returns the empty list through the
        // outer catch, which logs the error.
        List<TaskDataBean> TaskDataBeanList = new ArrayList<TaskDataBean>();
        try {
            JSONObject jsonobject = new JSONObject(jsonStr);
            JSONArray adListArray = null;
            try {
                adListArray = (JSONArray) jsonobject.get("activities");
            } catch (Exception e) {
                tishi.setVisibility(View.VISIBLE);
            }
            TaskDataBean taskDataBean;
            for (int i = 0; i < adListArray.length(); i++) {
                taskDataBean = new TaskDataBean();
                JSONObject adJsonObject = adListArray.getJSONObject(i);
                try {
                    taskDataBean.setActId(adJsonObject.getString("actId"));
                } catch (Exception e) {
                    taskDataBean.setActId("");
                }

                taskDataBean.setTaskTitle(adJsonObject.getString("actName"));
                // Here the bean id comes from "id" and actId goes to its own field, unlike the
                // home list, which stores actId as the id.
                taskDataBean.setId(adJsonObject.getString("id"));
                taskDataBean.setCompleteStatus(adJsonObject.getString("completeStatus"));
                // Only a hasDay of zero or below sets the expired label; other entries leave
                // taskStatus unset.
                Integer otherday = Integer.valueOf(adJsonObject.getString("hasDay"));
                if (otherday <= 0) {
                    taskDataBean.setTaskStatus("已过期");
                }
                taskDataBean.setHaveDays(Integer.valueOf(adJsonObject.getString("hasDay")));
                // actAward, avgCompletionRate and actStatus are required here; a missing or
                // malformed value stops the parse.
                taskDataBean.setMoneyNums(Integer.valueOf(adJsonObject.getString("actAward")));
                taskDataBean.setAvgFinishRate(Double.valueOf(adJsonObject.getString("avgCompletionRate")));
                taskDataBean.setTaskStatusInt(Integer.valueOf(adJsonObject.getString("actStatus")));
                try {
                    taskDataBean.setJoinPersonNums(Integer.valueOf(adJsonObject.getString("actPeoples")));
                } catch (Exception e) {

                }
                try {
                    taskDataBean.setActAwardText(adJsonObject.getString("actAwardText"));
                } catch (Exception e) {
                    taskDataBean.setActAwardText("");
                }
                try {
                    taskDataBean.setActImgUrl(adJsonObject.getString("actImgUrl"));
                } catch (Exception e) {

                }
                try {
                    // This replaces the actStatus value set above with completeStatus, or with 0
                    // if that is missing or not an integer.
                    taskDataBean.setTaskStatusInt(Integer.valueOf(adJsonObject.getString("completeStatus")));
                } catch (Exception e) {
                    taskDataBean.setTaskStatusInt(0);
                }
                try {
                    taskDataBean.setAwardStatus(Integer.valueOf(adJsonObject.getString("awardStatus")));
                } catch (Exception e) {
                    taskDataBean.setAwardStatus(0);
                }
                try {
                    // completionRate is rounded by getDoubleIntDecimal with pattern "0", cut by
                    // intValue and widened back to double, so the bean holds a whole number; a
                    // missing or bad value gives 0.0.
                    taskDataBean.setFinishRate(MyStringUtils.getDoubleIntDecimal(Double.valueOf(adJsonObject.getString("completionRate")), "0").intValue() + 0.0);
                } catch (Exception e) {
                    taskDataBean.setFinishRate(0.0);
                }
                TaskDataBeanList.add(taskDataBean);
            }
        } catch (Exception e) {
            Log.e("function:", "convertHomeTaskList--》", e);
        }
        return TaskDataBeanList;
    }

    /**
     * 任务详情页面 接口数据解析
     *
     * @param jsonStr 网络json数据
     * @return taskDataBean任务详情对象
     */
    public static TaskDataBean convertTaskDetailDataBean(String jsonStr) {
        // The bean is returned even when parsing fails, so callers get a partly filled object
        // rather than null; fields after the failing key stay unset.
        TaskDataBean taskDataBean = new TaskDataBean();
        try {
            JSONObject adJsonObject = new JSONObject(jsonStr);
            taskDataBean.setTaskTitle(adJsonObject.getString("actName"));
            taskDataBean.setId(adJsonObject.getString("actId"));
            // successDays, ruleDay, todayFoots and ruleFoots must be integer strings, or the parse
            // stops at the first bad one.
            taskDataBean.setFinishDay(Integer.valueOf(adJsonObject.getString("successDays")));
            taskDataBean.setTotalDay(Integer.valueOf(adJsonObject.getString("ruleDay")));
            taskDataBean.setTodayWalkSum(Integer.valueOf(adJsonObject.getString("todayFoots")));
            taskDataBean.setTodayGoalSum(Integer.valueOf(adJsonObject.getString("ruleFoots")));
            taskDataBean.setRemainingDays(adJsonObject.getString("remainingDays"));
            taskDataBean.setStartDate(adJsonObject.getString("startDate"));
            try {
                taskDataBean.setTaskStatusInt(Integer.valueOf(adJsonObject.getString("completeStatus")));
            } catch (Exception e) {
                taskDataBean.setTaskStatusInt(0);
            }
            // Days left are total minus finished: ruleDay 21 and successDays 5 give 16. This runs
            // only when every required field above parsed.
            taskDataBean.setHaveDays(taskDataBean.getTotalDay() - taskDataBean.getFinishDay());
        } catch (Exception e) {
            Log.e("function:", "convertTaskDetailDataBean--》", e);
        }
        return taskDataBean;
    }


    /**
     * Returns the upload JSON for unsynced band data, or null when reading preferences, parsing
     * numbers or querying fails; blindTime is read with getNowTimeFormat8 and can replace the
     * window start.
     */
    public static String pushDataToServer(Context context, String deviceAddress, String blindTime) {
        String returnStr = null;
        try {

            SharedPreferences prefs = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
            String username = prefs.getString("username", "");
            // Height and weight are stored as strings; a non-numeric value throws, and the method
            // returns null.
            String userheight = prefs.getString("height", "0.0");
            // 用户信息
            Double dib = Double.valueOf(userheight);// 身高
            String userweight = prefs.getString("weight", "0");
            Float zhong = Float.valueOf(userweight);// 体重
            String razes = prefs.getString("gender", "0");// 性别 男0 女1
            CalnenixConstant.Gender gender = CalnenixConstant.Gender.Man;

            // Any gender value other than "0", including unexpected ones, maps to Woman; a missing
            // value defaults to "0" and so to Man.
            if (razes.equals("0")) {
                gender = CalnenixConstant.Gender.Man;
            } else {
                gender = CalnenixConstant.Gender.Woman;
            }
            // 查看是不是七天手环的设备号
            String deviceSerial = prefs.getString("deviceSerial", "24353A534EA4C0");
            FlyfuringDeviceDataDao dao = new FlyfuringDeviceDataDao(context);
            // 返回的固件版本
            Integer firmwareVersion = prefs.getInt("RING_VERSION_NOW", 0);
            if (firmwareVersion.intValue() < 0) {
                firmwareVersion = firmwareVersion.intValue() + 256;
            }
            // The window ends today and starts API.SYNCHRO_PERIOD_WEB_TIME_NUMBER steps back
            // through getMoveDate.
            String endDateStr = MyStringUtils.getNowTimeFormat1(new Date());
            String stadDateStr = MyStringUtils.getNowTimeFormat1(MyStringUtils.getMoveDate(new Date(), (-API.SYNCHRO_PERIOD_WEB_TIME_NUMBER)));

            // When getBigDate is false for the bind time against the window start, the start
            // becomes blindTime; the next line reparses it with getFormatDate, so blindTime must
            // be readable by that parser.
            if (!MyStringUtils.getBigDate(MyStringUtils.getNowTimeFormat8(blindTime), MyStringUtils.getFormatDate(stadDateStr))) {
                stadDateStr = blindTime;
            }
            // The start is moved back one more step and given 23:59:59, and the end is given
            // 00:00:01, so the BETWEEN bounds run from the last second of the day before the start
            // to the first second of today.
            stadDateStr = MyStringUtils.getNowTimeFormat1(MyStringUtils.getMoveDate(MyStringUtils.getFormatDate(stadDateStr), (-1)));

            stadDateStr += " 23:59:59";
            // Rows are then selected for this user inside these bounds where synchwebsuccess is
            // not 1 or finishbool is not '1', so a day is sent again until both flags are set.
            endDateStr += " 00:00:01";

            //获取用户下载的今天之前之前的数据   和本地已经上传服务器的数据不做上传    判定依据 synchwebsuccess    finishbool
            List<Map<String, String>> flyMap = dao.listStaticParamsMaps(" username = ?  and (datatime  between  ? and ?) and ( synchwebsuccess!=1  or  finishbool!='1' )  ", new String[]{username, stadDateStr, endDateStr});
            Map<String, Object> parmaMap = new HashMap<String, Object>();
            // Request-level fields; the per-day list is added under dataList after the loop.
            parmaMap.put("accessToken", Util.getToken(context));
            parmaMap.put("deviceAddress", deviceAddress);
            parmaMap.put("deviceSerial", deviceSerial);
            parmaMap.put("version", Util.getAppVersionName(context));

            List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
            Map<String, Object> dataMapDay;
            byte[] dataByteArray;
            List<String> listdata;
            // Each row is converted on its own: a failure is logged, that day is left out, and the
            // other days are still sent.
            for (Map<String, String> dataMap : flyMap) {
                try {
                    //构建每天的数据
                    dataByteArray = Base64.decode(dataMap.get("onedaydata"), Base64.DEFAULT);
                    dataMapDay = BluetoothConvertDataUtil.convertData(dataByteArray, gender, dib, zhong);
                    listdata = new ArrayList<String>();
                    // Serials longer than 12 characters send the stored sport and sleep strings
                    // with one fixed firmware label; shorter ones send the stored onedaydata
                    // string with the other label.
                    if (deviceSerial.length() > 12) {
                        listdata.add(dataMap.get("sportdaydata"));
                        listdata.add(dataMap.get("sleepdaydata"));
                        dataMapDay.put("firmwareVersion", "20141128");
                    } else {
                        listdata.add(dataMap.get("onedaydata"));
                        dataMapDay.put("firmwareVersion", "20140728");
                    }
                    dataMapDay.put("datas", listdata);
                    // sjDate from the converted map is reformatted with getTimeConvertTimeOther;
                    // it must be a String, or the cast fails and the day is skipped.
                    dataMapDay.put("sjDate", MyStringUtils.getTimeConvertTimeOther((String) dataMapDay.get("sjDate")));
                    //去掉运算模型不需要的字段
                    dataMapDay.put("sleepData", null);
                    dataMapDay.put("walkDataBeanMap", null);
                    dataMapDay.put("walkDataBeanMap_SPORT", null);
                    dataMapDay.put("walkDataBeanMap_SLEEP", null);
                    dataMapDay.put("walkDataBeanMap_SIT", null);

                    mapList.add(dataMapDay);
                } catch (Exception e) {
                    Log.e("function:", "pushDataToServer-son-》", e);
                }
            }

            parmaMap.put("dataList", mapList);
            // The caller sends this string and, after a successful upload, can mark the rows with
            // setListValueDB.
            returnStr = JSON.toJSONString(parmaMap);

        } catch (Exception e) {
            Log.e("function:", "pushDataToServer--》", e);
        }
        return returnStr;
    }

    /**
     * 解析返回的达标日期集合
     * <p/>
     * [{"date":"2014-08-13","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-13"}},
     * {"date":"2014-08-14","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-14"}},
     * {"date":"2014-08-15","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-15"}},
     * {"date":"2014-08-16","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-16"}},
     * {"date":"2014-08-17","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-17"}},
     * {"date":"2014-08-18","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-18"}},
     * {"date":"2014-08-19","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-19"}},
     * {"date":"2014-08-20","value":{"halfKey":0,"failedCount":0,"syncDate":"2014-08-20"}},
     * {"date":"2014-08-21","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-21"}},
     * {"date":"2014-08-22","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-22"}},
     * {"date":"2014-08-23","value":{"halfKey":1,"failedCount":0,"syncDate":"2014-08-23"}}]
     *
     * @param jsonStr
     * @return
     */
    public Map<String, Map<String, Object>> getFinishMap(String jsonStr) {
        // Keys are the date strings, so a repeated date overwrites the earlier entry; without a
        // "datas" array the loop fails on null and the empty map is returned.
        Map<String, Map<String, Object>> retMap = new HashMap<String, Map<String, Object>>();
        try {
            JSONObject jsonobject = new JSONObject(jsonStr);
            JSONArray adListArray = null;
            try {
                adListArray = (JSONArray) jsonobject.get("datas");
            } catch (Exception e) {
                System.out.println(e);
            }
            for (int i = 0; i < adListArray.length(); i++) {
                JSONObject adJsonObject = adListArray.getJSONObject(i);
                JSONObject jsonvalue = null;
                // value is read with getString and parsed again, so either a nested object or its
                // text is accepted; if that fails, jsonvalue stays null.
                try {
                    String value = adJsonObject.getString("value");
                    jsonvalue = new JSONObject(value);
                } catch (Exception e) {
                    System.out.println(e);
                }
                Map<String, Object> valMap = new HashMap<String, Object>();

                // Each field is read separately; with a null jsonvalue or a missing key, that
                // field is just absent from valMap, so a date can map to a partial or empty map.
                try {
                    valMap.put("halfKey", jsonvalue.getInt("halfKey"));
                } catch (Exception e) {
                    System.out.println(e);
                }

                try {
                    valMap.put("failedCount", jsonvalue.getInt("failedCount"));
                } catch (Exception e) {
                    System.out.println(e);
                }

                try {
                    valMap.put("syncDate", jsonvalue.getString("syncDate"));
                } catch (Exception e) {
                    System.out.println(e);
                }
                // A missing date key throws to the outer catch, which ends the loop and keeps the
                // entries collected so far.
                retMap.put(adJsonObject.getString("date"), valMap);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return retMap;
    }


    /*
      * 设置本地数据的服务器同步标识  synchwebsuccess
      *
      */
    public static void setListValueDB(Context context, Integer synchwebsuccess) {
        // Uses the same unsynced filter as pushDataToServer, so passing 1 removes rows whose
        // finishbool is '1' from later uploads, while other rows still match.
        try {
            SharedPreferences prefs = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
            String username = prefs.getString("username", "");//登录用户名

            // 数据库操作
            ContentValues contentValues = new ContentValues();
            contentValues.put("synchwebsuccess", synchwebsuccess);


            // This window is built with getNowTimeFormat2, without the bind time or added time
            // parts, so it is computed on its own rather than taken from the upload.
            String endDateStr = MyStringUtils.getNowTimeFormat2(new Date());
            String stadDateStr = MyStringUtils.getNowTimeFormat2(MyStringUtils.getMoveDate(new Date(), (-API.SYNCHRO_PERIOD_WEB_TIME_NUMBER)));

            FlyfuringDeviceDataDao dao = new FlyfuringDeviceDataDao(context);
            //更新条件
            dao.updateStaticParams(contentValues, " username = ?  and datatime  between  ? and ?  and ( synchwebsuccess!=1  or  finishbool!='1' ) ", new String[]{username, stadDateStr, endDateStr});
        } catch (Exception e) {
            Log.e("function:", "setListValueDB--》", e);
        }
    }


    /*
     *获取最后上传数据到服务器的时间
     *
     */
    public static String getLastPushDataTiem(String jsonStr) {

        // A fixed fallback time string is used when jsonStr is empty, lacks lastStatisticsTm or
        // holds a non-string value there; either way the string goes through getFormatDate4.
        String returnStr = "20140801000000";
        try {
            if (MyStringUtils.isNotNullAndEmpty(jsonStr)) {
                returnStr = (String) new JSONObject(jsonStr).get("lastStatisticsTm");
            }
        } catch (Exception e) {
        }
        return MyStringUtils.getFormatDate4(returnStr);
    }


    /**
     * 获取七天久坐分析
     *
     * @param jsonStr
     * @return 所有数据点集合
     */
    public static List<WalkDataBean> getWeekSitDataListFromJson(String jsonStr) {
        // Returns an empty list for empty input, and also when a summary field has another type:
        // daily must be an Integer and longest, single and percentage Strings, or the cast throws
        // before the loop.
        List<WalkDataBean> walkDataBeanList = new ArrayList<WalkDataBean>();

        try {
            if (MyStringUtils.isNotNullAndEmpty(jsonStr)) {
                JSONObject jsonobject = new JSONObject(jsonStr);
                WalkDataBean walkDataBean;

                Integer avgTotalFoots = (Integer) jsonobject.get("daily");
                String avgSportTime = (String) jsonobject.get("longest");
                String avgDistance = (String) jsonobject.get("single");
                String avgCalorie = (String) jsonobject.get("percentage");
                JSONArray sportDetailList = (JSONArray) jsonobject.get("datas");

                for (int i = 0; i < sportDetailList.length(); i++) {
                    walkDataBean = new WalkDataBean();
                    // Point indexes are 1-based, so the first entry has index 1.
                    walkDataBean.setIndex(i + 1);

                    // Only the first point carries the weekly summary values; later points carry
                    // just their date and total.
                    if (0 == i) {
                        walkDataBean.setTotalData((double) (avgTotalFoots));
                        walkDataBean.setParamData1(Double.valueOf(avgCalorie));//本周久坐时间占比
                        walkDataBean.setParamData2(Double.valueOf(avgSportTime));//本周最长连续久坐
                        walkDataBean.setParamData3(Double.valueOf(avgDistance));//7天静坐总时间段平均值
                    }

                    JSONObject adJsonObject = sportDetailList.getJSONObject(i);
                    try {
                        String date = (String) adJsonObject.get("date");
                        walkDataBean.setTimeStr(date);
                    } catch (Exception e) {
                        walkDataBean.setTimeStr("");
                    }
                    try {
                        //如果需要修改total点的中间值，请在此
                        Integer totalTime = (Integer) adJsonObject.get("total");
                        walkDataBean.setNameStr(totalTime + "");
                    } catch (Exception e) {
                        walkDataBean.setNameStr("");
                    }

                    walkDataBeanList.add(walkDataBean);
                }
            }
        } catch (Exception e) {
            Log.e("function:", "getWeekSportDataListFromJson--》", e);
        }

        return walkDataBeanList;
    }

    /**
     * 获取七天运动分析（数据）
     *
     * @param jsonStr
     * @return 所有数据点集合
     */
    public static List<WalkDataBean> getWeekSportDataListFromJson(String jsonStr) {
        List<WalkDataBean> walkDataBeanList = new ArrayList<WalkDataBean>();

        try {
            if (MyStringUtils.isNotNullAndEmpty(jsonStr)) {
                JSONObject jsonobject = new JSONObject(jsonStr);
                WalkDataBean walkDataBean;

                // All four averages must be JSON strings here, unlike the sit parser, where daily
                // must be an integer.
                String avgTotalFoots = (String) jsonobject.get("avgTotalFoots");
                String avgSportTime = (String) jsonobject.get("avgSportTime");
                String avgDistance = (String) jsonobject.get("avgDistance");
                String avgCalorie = (String) jsonobject.get("avgCalorie");
                JSONArray sportDetailList = (JSONArray) jsonobject.get("sportDetailList");

                for (int i = 0; i < sportDetailList.length(); i++) {
                    walkDataBean = new WalkDataBean();
                    walkDataBean.setIndex(i + 1);

                    // The first point also carries the weekly averages, each parsed from its
                    // string with Double.valueOf.
                    if (0 == i) {
                        walkDataBean.setTotalData(Double.valueOf(avgTotalFoots));//本周平均步数
                        walkDataBean.setParamData1(Double.valueOf(avgCalorie));//本周平均消耗
                        walkDataBean.setParamData2(Double.valueOf(avgSportTime));//本周平均运动时间
                        walkDataBean.setParamData3(Double.valueOf(avgDistance));//本周平均运动距离
                    }

                    JSONObject adJsonObject = sportDetailList.getJSONObject(i);

                    try {
                        String date = (String) adJsonObject.get("date");
                        walkDataBean.setTimeStr(date);
                    } catch (Exception e) {
                        walkDataBean.setTimeStr("");
                    }
                    try {
                        //如果需要修改total点的中间值，请在此
                        String totalTime = (String) adJsonObject.get("totalTime");
                        walkDataBean.setNameStr(totalTime);
                    } catch (Exception e) {
                        walkDataBean.setNameStr("");
                    }
                    // Per-day figures are strings parsed to double, falling back to 0.0 when
                    // missing, of another type or malformed.
                    try {
                        String totalFoots = (String) adJsonObject.get("totalFoots");
                        walkDataBean.setEvery_walkorsleep_sum(Double.valueOf(totalFoots));
                    } catch (Exception e) {
                        walkDataBean.setEvery_walkorsleep_sum(0.0);
                    }
                    try {
                        String distance = (String) adJsonObject.get("distance");
                        walkDataBean.setEvery_walk_distance(Double.valueOf(distance));
                    } catch (Exception e) { //运动距离
                        walkDataBean.setEvery_walk_distance(0.0);
                    }
                    try {
                        String calorie = (String) adJsonObject.get("calorie");
                        walkDataBean.setEvery_walk_kcal(Double.valueOf(calorie));
                    } catch (Exception e) {
                        walkDataBean.setEvery_walk_kcal(0.0);
                    }
                    walkDataBeanList.add(walkDataBean);
                }
            }
        } catch (Exception e) {
            Log.e("function:", "getWeekSportDataListFromJson--》", e);
        }

        return walkDataBeanList;
    }


    /**
     * 获取七天睡眠（数据）
     *
     * @param jsonStr
     * @return 所有数据点集合
     */
    public static List<WalkDataBean> getWeekSleepDataListFromJson(String jsonStr) {
        List<WalkDataBean> walkDataBeanList = new ArrayList<WalkDataBean>();

        try {
            if (MyStringUtils.isNotNullAndEmpty(jsonStr)) {
                JSONObject jsonobject = new JSONObject(jsonStr);
                WalkDataBean walkDataBean;

                // avgTotalFoots holds avgSleepTotalTime, avgDistance holds avgDeepSleepTime and
                // avgCalorie holds avgSimpleSleepTime.
                String avgTotalFoots = (String) jsonobject.get("avgSleepTotalTime");
                String avgSportTime = (String) jsonobject.get("avgSleepStartTime");
                String avgDistance = (String) jsonobject.get("avgDeepSleepTime");
                String avgCalorie = (String) jsonobject.get("avgSimpleSleepTime");
                JSONArray sportDetailList = (JSONArray) jsonobject.get("sleepDetailList");

                for (int i = 0; i < sportDetailList.length(); i++) {
                    walkDataBean = new WalkDataBean();
                    walkDataBean.setIndex(i + 1);

                    if (0 == i) {
                        walkDataBean.setTotalData(Double.valueOf(avgTotalFoots));//本周平均睡眠总时间
                        walkDataBean.setParamData1(Double.valueOf(avgCalorie));//本周平均浅睡时间
                        // paramData2 also takes avgSimpleSleepTime, with an empty string mapped to
                        // 0.
                        walkDataBean.setParamData2(Double.valueOf(avgCalorie.equals("") ? "0" : avgCalorie));
                        walkDataBean.setParamData3(Double.valueOf(avgDistance));//本周平均深睡时间
                    }

                    JSONObject adJsonObject = sportDetailList.getJSONObject(i);

                    try {
                        String date = (String) adJsonObject.get("sleepDate");
                        walkDataBean.setTimeStr(date);
                    } catch (Exception e) {
                        walkDataBean.setTimeStr("");
                    }
                    try {
                        String startTime = (String) adJsonObject.get("startTime");
                        walkDataBean.setStartSleepTime(startTime);
                    } catch (Exception e) {
                        walkDataBean.setStartSleepTime("");
                    }
                    try {
                        String endTime = (String) adJsonObject.get("endTime");
                        walkDataBean.setEndSleepTime(endTime);
                    } catch (Exception e) {
                        walkDataBean.setEndSleepTime("");
                    }
                    try {
                        // totalTime must be an Integer here, whereas the sport parser needs a
                        // String; the count is stored as text in nameStr.
                        String totalTime = ((Integer) adJsonObject.get("totalTime")).toString();
                        walkDataBean.setNameStr(totalTime);
                    } catch (Exception e) {
                        walkDataBean.setNameStr("");
                    }
                    try {
                        // Deep and light sleep per day are strings parsed to double, with a
                        // default of 0.0.
                        String deepSleepTime = (String) adJsonObject.get("deepSleepTime");
                        walkDataBean.setParamData2_depth_sleep(Double.valueOf(deepSleepTime));
                    } catch (Exception e) {
                        walkDataBean.setParamData2_depth_sleep(0.0);
                    }
                    try {
                        String simpleSleepTime = (String) adJsonObject.get("simpleSleepTime");
                        walkDataBean.setParamData1_down_sleep(Double.valueOf(simpleSleepTime));
                    } catch (Exception e) {
                        walkDataBean.setParamData1_down_sleep(0.0);
                    }
                    walkDataBeanList.add(walkDataBean);
                }
            }
        } catch (Exception e) {
            Log.e("function:", "getWeekS leepDataListFromJson--》", e);
        }

        return walkDataBeanList;
    }
}
