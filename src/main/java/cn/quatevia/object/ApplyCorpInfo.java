/*
 * Company details with team and member counts and subsidiaries, plus the return code and message
 * of the response.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class ApplyCorpInfo {
	/**
	 * 公司名称
	 */
	public String name;

	/**
	 * 公司图标
	 */
	public String logo;
	/**
	 * 团队个数
	 */
	public String teamCount;
	/**
	 * 员工个数
	 */
	public String memberCount;
	/**
	 * 分公司
	 */
	public ArrayList<Subsidiaries> subsidiaries;

	public String returnCode;

	public String returnMsg;

}
