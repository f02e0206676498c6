/*
 * One area entry with its type, name and area code, all stored as strings.
 */
package cn.quatevia.object;

public class AreaList{
	/**
	 * 地区类型 1 省2城市3区县
	 */
    public String areaType;
    /**
     * 地区名称
     */
    public String areaName;
    /**
     * 地区的areacode
     */
    public String areaCode;
}
