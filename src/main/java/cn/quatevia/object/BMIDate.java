package cn.quatevia.object;

/**
 * All numeric values, healthNumber included, are strings; gender compares as "1" or "2".
 */
public class BMIDate {
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
	/**
	 * BMI测试日期 yyyy-MM-dd HH:mm:ss
	 */
	public String healthDate;
	/**
	 * 身高cm
	 */
	public String height;
	/**
	 * 体重kg
	 */
	public String weight;
	/**
	 * 年龄
	 */
	public String age;
	/**
	 * 性别 1男，2女
	 */
	public String gender;
	/**
	 * BMI值
	 */
	public String healthNumber;

	/**
	 * 睡眠推荐
	 */
	public String sleepRecommen;

	/**
	 * 运动推荐
	 */
	public String ssportRecommen;

}
