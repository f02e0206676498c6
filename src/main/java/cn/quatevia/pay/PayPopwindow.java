/*
 * Shows a bottom PopupWindow where the user picks one of three payment rows and then confirms,
 * which leads to a wallet recharge, a device card operation or a caller callback. showPopwindow
 * inflates the layout and passes it to initUi, which binds the rows, seeds chooseType and openID
 * from the GetAccountInfoResp, dims the activity and shows the window; showPopwindow then wires
 * the recharge title and the confirm button. chooseType and openID are instance state read by
 * every click listener at click time, and changeUi redraws the check marks from chooseType. The
 * code closes the popup through closePopupWindow both directly and from the dismiss listener, so
 * the dimmed background is restored whichever way the window goes away.
 */
package cn.quatevia.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.MyStringUtils;
import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoResp;

import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.bj_yjc.activity.YJCWalletrRechargeActivity;
import com.calnenix.pay.activity.CardOperateActivity;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

/**
 * Bottom popup for choosing a payment method. chooseType 1, 2 and 3 map to the calnenix, wfc and
 * baidu rows; openID 1 means the wallet account is opened, and null counts as not opened.
 */
public class PayPopwindow {
    private LinearLayout calnenix_line;
    private LinearLayout wfc_line;
    private LinearLayout baidu_line;

    /**
     * Selected row; initUi overwrites this default from the response, and 0 (a null server
     * default) matches no case, so no check mark shows until the user taps a row.
     */
    private Integer chooseType = 1;
    TextView calnenix_icon_right;
    TextView wfc_icon_right;
    TextView baidu_icon_right;
    /**
     * Copied from getAccountOpened in initUi before the window is shown, so every listener sees
     * the response value when clicked.
     */
    Integer openID;

    /**
     * Shows exactly one check mark for 1 to 3 and changes nothing for any other value, so it
     * relies on initUi having hidden all three marks first.
     */
    public void changeUi() {
        switch (chooseType) {
            case 1:
                calnenix_icon_right.setVisibility(View.VISIBLE);
                wfc_icon_right.setVisibility(View.GONE);
                baidu_icon_right.setVisibility(View.GONE);
                break;
            case 2:
                calnenix_icon_right.setVisibility(View.GONE);
                wfc_icon_right.setVisibility(View.VISIBLE);
                baidu_icon_right.setVisibility(View.GONE);

                break;
            case 3:
                calnenix_icon_right.setVisibility(View.GONE);
                wfc_icon_right.setVisibility(View.GONE);
                baidu_icon_right.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Restores alpha 1 to undo backgroundAlpha(0.7f) from initUi; clearing window means a repeated
     * call only restores alpha.
     */
    private void closePopupWindow(Activity activity) {
        android.view.WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
        if (window != null) {
            window.dismiss();
            window = null;
            System.out.println("popWindow消失 ...");
        }
    }


    /**
     * Dereferences getAccountInfoResp unconditionally, so it must be non-null; this method also
     * creates and shows window.
     */
    public void initUi(final Activity activity, View view, final GetAccountInfoResp getAccountInfoResp) {

        calnenix_line = (LinearLayout) view.findViewById(R.id.calnenix_line);
        calnenix_icon_right = (TextView) view.findViewById(R.id.calnenix_icon_right);
        // Each mark starts hidden so that changeUi's default branch leaves none visible.
        calnenix_icon_right.setVisibility(View.GONE);
        wfc_line = (LinearLayout) view.findViewById(R.id.wfc_line);
        wfc_icon_right = (TextView) view.findViewById(R.id.wfc_icon_right);
        wfc_icon_right.setVisibility(View.GONE);
        baidu_line = (LinearLayout) view.findViewById(R.id.baidu_line);
        baidu_icon_right = (TextView) view.findViewById(R.id.baidu_icon_right);
        baidu_icon_right.setVisibility(View.GONE);

        calnenix_line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calnenix row can be selected only when the wallet is opened. The other rows
                // are selectable regardless.
                if (openID != null && openID == 1) {
                    chooseType = 1;
                    changeUi();
                }

            }
        });

        wfc_line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType = 2;
                changeUi();
            }
        });

        baidu_line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType = 3;
                changeUi();
            }
        });

        TextView calnenix_icon_text = (TextView) view.findViewById(R.id.calnenix_icon_text);
        TextView calnenix_icon_text2 = (TextView) view.findViewById(R.id.calnenix_icon_text2);
        TextView calnenix_icon_right_opened = (TextView) view.findViewById(R.id.calnenix_icon_right_opened);
        TextView title_right_button1 = (TextView) view.findViewById(R.id.title_right_button1);

        LinearLayout calnenix_opened_line = (LinearLayout) view.findViewById(R.id.calnenix_opened_line);
        // Assigned after the row listeners are attached; they read the field only when clicked, so
        // this later value is the one they use.
        openID = getAccountInfoResp.getAccountOpened();

        Integer isDefaultPayment = getAccountInfoResp.getIsDefaultPayment();
        // A null default becomes 0; with a closed wallet a server default of 2 is kept and shows
        // the wfc mark.
        chooseType = (isDefaultPayment == null) ? 0 : isDefaultPayment;
        if (openID != null && openID == 1) {
            calnenix_opened_line.setVisibility(View.VISIBLE);
            calnenix_icon_text.setVisibility(View.GONE);
            calnenix_icon_right_opened.setVisibility(View.GONE);
            calnenix_icon_text2.setVisibility(View.GONE);
            BigDecimal shorcutAmount = getAccountInfoResp.getShortcutRechargeAmount();
            // Opened wallet: the recharge title is coloured and clickable, and its container's
            // listener in showPopwindow also checks openID 1.
            title_right_button1.setTextColor(activity.getResources().getColor(R.color.yjc_title2_color));
            title_right_button1.setClickable(true);
            Integer isDefalut = getAccountInfoResp.getIsDefaultPayment();
            TextView calnenix_shortcut_comment = (TextView) view.findViewById(R.id.calnenix_shortcut_comment);
            // With an opened wallet, any non-zero default forces the calnenix row. So 2 or 3 from
            // the server is never kept here.
            if (isDefalut != null && isDefalut != 0) {
                chooseType = 1;
            }
            if (shorcutAmount != null) {
                shorcutAmount = (shorcutAmount == null) ? new BigDecimal(0) : shorcutAmount;
                // doubleValue prints a trailing fraction, so an amount of 50 shows as 50.0 in the
                // label.
                calnenix_shortcut_comment.setText("(默认充值额度" + shorcutAmount.doubleValue() + "元)");
            } else {
                calnenix_shortcut_comment.setText("未设置默认充值额度");
            }
        } else {
            // Closed wallet: the title is greyed and unclickable, and the open-wallet link
            // replaces the opened-state line.
            title_right_button1.setTextColor(activity.getResources().getColor(R.color.yjt_text_color));
            title_right_button1.setClickable(false);
            calnenix_opened_line.setVisibility(View.GONE);
            calnenix_icon_text.setVisibility(View.VISIBLE);
            calnenix_icon_text2.setVisibility(View.VISIBLE);
            calnenix_icon_right_opened.setVisibility(View.VISIBLE);
            calnenix_icon_right_opened.setText("开通钱包");
            calnenix_icon_right_opened.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the in-app web view on the wallet bind-card page; the popup stays open
                    // behind it.
                    Intent intent = new Intent(activity, WebViewActivity_.class);
                    intent.putExtra("url", "https://pay.wallet.example/wallet-web/home/index?url=/wallet-web/user/bindCard");
                    intent.putExtra("title", "开通钱包");
                    activity.startActivity(intent);
                }
            });
        }
        // Runs only after chooseType is final, including the forced 1 for an opened wallet.
        changeUi();

        window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // Focusable so the popup takes key input, including the back key that dismisses it.
        window.setFocusable(true);

        // 实例化一个黑色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0xff000000);
        window.setBackgroundDrawable(dw);
        // 设置popWindow的显示和消失动画
        backgroundAlpha(0.7f, activity);

        window.setAnimationStyle(R.style.mypopwindow_anim_style);

        // Anchors to wallet_bluetooth_sync_button for its window token while positioning at the
        // screen bottom, so the calling activity's layout must contain that id.
        window.showAtLocation(
                (View) activity.findViewById(R.id.wallet_bluetooth_sync_button), Gravity.BOTTOM, 0,
                0);

        // Every dismissal, including back key or outside touch, ends in closePopupWindow and so
        // restores alpha.
        window.setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
                closePopupWindow(activity);
            }
        });

    }

    /**
     * Created in initUi and cleared in closePopupWindow; null means this instance has no popup
     * showing.
     */
    PopupWindow window;

    /**
     * initUi already shows the window, and the title and confirm listeners are attached to the
     * same inflated view right after, so both are live once this returns.
     */
    public void showPopwindow(final Activity activity, final GetAccountInfoResp getAccountInfoResp, final CallBackPayWindow callBackPayWindow) {
        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mLayoutInflater.inflate(R.layout.bottom_popwindow, null);
        initUi(activity, view, getAccountInfoResp);
        final SharedPreferences sp = activity.getSharedPreferences(
                "cn.quatevia_preferences", Context.MODE_APPEND);

        // Device card id and address are read once when the popup opens, with an empty string when
        // unset; values saved later are not seen by this popup.
        final String deviceCardId = sp.getString("deviceCardId", "");
        BigDecimal temp = getAccountInfoResp.getShortcutRechargeAmount();
        // A missing shortcut amount becomes 0, so rechargeAmount is never null; null is passed on
        // as 0.0.
        temp = (temp == null) ? new BigDecimal(0) : temp;
        final Double rechargeAmount = temp.doubleValue();
        final String blindDeviceId = sp.getString("deviceAddress", "");
        LinearLayout title_right_button_linear =
                (LinearLayout) view.findViewById(R.id.title_right_button_linear);
        title_right_button_linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the response to the recharge screen through a field on the application
                // object; the application context must be a SapiApplication or the cast fails.
                if (openID != null && openID == 1) {
                    Intent intent = new Intent(activity, YJCWalletrRechargeActivity.class);
                    SapiApplication application = (SapiApplication) activity.getApplicationContext();
                    application.getAccountInfoResp = getAccountInfoResp;
                    activity.startActivity(intent);
                    closePopupWindow(activity);
                }
            }
        });

        TextView first = (TextView) view.findViewById(R.id.yjc_finish_join_id);
        first.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseType == null) {
                    WalletUtil.Toast(activity, "请先选择支付方式");

                } else {
                    // A closed wallet only gets the open-wallet toast, whichever row is selected.
                    if (openID != null && openID == 1) {
                        switch (chooseType) {
                            case 1:
                                getAccountInfoResp.getIsDefaultPayment();
                                // Row 1 pays the shortcut amount against the stored card id, then
                                // closes the popup after the call returns.
                                YJCWalletrRechargeActivity.payPassword(false, 1, activity, rechargeAmount, deviceCardId, getAccountInfoResp);
                                closePopupWindow(activity);
                                break;
                            case 2:
                                // Row 2 closes first, then either logs an analytics event and
                                // starts the card operation for the saved device address, or asks
                                // to bind a device when no address is stored.
                                closePopupWindow(activity);
                                if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
                                    MobclickAgent.onEvent(activity, "WeChat_recharge_click", "北京微付充充值开始");
                                    //充值
                                    Intent intent = new Intent(activity, CardOperateActivity.class);
                                    intent.putExtra("DEVICE_ID_CALNENIX", blindDeviceId);
                                    activity.startActivity(intent);
                                } else {
                                    PayCommonFunction.dialogBindCard(activity);
                                }
                                break;
                            case 3:
                                closePopupWindow(activity);
                                // Row 3 leaves the next step to the caller's CallBackPayWindow
                                // after the popup is gone.
                                callBackPayWindow.handleCallBackPayWindowResultOk();
                                break;
                            // chooseType 0, from a null server default with no row tapped, does
                            // nothing and leaves the popup open.
                            default:
                                break;
                        }
                    } else {
                        WalletUtil.Toast(activity, "请先开通钱包");
                    }
                }
            }
        });

    }

    //页面透明度变化
    public static void backgroundAlpha(float bgAlpha, Activity activity) {
        // Sets the alpha of the whole activity window; 0.7f dims the screen behind the popup and
        // 1f restores it.
        android.view.WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Implemented by the caller to run the third payment option once the popup has closed.
     */
    public interface CallBackPayWindow {
        public void handleCallBackPayWindowResultOk();
    }
}
