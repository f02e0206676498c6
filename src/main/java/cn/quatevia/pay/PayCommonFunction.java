/*
 * Asks the user, with a confirm/cancel dialog, to bind a wristband before using the card module.
 * Confirming opens the device-binding screen with three boolean extras all set to true. Cancelling
 * opens nothing.
 */
package cn.quatevia.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.quatevia.device.StartBindingDeviceActivtiy_;
import cn.quatevia.event.MainTabChageEvent;
import cn.quatevia.util.Util;

import com.calnenix.baiduwallet.util.FoxDialogInterface;

public class PayCommonFunction {
    public static void dialogBindCard(final Activity activity){
        FoxDialogInterface.commonnDialog(
                "提示", "卡包模块需要绑定手环，前去绑定？", "确定", "取消", activity,
                new FoxDialogInterface.CallBackDialog() {

                    @Override
                    public void handleDialogResultOk(DialogInterface dialog, int id) {
                        Intent intent = new Intent(activity,
                                StartBindingDeviceActivtiy_.class);
                        intent.putExtra("isSetting", true);
                        intent.putExtra("isNoSyncDevice", true);
                        intent.putExtra("isMyDevice", true);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void handleDialogResultCancle(DialogInterface dialog, int id) {
                        // Cancel starts no screen; it only posts a MainTabChageEvent carrying 0
                        // through Util.eventPost for whichever subscriber handles tab changes.
                        Util.eventPost(new MainTabChageEvent(0));
                    }
                });
    }
}
