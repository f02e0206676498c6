/*
 * Builds and shows a two-button CustomDialog_Bottom, sends each button press to the matching
 * CallBackDialog method, then dismisses the dialog. The dialog cannot be closed by touching
 * outside it or by the back key, so only the two buttons end it.
 */
package com.calnenix.baiduwallet.util;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The Class FoxDialogBottomInterface.<br>
 * 类描述：自定义提示框<br>
 * 功能详细描述:<br>
 *
 */
public class FoxDialogBottomInterface {

    /**
     * 方法描述：简单的封装
     * 其他说明：
     *@param title
     * @param Text
     * @param yes
     * @param no
     * @param context
     * @param callBackDialog
     * @see
     */

    public static void commonnDialog(String title, String Text, final String yes, String no, Context context, final CallBackDialog callBackDialog) {
        CustomDialog_Bottom.Builder ibuilder = new CustomDialog_Bottom.Builder(context);
        ibuilder.setTitle(title);
        ibuilder.setMessage(Text);
        ibuilder.setPositiveButton(yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs before dismiss(), so it can still use the dialog it
                        // receives.
                        callBackDialog.handleDialogResultOk(dialog, which);
                        dialog.dismiss();
                    }
                });
        ibuilder.setNegativeButton(no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBackDialog.handleDialogResultCancle(dialog, which);
                        dialog.dismiss();
                    }
                });

        CustomDialog_Bottom dialog = ibuilder.create();
        dialog.show();
        // These flags are set after show(); the dialog is already visible but follows them from
        // then on.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Implemented by callers; which is the button code that Android passes to the listener.
     */
    public interface CallBackDialog {
        public abstract void handleDialogResultOk(DialogInterface dialog, int which);

        public abstract void handleDialogResultCancle(DialogInterface dialog, int which);

    }

}
