package cn.quatevia.object;

import java.io.Serializable;

public class Advertise implements Serializable {

	/**
	 * Fixed serialization id; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 9087866082053069085L;
	/**
	 * 编号
	 */
	public String id;
	/**
	 * 类型：1:URL，2:内部调转，3:不跳转
	 */
	public String type;
	/**
	 * 跳转地址 或 不跳转 或内部调转
	 */
	public String url;
	/**
	 * 图片地址
	 */
	public String imgUrl;
	/**
	 * 序号：区分多张图片的顺序
	 */
	public String index;
	/**
	 * 简要文案
	 */
	public String simpleCont;

	/**
	 * 分享Logo
	 */
	public String shareLogo;

}
