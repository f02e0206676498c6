package cn.quatevia.object;

/**
 * Carries returnCode and nickname only; there is no returnMsg.
 */
public class GetNick {

	/**
	 * 返回码 具体code可查看api说明文档
	 */
	public String returnCode;
	/**
	 * 用户昵称
	 */
	public String nickname;

}
