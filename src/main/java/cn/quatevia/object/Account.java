/*
 * Holds a user's profile. Every field is a public String, so values such as height, weight and age
 * are kept as text.
 */
package cn.quatevia.object;

public class Account {
	public String userId;
	
	public String nickname;

	public String height;

	public String weight;

	public String gender;

	public String avatar;

	public String mobile;

	public String birthday;

	public String age;
	/**
	 * 注册日期
	 */
	public String regDT;
	/**
	 * 职业
	 */
	public String job;
	/**
	 * 真实姓名
	 */
	public String realName;
	/**
	 * 省
	 */
	public String province;
	/**
	 * 市
	 */
	public String city;
	/**
	 * 区
	 */
	public String district;
	/**
	 * 县
	 */
	public String county;
	/**
	 * 身份证号
	 */
	public String idNumber;
}
