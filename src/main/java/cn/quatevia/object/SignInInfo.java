/*
 * Sign-in reply with a goal task, a random task and one SignInDayInfo per day.
 */
package cn.quatevia.object;

import java.util.ArrayList;

/**
 * 签到信息封装
 */
public class SignInInfo {
    public SignInTask objTasks;//目标任务
    public SignInTask randTasks;//随机任务
    public ArrayList<SignInDayInfo> signInfos;//每日签到信息
    public String returnCode;
    public String returnMsg;

}
