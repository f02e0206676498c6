/*
 * Serializable description of one activity: its share image and text, link, banner, name,
 * participant count, status and description.
 */
package cn.quatevia.object;

import java.io.Serializable;

public class Activities implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 活动分享图片
	 */
	public String shareLogo;
	/**
	 * 活动分享文案
	 */
	public String shareMsg;
	/**
	 * 活动链接地址
	 */
	public String actUrl;
	/**
	 * 活动Banner图片地址
	 */
	public String bannerUrl;
	/**
	 * 活动名称
	 */
	public String actName;
	/**
	 * 参与人数
	 */
	public String actPeoples;
	/**
	 * 活动状态 0 未开始 1 已开始 2已结束
	 */
	public String status;
	
	public String description;

	/**
	 * Overwrites all eight fields of toAct with those of fromAct, so the same toAct object takes
	 * on new contents. A null argument throws a NullPointerException.
	 */
	public static void copy(Activities fromAct, Activities toAct) {
		toAct.shareLogo = fromAct.shareLogo;
		toAct.shareMsg = fromAct.shareMsg;
		toAct.actUrl = fromAct.actUrl;
		toAct.bannerUrl = fromAct.bannerUrl;
		toAct.actName = fromAct.actName;
		toAct.actPeoples = fromAct.actPeoples;
		toAct.status = fromAct.status;
		toAct.description = fromAct.description;
	}
}
