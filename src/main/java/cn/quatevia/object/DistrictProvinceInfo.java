/*
 * Serializable province entry with a code and a name; DistrictInfo holds one as its province.
 */
package cn.quatevia.object;

import java.io.Serializable;

public class DistrictProvinceInfo implements Serializable {
	private static final long serialVersionUID = -1611820250767869254L;
	/**
	 * 省代码
	 */
	public String code;
	/**
	 * 省名称
	 */
	public String name;
}
