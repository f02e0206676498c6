package cn.quatevia.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 类描述：呼入呼出电话监听<br>
 */
public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Once one call state has been forwarded, isHandleStateOnce makes later states on this
     * instance return early until onReceive clears it.
     */
    boolean isOver = false;
    boolean isHandleStateOnce = false;
    Context mContext;

    /**
     * Forwards call states to RemindService_. The TelephonyManager state goes in "action" and the
     * number in "phone".
     */
    PhoneStateListener listener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (isHandleStateOnce)
                return;
            Intent intent = new Intent(mContext, RemindService_.class);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://结束电话
                    isHandleStateOnce = true;

                    intent.putExtra("action", TelephonyManager.CALL_STATE_IDLE);
                    intent.putExtra("phone", incomingNumber);
                    mContext.startService(intent);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isHandleStateOnce = true;
                    // A null or empty number is replaced by a fixed string, so a ringing reminder
                    // always carries a non-empty "phone". getContactDisplayNameByNumber returns
                    // that string without a lookup.
                    String phone = (null == incomingNumber || incomingNumber.isEmpty()) ? "\u672a\u77e5\u53f7\u7801" : incomingNumber;

                    intent.putExtra("action", TelephonyManager.CALL_STATE_RINGING);
                    intent.putExtra("phone", phone);
                    mContext.startService(intent);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://接听电话
                    isHandleStateOnce = true;

                    intent.putExtra("action", TelephonyManager.CALL_STATE_OFFHOOK);
                    intent.putExtra("phone", incomingNumber);
                    mContext.startService(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Action", intent.getAction());
        // Kept so the listener can start the service with this context.
        mContext = context;
        isHandleStateOnce = false;
        // Outgoing-call broadcasts only read the dialled number. Every other action is treated as
        // a phone-state change.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String outNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        } else {
            Log.i("Action", "来电");
            // A missing state is null and matches none of the equals checks below, so nothing is
            // started.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String inNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if (isHandleStateOnce)
                return;

            // One intent is shared by the three branches. The state is a single value, so at most
            // one start happens per broadcast.
            Intent intentRemindService = new Intent(mContext, RemindService_.class);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                Log.w("aaaaaa", "响铃:来电号码" + inNum);
                Log.i("action", "ringing");
                isHandleStateOnce = true;

                // Same replacement as in the listener for a null or empty number.
                String phone = (null == inNum || inNum.isEmpty()) ? "\u672a\u77e5\u53f7\u7801" : inNum;

                intentRemindService.putExtra("action", TelephonyManager.CALL_STATE_RINGING);
                intentRemindService.putExtra("phone", phone);
                mContext.startService(intentRemindService);
            }
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                Log.w("aaaaaa", "挂断电话");
                Log.i("action", "idle");
                isHandleStateOnce = true;

                intentRemindService.putExtra("action", TelephonyManager.CALL_STATE_IDLE);
                intentRemindService.putExtra("phone", inNum);
                mContext.startService(intentRemindService);
            }
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                Log.w("aaaaaa", "接听电话");
                Log.i("action", "offhook");
                isHandleStateOnce = true;

                intentRemindService.putExtra("action", TelephonyManager.CALL_STATE_OFFHOOK);
                intentRemindService.putExtra("phone", inNum);
                mContext.startService(intentRemindService);
            }
        }
    }
}
