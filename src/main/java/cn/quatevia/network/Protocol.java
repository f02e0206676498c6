/*
 * Sends one HTTP POST per instance in the background and hands the server's reply to a CallBack,
 * reacting to some return codes with toasts or a jump to the account screen. The constructor
 * checks connectivity, makeAsyncRequest registers the instance with ProtocolManager and starts a
 * Main task, and Main.doInBackground posts either a JSON string or the whole parameter map.
 * Main.onPostExecute runs on the UI thread, where it delivers the reply, dispatches on the return
 * code and finally unregisters the instance. The url field is shared by the outer object and the
 * task, and it is cleared once the request ends or fails.
 */
package cn.quatevia.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.quatevia.R;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class Protocol {
    int callerId;
    String url ;
    int TOSTETIME = 3000 ;
    Main mMainAsync;
    Context context;
    CallBack call;
    /**
     * The caller receives one of three things: the raw response text, a small JSON object built
     * when the response is empty, or an empty string when there is no network at send time.
     * ParamUrl is the URL that was requested.
     */
    public interface CallBack{
        void getMessage(String message, String ParamUrl);
    }
    /**
     * A new object still has a null url, so this block runs on every construction. If context is
     * null, nothing is sent and the callback is never called.
     */
    public Protocol(Context context, String url, Map<String,String> map, CallBack call) {
        if(TextUtils.isEmpty(this.url) || !this.url.equals(url)) {
            this.url = url ;
            this.context	= context;
            this.call= call;
            // only the parameter names are logged, the values may hold passwords or tokens
            Log.w("network_log", "map =" + (map == null ? null : map.keySet()) + "");
            if (context != null) {
                if (Util.netState(context)) {
                    makeAsyncRequest(url, map);
                } else {
                    // 没有连接网络
                    Util.Toast(context, context.getString(R.string.no_newwork));
                    // On this path the callback is not invoked. Only makeAsyncRequest's offline
                    // path reports back to the caller.
                    this.url = null;
                }
            }
        }
    }
    /**
     * Connectivity is checked again here. The instance is added to the ProtocolManager queue
     * before the task starts, so that the removeFromQueue at the end of onPostExecute has a
     * matching entry.
     */
    private void makeAsyncRequest(final String url, Map<String,String> map) {
        if (Util.netState(context)) {
            ProtocolManager.getProtocolManager().addToQueue(Protocol.this, this.call);
            mMainAsync= new Main(map);
            mMainAsync.execute(new String[]{url});
        }else {
            // 没有连接网络
            Util.Toast(context, context.getString(R.string.no_newwork));
            // The caller gets an empty message with the URL, so it can stop waiting for a reply.
            call.getMessage("", url);
            this.url = null;
        }
    }


    /**
     * There is one task per Protocol. doInBackground runs off the main thread, and onPostExecute
     * runs on the UI thread, which is why it can show toasts and start activities.
     */
    public class Main extends AsyncTask<String, Void,String> {
        String return_code;
        Map<String, Integer> param;
        private Map<String, String> paramMap;

        public Main(){

        }
        public Main(Map<String, String> map) {
            paramMap = map;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.w("network_log", "result =" + result);
            if (null != result && result.length() > 0) {
                try {
                    // The raw reply goes to the caller before any parsing. A body that is not
                    // JSON, or that has an unknown code, still reaches the callback.
                    call.getMessage(result, url);
                    JSONObject jsonOBJ = new JSONObject(result);
                    // Keys are tried in a fixed order. For example,
                    // {"r":"b001","returnCode":"c001"} yields c001, because returnCode is checked
                    // first.
                    if(jsonOBJ.has("returnCode")) {
                        return_code = jsonOBJ.getString("returnCode");
                    }else if(jsonOBJ.has("r")){
                        return_code = jsonOBJ.getString("r");
                    }else if(jsonOBJ.has("retCode")){
                        return_code = jsonOBJ.getString("retCode");
                    }
                    String returnMsg = "";
                    if(jsonOBJ.has("returnMsg")) {
                        returnMsg = jsonOBJ.getString("returnMsg");
                    }else if(jsonOBJ.has("retMsg")) {
                        returnMsg = jsonOBJ.getString("retMsg");
                    }else if(jsonOBJ.has("returnMessage")) {
                        returnMsg = jsonOBJ.getString("returnMessage");
                    }
                    // If none of the three code keys is present, return_code stays null. This call
                    // then throws a NullPointerException, which the catch below logs; the caller
                    // already has the reply.
                    if (return_code.equals("b001")) {
                        Util.Toast(context, "手机号码或登录密码错误");
                    } else if (return_code.equals("b002")) {
                        Intent intent = new Intent(context, AccountMainActivity_.class);
                        intent.putExtra("isClear", true);
                        // NEW_TASK allows starting the activity from a non-activity context, and
                        // CLEAR_TASK drops the existing back stack, so the account screen becomes
                        // the only screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } else if (return_code.equals("b003")) {
                        Util.Toast(context, "令牌无效");
                    } else if(return_code.equals("b004")){
                        Util.showToast(context,returnMsg);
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
                    } else if (return_code.equals("c009")){
                        // no message for this code
                    }else if (return_code.equals("c010")) {
                        // no message for this code
                    } else if (return_code.equals("c011")) {
                        Util.showToast(context,returnMsg);
                    } else if (return_code.equals("b005")) {
                        Util.Toast(context, "手机号码或登录密码错误");
                    } else if (return_code.equals("b014")) {
                        Util.Toast(context, returnMsg);
                    } else if (return_code.equals("b015")) {
                        Util.Toast(context, returnMsg);
                    }else if(return_code.equals("b017")){
                        Intent intent = new Intent(context, AccountMainActivity_.class);
                        intent.putExtra("isClear", true);
                        // Unlike b002, this path also passes the exit flag and the server's
                        // message text to the account screen.
                        intent.putExtra("isExit",true);
                        intent.putExtra("exitcontent",returnMsg);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }else if (return_code.equals("c023")) {
                        Util.Toast(context, "一分钟内不能重复发送验证码，请稍后再试。");
                    }  else if (return_code.equals("c027")) {
                        Util.Toast(context, "活动暂未开始！");
                    }else if (return_code.equals("c028")) {
                        Util.Toast(context, "活动已结束！");
                    } else if(return_code.equals("c013")){
                        Util.Toast(context, "该手机号码未注册！");
                    } else if(return_code.equals("c030")){
                        Util.Toast(context, "团队代码无效！");
                    } else if(return_code.equals("c021")){
                        Util.Toast(context, "激活码不正确！");
                    } else if(return_code.equals("c029")){
                        Util.Toast(context, "企业代码无效！");
                    } else if(return_code.equals("c031")){
                        // Only the returnMessage key is read here, without the fallbacks used
                        // above. If the key is missing, a JSONException is thrown and logged by
                        // the catch.
                        String returnmessage = jsonOBJ.getString("returnMessage");
                        Util.Toast(context, returnmessage);
                    }
                } catch (Exception e) {
                    System.out.println("Exception : " + e);
                    Log.e("Exception","Exception",e);
                }
            } else {
                // A null or empty reply becomes {"retCode":"z001"}, so the caller still gets a
                // JSON object with a code.
                JSONObject responseJSON = new JSONObject();
                try {
                    responseJSON.put("retCode", "z001");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                call.getMessage(responseJSON.toString(),url);
            }
            // This runs after either branch. url here is the outer Protocol field, so clearing it
            // ends this instance's request.
            ProtocolManager.getProtocolManager().removeFromQueue(Protocol.this,call);
            url	= null;

        }

        /**
         * params[0] is the URL passed to execute. The first non-empty entry among JSON_FOX,
         * JSON_Bind_FOX and JSON_SENDWALLET_FOX, checked in that order, is posted as a JSON body.
         * For example, a map holding both JSON_Bind_FOX and JSON_SENDWALLET_FOX posts the Bind
         * value.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            if (MyStringUtils.isNotNullAndEmpty(paramMap) && paramMap.size() > 0) {
                if (MyStringUtils.isNotNullAndEmpty(paramMap.get("JSON_FOX"))) {
                    result = Caller.dPostaJsonParam(params[0], paramMap.get("JSON_FOX"));
                } else if (MyStringUtils.isNotNullAndEmpty(paramMap.get("JSON_Bind_FOX"))) {
                    result = Caller.dPostaJsonParam(params[0], paramMap.get("JSON_Bind_FOX"));
                }else if (MyStringUtils.isNotNullAndEmpty(paramMap.get("JSON_SENDWALLET_FOX"))) {
                    result = Caller.dPostaJsonParam(params[0], paramMap.get("JSON_SENDWALLET_FOX"));
                }else {
                    result = Caller.dPosta(params[0], paramMap);
                }
            } else {
                // This is also reached when the task was built with the no-argument constructor,
                // which leaves paramMap null.
                result = Caller.dPosta(params[0], paramMap);
            }
            return result;
        }
    }
}
