/*
 * Serializable response for one advertising position: the return code and message, the position
 * id, the display interval and the list of Advertise images.
 */
package cn.quatevia.object;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvertiseInfo implements Serializable {
	private static final long serialVersionUID = 563688728319553218L;
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
	/**
	 * 位置ID
	 */
	public String id;
	/**
	 * 展示时间
	 */
	public String timeInterval;
	/**
	 * 图片地址集合 为null返回默认图片地址
	 */
	public ArrayList<Advertise> images;
	public String position;
	/**
	 * URL
	 */
	public String impresionUrl;
}
