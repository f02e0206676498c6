/*
 * Shows a fixed Chinese message as a toast for known server or network return codes, using
 * Util.Toast with the caller's context. Codes are compared in one if-else chain, so at most one
 * message is shown per call.
 */
package com.callavo.flyfuring.util;

import android.content.Context;
import cn.quatevia.util.Util;

public class ExceptionToast {
	/**
	 * return_code must not be null, because equals is called on it; a code with no branch, and
	 * "c031", shows nothing.
	 */
	public static void toastException(String return_code, Context context) {
		// Comparison is exact and case-sensitive, so "A001" does not match.
		if (return_code.equals("a001")) {
			Util.Toast(context, "服务器处理时发生错误");

		} else if (return_code.equals("w0001")) {
			Util.Toast(context, "网络连接不可用，请稍后重试");
						
		} else if (return_code.equals("c004")) {
			Util.Toast(context, "输入参数不合法");
			
		} else if (return_code.equals("b001")) {
			Util.Toast(context, "手机号码或登录密码错误");
			
		}else if (return_code.equals("b002")) {
			Util.Toast(context, "访问令牌无效");
			
		}else if (return_code.equals("b003")) {
			Util.Toast(context, "令牌无效");
			
		}else if (return_code.equals("b004")) {
			Util.Toast(context, "验证码输入有误");
			
		} else if (return_code.equals("c001")) {
			Util.Toast(context, "手机号码已被注册，请改换号码！");
			
		} else if (return_code.equals("c002")) {
			Util.Toast(context, "昵称已被使用");
						
		} else if (return_code.equals("c003")) {
			Util.Toast(context, "密码错误!");
						
		} else if (return_code.equals("c007")) {
			Util.Toast(context, "用户设备未绑定");
						
		} else if (return_code.equals("c032")) {
			Util.Toast(context, "未绑定钱包卡片");
						
		} else if (return_code.equals("c009")) {
			// "c009" shows the same message as "b001".
			Util.Toast(context, "手机号码或登录密码错误");
						
		} else if (return_code.equals("c023")) {
			Util.Toast(context, "一分钟内不能重复发送验证码，请稍后再试。");
						
		} else if (return_code.equals("c027")) {
			Util.Toast(context, "活动暂未开始！");
						
		} else if (return_code.equals("c028")) {
			Util.Toast(context, "活动已结束！");
						
		} else if (return_code.equals("c013")) {
			Util.Toast(context, "该手机号码未注册！");
						
		} else if (return_code.equals("c030")) {
			Util.Toast(context, "团队代码无效！");
						
		} else if (return_code.equals("c021")) {
			Util.Toast(context, "激活码不正确！");
						
		} else if (return_code.equals("c029")) {
			Util.Toast(context, "企业代码无效！");
						
		} else if (return_code.equals("c031")) {
			
		}
	}
}
