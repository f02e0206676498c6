/*
 * Serializable county entry with a code and a name; DistrictInfo holds one as its county.
 */
package cn.quatevia.object;

import java.io.Serializable;

public class DistrictCountyInfo implements Serializable {
	private static final long serialVersionUID = -734037476949392149L;
	/**
	 * 区县代码
	 */
	public String code;
	/**
	 * 区县名称
	 */
	public String name;
}
