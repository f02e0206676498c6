package cn.quatevia.object;

import java.util.ArrayList;

/**
 * departmentId and subsidiaryId are string ids; counts and averageSteps are also strings and need
 * parsing.
 */
public class GetAppInfo {
	/**
	 * 姓名
	 */
	public String realName;
	/**
	 * 电话
	 */
	public String mobile;
	/**
	 * 部门
	 */
	public String departmentId;
	/**
	 * @Fields subsidiaryId : 分公司id
	 */
	public String subsidiaryId;

	public String name;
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
	 * @Fields averageSteps : 平均步数
	 */
	public String averageSteps;
	/**
	 * @Fields createTime : 创建日期
	 */
	public String createTime;
	/**
	 * 分公司
	 */
	public ArrayList<Subsidiaries> subsidiaries;
}
