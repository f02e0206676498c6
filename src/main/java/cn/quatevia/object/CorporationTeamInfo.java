/*
 * Serializable team summary: return code and message, logo, name, average steps, founding time,
 * leader name, member count and department. Every value is a string, so counts and dates need
 * parsing before use.
 */
package cn.quatevia.object;

import java.io.Serializable;

public class CorporationTeamInfo implements Serializable {

	private static final long serialVersionUID = 2742536383768336221L;
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
	/**
	 * 团队logo
	 */
	public String logo;
	/**
	 * 团队名
	 */
	public String name;
	/**
	 * 团队平均步数
	 */
	public String averageSteps;
	/**
	 * 团队成立日期 yyyy-mm-dd hh:mm:ss
	 */
	public String createTime;
	/**
	 * 队长名
	 */
	public String leaderName;
	public String memberCount;
	/**
	 * 
	 *所属部门
	 */
	public String deptName;

}
