/*
 * Runs a background upload that publishes a team post, with the images in the list attached, as
 * one multipart request, then closes the writing screen when the server reports success.
 * onPreExecute shows the activity's progress bar first. doInBackground then calls sendPhoto to
 * build and send the request and parses the reply as JSON.
 */
package com.callavo.flyfuring.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import cn.quatevia.activity.WriteCommentActivity;

import com.callavo.flyfuring.util.MultipartPostClient;
import cn.quatevia.util.Util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentmsg extends AsyncTask<Void, Void, String> {
    Context context;
    Map<String, String> map;
    Bitmap bitmap;
    List<Bitmap> list;
    private ProgressBar progressBar;
    WriteCommentActivity activity;

    public WriteCommentmsg(Context context,Bitmap bitmap,Map<String, String> map,List<Bitmap> list,ProgressBar progressBar,WriteCommentActivity activity){
        this.context = context;
        this.bitmap = bitmap;
        this.map = map;
        this.list = list;
        this.progressBar = progressBar;
        this.activity = activity;
    }

    Protocol.CallBack callBack = new Protocol.CallBack(){
        @Override
        public void getMessage(String infomation, String url) {
            if(infomation!=null&&infomation.length()>0){



            }
        }
    };

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the upload, so the bar becomes visible before any network
        // work begins.
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = null;
        String msg = null;
        // sendPhoto yields null on any failure, in which case JSON parsing is skipped and the
        // activity stays open.
        msg = sendPhoto();
        if(msg!=null){
            try {
                JSONObject json = new JSONObject(msg);
                // Only a returnCode of "0000" counts as success; a missing key throws
                // JSONException, which is caught below and also leaves the activity open.
                if(json.getString("returnCode").equals("0000")) {
                   activity.finish();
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
            MultipartPostClient http = new MultipartPostClient("http://api001.fitband.example/band-web/teamPost/publish");
            try {
                int i = 1;
                // Parts are numbered from 1, so three bitmaps are sent as attachment1, attachment2
                // and attachment3, each named image.jpg with type image/jpeg.
                for(Bitmap bit:list){
                    http.addFile("attachment"+i,"image.jpg", "image/jpeg",Util.getBitmapByte(bit));
                    i++;
                }
                // Values come from the caller's map under the keys "teamId" and "content"; a
                // missing key gives null.
                String teamId = map.get("teamId");
                String publicContent = map.get("content");
                http.addString("accessToken", Util.getToken(context));
                http.addString("teamId",teamId);
                http.addString("content",publicContent);
                // If sending throws, the exception is caught and returnMsg stays null.
                returnMsg = http.getResponseText();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the client is closed whether the request succeeded or
                // failed.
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
