/*
 * Serializable city entry with a code and a name; DistrictInfo holds one as its city.
 */
package cn.quatevia.object;

import java.io.Serializable;

public class DistrictCityInfo implements Serializable {
	private static final long serialVersionUID = 78719530469384017L;
	/**
	 * 市代码
	 */
	public String code;
	/**
	 * 市名称
	 */
	public String name;
}
