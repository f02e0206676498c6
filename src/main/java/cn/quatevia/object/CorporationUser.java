/*
 * Serializable response that tells whether the user is a company member, with the real name,
 * company name and department. The membership flag is a string, not a boolean.
 */
package cn.quatevia.object;

import java.io.Serializable;

public class CorporationUser implements Serializable {

	private static final long serialVersionUID = -6596012610791481707L;
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
	/**
	 * 是否为企业用户
	 */
	public String isCorporationMember;
	/**
	 * 真实姓名
	 */
	public String realName;
	/**
	 * 公司名
	 */
	public String corporationName;
	/**
	 * 部门名
	 */
	public String deptName;
}
