/*
 * Serializable response describing a location as a province, a city and a county, each a
 * code-and-name pair, with the return code and message.
 */
package cn.quatevia.object;

import java.io.Serializable;

public class DistrictInfo implements Serializable {
	private static final long serialVersionUID = 565526594257465231L;
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
	/**
	 * 省
	 */
	public DistrictProvinceInfo province;
	/**
	 * 市
	 */
	public DistrictCityInfo city;
	/**
	 * 区县
	 */
	public DistrictCountyInfo county;
}
