package cn.quatevia.object;

/**
 * Other result classes here repeat these two fields instead of extending this class.
 */
public class BaseResult {
	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 返回信息
	 */
	public String returnMsg;
}
