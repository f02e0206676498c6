package cn.quatevia.object;

/**
 * Every field is a string, gender included; compare gender with "1" or "2".
 */
public class Datas {
	/**
	 * 用户ID
	 */
	public String id;
	/**
	 * 呢称
	 */
	public String nickname;
	/**
	 * 头像
	 */
	public String avatar;
	/**
	 * 性别1、男	2、女
	 */
	public String gender;
	/**
	 * 用户所在地
	 */
	public String location;
	/**
	 * 部门
	 */
	public String departmentName;
}
