package cn.quatevia.object;

/**
 * All values are strings; chgType compares as "1" or "2", and weightChg is not computed here.
 */
public class HealthNums {
	/**
	 * 年月 yyyy-mm-dd hh:mm:0
	 */
	public String createtm;
	/**
	 * 最大值
	 */
	public String bmiMax;
	/**
	 * 最小值
	 */
	public String bmiMin;
	/**
	 * 第一个值
	 */
	public String bmiValFirst;
	/**
	 * 最后值
	 */
	public String bmiValLast;
	/**
	 * 1有变动，2无变动
	 */
	public String chgType;
	/**
	 * 次数
	 */
	public String weightNum;
	/**
	 * bmi定义数据
	 */
	public String bmiType;
	/**
	 * bmi定义值
	 */
	public String bmi;
	/**
	 * 体重
	 */
	public String manWeight;
	/**
	 * 身高
	 */
	public String manHeight;
	/**
	 * 增重减轻
	 */
	public String weightChg;
}
