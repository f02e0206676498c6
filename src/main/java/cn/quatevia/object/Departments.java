/*
 * Department entry with its name and id, both strings.
 */
package cn.quatevia.object;

public class Departments {
	/**
	 * 部门名称
	 */
	public String name;
	/**
	 * 
	 *部门ID
	 */
	public String id;
}
