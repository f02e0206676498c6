/*
 * Response for BMI history: the return code and message, the total record count as a string, and
 * the HealthNums entries.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class HealthNum {
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
	/**
	 * 数据总数
	 */
	public String totalRecords;
	/**
	 * BMI数据数组
	 */
	public ArrayList<HealthNums> healthNums;
}
