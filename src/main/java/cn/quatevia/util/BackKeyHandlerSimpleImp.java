/*
 * Passes only the first down event of the back key to an overridable hook; the base hook leaves
 * the key unhandled.
 */
package cn.quatevia.util;

import android.view.KeyEvent;

/**
 * activity中使用的处理返回键的标准流程
 *  <pre>
 *  1，添加成员BackKeyHandlerSimpleImp mBackHandler，实例化成员变量
 *  2，覆盖onKeyDown方法，调用BackKeyHandlerSimpleImp的handle方法，如果handle返回true，则该事件已经被处理掉了
 *  3，在子类中覆盖handleBackKey方法，增加需要处理的返回键的逻辑
 * </pre>
 */
public class BackKeyHandlerSimpleImp {
	public boolean handle(int keyCode, KeyEvent event) {
		// A repeat count of zero skips auto-repeats while the key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return handleBackKey();
		}
		return false;
	}

	protected boolean handleBackKey() {return false;}
}
