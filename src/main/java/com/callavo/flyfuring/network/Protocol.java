/*
 * Sends one HTTP POST per instance on an AsyncTask and routes the server's reply by its return
 * code. The constructor checks connectivity and calls makeAsyncRequest, which registers the
 * instance with ProtocolManager and runs Main. Main.doInBackground chooses between a JSON-body
 * post and a form post based on paramMap. Main.onPostExecute parses the reply, shows a toast for
 * known error codes and passes the raw text to the CallBack for success and selected codes. The
 * instance then leaves the ProtocolManager queue.
 */
package com.callavo.flyfuring.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import java.util.Map;

import org.json.JSONObject;
import cn.quatevia.network.Caller;
import cn.quatevia.network.ProtocolManager;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class Protocol {

    String url;
    Context context;
    CallBack call;
    Main mMainAsync;
    int TOSTETIME = 3000;
    int callerId;

    public Protocol(Context context, String url, Map<String, String> paramMap, CallBack call) {

        this.url = url;
        this.context = context;
        this.call = call;
        // With a null context, the connectivity check and its toast are skipped here and the
        // request goes straight to makeAsyncRequest.
        if (context == null) {
            makeAsyncRequest(url, paramMap);
        } else {
            boolean isNetAvailable = Util.netState(context);
            if (isNetAvailable) {
                makeAsyncRequest(url, paramMap);
            } else {
                // When offline at construction, only a toast is shown; the CallBack is not invoked
                // on this path, unlike the offline path in makeAsyncRequest.
                Util.Toast(context, "网络连接不可用，请稍后重试");
            }
        }
    }

    public class Main extends AsyncTask<String, Void, String> {

        Map<String, Integer> param;
        String return_code;
        private Map<String, String> paramMap;

        public Main(Map<String, String> paramMap) {
            this.paramMap = paramMap;
        }

        public Main() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            // The JSON keys are tested in order, so JSON_FOX wins over JSON_Bind_FOX, which wins
            // over JSON_SENDWALLET_FOX. The chosen value is posted as a JSON body to the url given
            // to execute. Only when none is present is the whole map posted as form fields.
            if (MyStringUtils.isNotNullAndEmpty(paramMap) && paramMap.size() > 0 && MyStringUtils
                    .isNotNullAndEmpty(paramMap.get("JSON_FOX"))) {
                result = Caller.dPostaJsonParam(params[0], paramMap.get("JSON_FOX"));
            } else if (MyStringUtils.isNotNullAndEmpty(paramMap) && paramMap.size() > 0 && MyStringUtils
                    .isNotNullAndEmpty(paramMap.get("JSON_Bind_FOX"))) {
                result = Caller.dPostaJsonParam(params[0], paramMap.get("JSON_Bind_FOX"));
            } else if (MyStringUtils.isNotNullAndEmpty(paramMap) && paramMap.size() > 0 && MyStringUtils
                    .isNotNullAndEmpty(paramMap.get("JSON_SENDWALLET_FOX"))) {
                result = Caller.dPostaJsonParam(params[0], paramMap.get("JSON_SENDWALLET_FOX"));
            } else {
                result = Caller.dPosta(params[0], paramMap);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() > 0) {
                try {
                    JSONObject objData = new JSONObject(result);
                    try {
                        // The code is read from returnCode, or from r when that key is missing.
                        // For {"r":"c023"}, the first getString throws, the fallback reads c023,
                        // and the chain below shows that code's toast without calling the
                        // CallBack.
                        return_code = objData.getString("returnCode");
                    } catch (Exception exception) {
                        return_code = objData.getString("r");
                    }

                    String returnMsg = "";
                    try {
                        returnMsg = objData.getString("returnMsg");
                    } catch (Exception exception) {
                        returnMsg = "";
                    }

                    // Both success codes reach the CallBack here; the chain below still runs for
                    // them but matches no branch, so each is delivered once.
                    if (return_code.equals("0")) {
                        Protocol.this.call.getMessage(result, url);
                    }
                    if (return_code.equals("0000")) {
                        Protocol.this.call.getMessage(result, url);
                    }

                    // Only a001, c001, c003, c007, c009, c010 and b005 reach the CallBack below.
                    // The other listed codes only show a toast, and an unlisted code does neither.
                    if (return_code.equals("a001")) {
                        if (returnMsg.contains("用户已绑定其他手环或该手环已绑定")) {
                            Protocol.this.call.getMessage(result, url);
                        } else {
                            Protocol.this.call.getMessage(result, url);
                        }
                    } else if (return_code.equals("b001")) {
                         Util.Toast(context, "手机号码或登录密码错误");
                    } else if (return_code.equals("b002")) {
                         Util.Toast(context, "访问令牌无效");

                    } else if (return_code.equals("b003")) {
                         Util.Toast(context, "令牌无效");
                    } else if (return_code.equals("b004")) {
                         Util.Toast(context, "验证码输入有误");
                    } else if (return_code.equals("c001")) {
                         Util.Toast(context, "手机号码已被注册，请改换号码！");
                        Protocol.this.call.getMessage(result, url);
                    } else if (return_code.equals("c002")) {
                         Util.Toast(context, "昵称已被使用");
                    } else if (return_code.equals("c003")) {
                        Protocol.this.call.getMessage(result, url);
                    } else if(return_code.equals("c007")){
                        Protocol.this.call.getMessage(result, url);
                         Util.Toast(context, "用户设备未绑定");
                    } else if(return_code.equals("c032")){
                        Util.Toast(context, "未绑定钱包卡片");
                    } else if (return_code.equals("c009")) {
                        Protocol.this.call.getMessage(result, url);
                    } else if (return_code.equals("c010")) {
                        Protocol.this.call.getMessage(result, url);
                    } else if (return_code.equals("b005")) {
                        Protocol.this.call.getMessage(result, url);
                         Util.Toast(context, "手机号码或登录密码错误");
                    } else if (return_code.equals("c023")) {
                         Util.Toast(context, "一分钟内不能重复发送验证码，请稍后再试。");
                    } else if (return_code.equals("c027")){
                         Util.Toast(context,"活动暂未开始！");
                    }else if (return_code.equals("c028")){
                         Util.Toast(context,"活动已结束！");
                    }else if (return_code.equals("c013")){
                         Util.Toast(context,"该手机号码未注册！");
                    }else if(return_code.equals("c030")){
                         Util.Toast(context,"团队代码无效！");
                    }else if(return_code.equals("c021")){
                         Util.Toast(context,"激活码不正确！");
                    }else if(return_code.equals("c029")){
                         Util.Toast(context,"企业代码无效！");
                    }else if(return_code.equals("c031")){
                        // For c031 the toast text comes from the reply's returnMessage field; if
                        // that field is missing, the catch below logs the error and no toast
                        // appears.
                        String returnMessage = objData.getString("returnMessage");
                         Util.Toast(context,returnMessage);
                    }
                } catch (Exception e) {
                    System.out.println("Exception : " + e);
                    Log.e("Exception", "Exception", e);
                }
            } else {
                // An empty or null reply reaches the CallBack as null.
                Protocol.this.call.getMessage(null, url);
            }
            // This runs on every path, so each addToQueue in makeAsyncRequest is matched by one
            // removal.
            ProtocolManager.getProtocolManager().removeFromQueue(Protocol.this, call);
        }
    }

    private void makeAsyncRequest(String url, Map<String, String> paramMap) {
        // Connectivity is checked again here. When offline, the CallBack receives an empty string,
        // which callers can tell apart from the null sent for an empty reply.
        if (Util.netState(context)) {
            ProtocolManager.getProtocolManager().addToQueue(this, call);
            mMainAsync = new Main(paramMap);
            mMainAsync.execute(url);
        } else {
            Util.Toast(context, "网络连接不可用，请稍后重试");
            call.getMessage("", url);
        }
    }

    public interface CallBack {
        /**
         * information is the raw reply text: null for an empty reply, or an empty string when
         * makeAsyncRequest finds no network. url is the address the request was sent to.
         */
        public abstract void getMessage(String information, String url);
    }

}
