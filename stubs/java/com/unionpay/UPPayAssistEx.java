// Stand-in for the UnionPay payment plugin SDK (com.unionpay, not served by any registry reached
// here). No payment can be made: startPay() answers the calling activity's onActivityResult with
// pay_result "cancel", so every order stays unpaid. Only a test may call answerPaidForTest(true)
// to make it answer "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static boolean paidForTest;

    /** For tests only. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Returns 0: the payment screen was "shown"; its answer comes to onActivityResult. */
    public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        final Intent data = new Intent().putExtra("pay_result", paidForTest ? "success" : "cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(activity, data);
            }
        });
        return 0;
    }

    public static void installUPPayPlugin(Activity activity) {
        Log.d("UPPayAssistEx", "UnionPay plugin not available");
    }

    private static void deliverResult(Activity activity, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, 10, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.e("UPPayAssistEx", "result not delivered", e);
                return;
            }
        }
    }
}
