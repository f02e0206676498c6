/*
 * Builds card-bind and card-unbind JSON requests from a user name and card number and posts them
 * off the calling thread. Each call pairs a request object with a new BindCardHandler and gives
 * that handler a listener for the reply. The resulting JsonPostRunnable goes to TaskExecutor, so
 * both methods return before any response arrives. Bind also carries the card's owner and balance
 * strings.
 */
package com.calnenix.pay.utils;

import android.app.Activity;
import android.os.Handler;

import com.calnenix.pay.utils.json.BindCardHandler;
import com.calnenix.pay.utils.json.CommonHandler;
import com.calnenix.pay.utils.json.JsonCardBindInfo;
import com.calnenix.pay.utils.json.JsonFAroundRechargeInfo;
import com.calnenix.pay.utils.json.JsonFCommonInfo;
import com.calnenix.pay.utils.json.JsonUnbindInfo;
import com.calnenix.pay.utils.thread.JsonPostRunnable;

import java.util.List;

public class CardBindManager {

    private AjaxQuery ajaxClient;
    private PreferenceStore uiHelper;
    private Activity activity;
    public CardBindManager(Activity context) {
        this.activity = context;
        ajaxClient = new AjaxQuery(context);
        uiHelper = new PreferenceStore(context);
    }

    public void bindCard(String username,String cardmunber,String belong,String cardMoney){
        JsonCardBindInfo bindInfo = new JsonCardBindInfo();
        bindInfo.setBelong(belong);
        bindInfo.setCard_num(cardmunber);
        bindInfo.setUserName(username);
        bindInfo.setCard_money(cardMoney);
        // Bind requests always send nologin as "1", while unbindCard takes the value from its
        // caller.
        bindInfo.setNologin("1");

        BindCardHandler handler = new BindCardHandler(activity, false);
        handler.setOnReciveLisenter(new BindCardListener());

        // The runnable gets the activity, the handler, the request and the bind action name.
        // TaskExecutor runs it, so bindCard returns at once and the reply reaches BindCardListener
        // through the handler.
        Runnable run = new JsonPostRunnable(activity, handler, bindInfo, JsonCardBindInfo.ACTION, null);
        TaskExecutor.execute(run);
    }

    public void unbindCard(String username,String cardmunber,String nologin){
        JsonUnbindInfo bindInfo = new JsonUnbindInfo();
        bindInfo.setCard_num(cardmunber);
        bindInfo.setUserName(username);
        bindInfo.setNologin(nologin);

        BindCardHandler handler = new BindCardHandler(activity, false);
        handler.setOnReciveLisenter(new UnbindCardListener());

        // Same flow as bindCard, but with the unbind request type, its own action name and an
        // UnbindCardListener.
        Runnable run = new JsonPostRunnable(activity, handler, bindInfo, JsonUnbindInfo.ACTION, null);
        TaskExecutor.execute(run);
    }

    /**
     * Receives the bind reply through CommonHandler.OnReciveLisenter. onRecive casts the payload
     * to JsonFCommonInfo, so a payload of any other type throws ClassCastException.
     */
    public class BindCardListener implements CommonHandler.OnReciveLisenter {

        @Override
        public void onRecive(Handler mHandler, Object obj) {
            JsonFCommonInfo item = (JsonFCommonInfo) obj;
        }

        @Override
        public void err(String result, int error) {

        }

        @Override
        public void OnReciveList(List<JsonFAroundRechargeInfo> obj) {

        }
    }

    /**
     * Same shape as BindCardListener, attached to unbind requests.
     */
    public class UnbindCardListener implements CommonHandler.OnReciveLisenter {

        @Override
        public void onRecive(Handler mHandler, Object obj) {
            JsonFCommonInfo item = (JsonFCommonInfo) obj;
        }

        @Override
        public void err(String result, int error) {

        }

        @Override
        public void OnReciveList(List<JsonFAroundRechargeInfo> obj) {
        }
    }
}
