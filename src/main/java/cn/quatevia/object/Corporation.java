/*
 * Serializable response listing the user's companies as Corporations entries, with the id and name
 * of the user's own company and the return code and message.
 */
package cn.quatevia.object;

import java.io.Serializable;
import java.util.ArrayList;

public class Corporation implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
	/**
	 * 我的公司List
	 */
	public ArrayList<Corporations> corporations;
	/**
	 * 公司id
	 */
	public String myCorporationId;
	/**
	 * 公司名
	 */
	public String myCorporationName;
}
