/*
 * Serializable company entry with an id, name and logo.
 */
package cn.quatevia.object;

import java.io.Serializable;

public class Corporations implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 公司ID
	 */
	public String id;
	/**
	 * 公司名称
	 */
	public String name;
	/**
	 * logo图标url
	 */
	public String logo;

	/**
	 * Copies only name and logo, so toCor keeps its own id.
	 */
	public static void copy(Corporations fromCor, Corporations toCor) {
		toCor.name = fromCor.name;
		toCor.logo = fromCor.logo;
	}
}
