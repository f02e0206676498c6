/*
 * Publishes a text post for a team task off the main thread. doInBackground calls sendPhoto, which
 * sends the access token and the map's teamId, taskId and content entries as a multipart form and
 * returns the raw reply. doInBackground then parses that reply as JSON and reads its returnCode,
 * where "0000" marks success.
 */
package com.callavo.flyfuring.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.callavo.flyfuring.util.MultipartPostClient;
import cn.quatevia.util.Util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadImageTask extends AsyncTask<Void, Void, String> {
    Context context;
    Map<String, String> map;
    Bitmap bitmap;

    /**
     * The map is expected to hold the keys teamId, taskId and content; a missing key gives null
     * for that form field.
     */
    public LoadImageTask(Context context,Bitmap bitmap,Map<String, String> map){
        this.context = context;
        this.bitmap = bitmap;
        this.map = map;
    }

    Protocol.CallBack callBack = new Protocol.CallBack(){
        @Override
        public void getMessage(String infomation, String url) {
            if(infomation!=null&&infomation.length()>0){



            }
        }
    };

    @Override
    protected String doInBackground(Void... params) {
        String url = null;
        String msg = null;
        msg = sendPhoto();
        if(msg!=null){
            try {
                JSONObject json = new JSONObject(msg);
                // getString throws JSONException when returnCode is absent, and a reply that is
                // not JSON throws the same way; both are caught below.
                if(json.getString("returnCode").equals("0000")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * 发帖保存
     */
    public String sendPhoto(){
        DataOutputStream out = null;
        boolean isClose=false;
        String returnMsg = null;
        try {
            MultipartPostClient http = new MultipartPostClient("http://api001.fitband.example/band-web/teamTask/publishPost");
            try {
                String teamId = map.get("teamId");
                String taskId = map.get("taskId");
                String publicContent = map.get("content");
                http.addString("accessToken", Util.getToken(context));
                http.addString("teamId",teamId);
                http.addString("taskId",taskId);
                http.addString("content",publicContent);
                // getResponseText sends the form and reads the reply. If it or any addString
                // throws, the inner catch swallows the error and returnMsg stays null; the finally
                // still closes the client.
                returnMsg = http.getResponseText();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                http.close();
            }
            if(isClose){
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnMsg = null;
            try{
                if(isClose){
                    out.close();
                }
            }catch(IOException ee){
                ee.printStackTrace();
            }
        }
        return returnMsg;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
    }

}
