/*
 * Response body for an activity list: the return code, the message and the activities.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class Activitieslist {
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
	public ArrayList<Activities> activities;
}
