/*
 * Builds and sends one multipart HTTP POST per audio package, then turns the server's reply into a
 * result code for the scheduler's handler. post() assembles a JSON parameter object, with
 * platform, version, user and device fields only on the first package. It gzips that object,
 * places it and the raw audio bytes between boundary lines, and starts an HttpRequestTask thread.
 * The task executes the POST, parses the JSON reply into a ResponsePackage, and maps the outcome
 * to 2100–2104, plus 100 for verify requests, or to ONE_PACKAGE_REQUEST_FINISH for a successful
 * non-final package. An aborted task sends nothing.
 */
package com.baidu.speech.speakerrecognition.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.utility.CommonUtils;
import com.baidu.speech.speakerrecognition.utility.Device;
import com.baidu.speech.speakerrecognition.utility.SpeechConstants;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传请求类，负责上传声纹请求数据及接受响应数据。
 */
public class SpeakerRecognitionRequest {

    /* post请求的字段名称 */
    private static final String PARAM_PROTOCOL = "ptc";
    private static final String PARAM_FUNCTION = "fun";
    private static final String PARAM_SERIAL_NUMBER = "glb";
    private static final String PARAM_PRODUCT_ID = "pdt";
    private static final String PARAM_SESSION_ID = "sid";
    private static final String PARAM_INDEX = "idx";
    private static final String PARAM_TEXT = "txt";
    private static final String PARAM_VERSION = "ver";
    /**平台标识*/
    private static final String PARAM_PLATFORM = "pfm";
    private static final String PARAM_USER_ID = "user";
    /**设备id*/
    private static final String PARAM_DEVICE_ID = "uid";
    private static final String PARAM_RETURN_TYPE = "rtn";

    /**post boundary*/
    private static final String BOUNDARY = "--BD**VR++LIB";
    private Context mContext;
    private RequestParams mRequestParams;
    private HttpRequestTask mHttpRequestTask;
    private Handler mRequestHandler;
    /**
     * Set by cancel(); post() checks it so that a request cancelled before posting never starts
     * its thread.
     */
    private boolean isCanceled = false;

    public SpeakerRecognitionRequest(Context context, RequestParams requestParams, Handler networkHandler) {
        mContext = context;
        mRequestParams = requestParams;
        mRequestHandler = networkHandler;
    }


    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    /**
     * 发送post请求
     */
    @SuppressLint("NewApi")
    public void post() {        
        
        /* 生成请求参数 */
        JSONObject params = new JSONObject();
        // Version tag sent on the first package with a trailing "+" appended.
        String acl_version = "A1.0.0-10910"; 
        try {
            // abs is used so that a package that is both first and last (index -1) still carries
            // the header fields.
            if (Math.abs(mRequestParams.packageIndex) == 1) {
                // 只有第一包附带平台、版本、用户及设备信息
                String pfm = CommonUtils.generatePlatformString();
                if (CommonUtils.isUsingWifi(mContext)) {
                    pfm +=  "&1";
                } else {
                    pfm +=  "&3";
                }
                params.put(PARAM_PLATFORM,  pfm);
                params.put(PARAM_VERSION, acl_version + "+");
                params.put(PARAM_USER_ID, mRequestParams.userID);
                params.put(PARAM_DEVICE_ID, Device.getDeviceID(mContext));
                if (!mRequestParams.isVerifyRequest) {
                    /* 验证请求不需要传入Session ID */
                    params.put(PARAM_SESSION_ID, mRequestParams.sessionID);
                }
            } 
            
            /*产品id*/
            params.put(PARAM_PRODUCT_ID, mRequestParams.productID);
            if (mRequestParams.isVerifyRequest) {
                /*验证请求直接使用sn号*/
                params.put(PARAM_SERIAL_NUMBER, mRequestParams.serialNumber);
            } else {
                /*注册请求的sn号前加上句子序号*/
                params.put(PARAM_SERIAL_NUMBER,  String.valueOf(mRequestParams.sentenceIndex) + mRequestParams.serialNumber);
            }
            /*上传数据包的序号，负数表示最后一包*/
            params.put(PARAM_INDEX, mRequestParams.packageIndex);
            params.put(PARAM_TEXT, mRequestParams.text);
            // Verify requests leave fun at 0 and also send protocol 1001. Registration ORs in two
            // high bits to get 0x30000000, which is sent as the decimal string "805306368".
            int fun = 0x0000;
            if (mRequestParams.isVerifyRequest) {
                params.put(PARAM_PROTOCOL,  String.valueOf( 1001));
            } else {
                /* 注册请求的功能位 */
                fun |= 0x10000000;
                fun |= 0x20000000;
            }
            params.put(PARAM_FUNCTION,  String.valueOf(fun));
            params.put(PARAM_RETURN_TYPE, "json");
            
        } catch (JSONException e) {
            // The partly filled object is still serialized and sent after this.
            e.printStackTrace();
        }
        
        String paramJsonString = params.toString();
        SpeechLogger.logD("request params: " + paramJsonString);

        byte[] gzipedParams = CommonUtils.gZip(paramJsonString.getBytes());
        // Overwrites the two gzip header magic bytes with 'u' and '{' before the data is sent.
        gzipedParams[0] = 'u';
        gzipedParams[1] = '{';
        byte[] boundaryBytes = ("\r\n" + "--" + BOUNDARY + "\r\n").getBytes();
        byte[] endBoundaryTotalBytes = ("\r\n" + "--" + BOUNDARY + "--" + "\r\n").getBytes();

        // Sized exactly: boundaryBytes is 2+2+13+2 = 19 bytes and the end marker 21 bytes, so the
        // total is 59 bytes plus the gzipped params plus the audio data.
        int postDataLength = boundaryBytes.length * 2 + gzipedParams.length + endBoundaryTotalBytes.length + mRequestParams.data.length;
        ByteArrayBuffer postData = new ByteArrayBuffer(postDataLength);
        // Layout is boundary, gzipped params, boundary, raw audio, closing boundary; the parts
        // carry no per-part headers.
        postData.append(boundaryBytes, 0, boundaryBytes.length);
        if (gzipedParams != null) {
            postData.append(gzipedParams, 0, gzipedParams.length);
        }
        postData.append(boundaryBytes, 0, boundaryBytes.length);
        postData.append(mRequestParams.data, 0, mRequestParams.data.length);
        postData.append(endBoundaryTotalBytes, 0, endBoundaryTotalBytes.length);

        ByteArrayEntity postEntity = new ByteArrayEntity(postData.toByteArray());
        postEntity.setContentType("multipart/form-data; boundary=" + BOUNDARY);

        // The task is created even when already cancelled, but its thread starts only while
        // isCanceled is false.
        mHttpRequestTask = new HttpRequestTask(mContext, postEntity, mRequestHandler);
        if (!isCanceled) {
            mHttpRequestTask.start();
        }
    }

    /**
     * If post() has already run, the HTTP task is aborted; if not, the flag alone keeps the thread
     * from starting.
     */
    public void cancel() {
        isCanceled = true;
        if (mHttpRequestTask != null) {
            mHttpRequestTask.cancel();
        }
    }

    /**
     * Worker thread that executes one POST and posts at most one message to the scheduler handler.
     */
    private class HttpRequestTask extends Thread {


        private static final String KEY_SN = "sn";
        private static final String KEY_CACHEDMD5="md5";
        private static final String KEY_RESULT = "result";
        private static final String KEY_INDEX = "idx";
        private static final String KEY_ERROR_NO = "err_no";
        private static final String KEY_ERROR_MSG = "error";
        private static final String KEY_SPEAKER = "speaker";
        /** 注册验证结果**/
        private static final String KEY_SPEAKER_VERIFY = "spk_recog";
        /**
         * 请求被取消
         */
        private static final int NETWORK_REQUEST_ABORTED = -1;
        /*网络请求超时时间*/
        private static final int HTTP_TIMEOUT_IN_MS = 30000;
        private Context mContext;
        // 注意此时使用的不是主线程的handler
        private Handler mRequestHandler;
        private HttpPost mHttpPost;
        private ResponsePackage mResponsePackage;
        /**
         * Last response text, kept for error logging; stays "no response" if no body was read.
         */
        private String mResponseString = "no response";
        /**
         * Set by cancel() on another thread; read by request() and sendMessage.
         */
        private boolean mIsAborted;


        public HttpRequestTask(Context context, HttpEntity httpEntity, Handler responseHandler) {
            mContext = context;
            mHttpPost = new HttpPost(SpeechConstants.SERVER_URL);
            mHttpPost.setEntity(httpEntity);
            SpeechLogger.logD("content-length: " + httpEntity.getContentLength());

            mRequestHandler = responseHandler;
        }

        @Override
        public void run() {
            // request() returns 2100 for success, 2101 for a protocol or network failure, 2102 for
            // a bad body, 2104 for a non-zero err_no, -1 when aborted, or the raw HTTP status
            // otherwise.
            int status = request();
            if (status != NETWORK_REQUEST_ABORTED) {
                SpeechLogger.logD("http request task result: " + status);

                switch (status) {
                case 2100:
                    SpeechLogger.logD("request success!");
                    // Example: a verify request's 2100 becomes 2200, which the scheduler forwards
                    // as verify success.
                    status = offsetResultCode(status, mRequestParams.isVerifyRequest);
                    // Only the final package, which has a negative index, reports the result;
                    // earlier packages only free a scheduler slot.
                    if (mRequestParams.packageIndex < 0) {
                        // upload the last package of signing up or verifying data
                    	// 上传的是最后的结果，需要将请求中包含的sentenceIndex发回用于区分json格式结果
                        mResponsePackage.sentenceIndex = mRequestParams.sentenceIndex;
                        sendMessage(status, mResponsePackage);
                    } else {
                        // upload un-last package of signing up or verifying data
                        sendMessage(RequestScheduler.ONE_PACKAGE_REQUEST_FINISH, null);
                    }
                    break;

                case 2101:
                case 2102:
                    SpeechLogger.logE("request error!");
                    // offset the error code is verifying request
                    status = offsetResultCode(status, mRequestParams.isVerifyRequest);
                    ErrorDetail  errorDetail = new ErrorDetail();
                    errorDetail.sentenceIndex = mRequestParams.sentenceIndex;
                    /* 请求出错，发送错误消息，到时回报给客户端*/
                    sendMessage(status, errorDetail);
                    break;

                // 服务器后台返回错误码
                case 2104:
                    SpeechLogger.logE("server commits an error!");

                    // offset the error code is verifying request
                    status = offsetResultCode(status, mRequestParams.isVerifyRequest);
                    ErrorDetail serverError = new ErrorDetail();
                    serverError.sentenceIndex = mRequestParams.sentenceIndex;
                    serverError.serverError = mResponsePackage.errorNumber;
                    sendMessage(status,  serverError);
                    break;

                    // http status 不正确
                default:
                    // Any other status is a non-200 HTTP code. It is reported as 2103 (2203 for
                    // verify), with the real code in httpStatusError; for example, HTTP 500 on
                    // registration gives message 2103 with httpStatusError 500.
                    int statusCode = status;
                    SpeechLogger.logE("http status error! status code: " + statusCode);
                    status = offsetResultCode(2103, mRequestParams.isVerifyRequest);
                    ErrorDetail httpStatusError = new ErrorDetail();
                    httpStatusError.sentenceIndex = mRequestParams.sentenceIndex;
                    httpStatusError.httpStatusError = statusCode;
                    sendMessage(status, httpStatusError);
                }
            }
        }

        /**
         * Example: a verify request's 2104 becomes 2204; registration codes pass through
         * unchanged.
         */
        private int offsetResultCode(int statusCode, boolean isVerifyRequest) {
            if (isVerifyRequest) {
                return statusCode + 100;
            } else {
                return statusCode;
            }
        }

        private int request() {
            // A new client is created for each request and closed in finally, whatever the
            // outcome.
            ProxyHttpClient httpClient = new ProxyHttpClient(mContext, new ConnectManager(mContext));
            // 30-second connect and read timeouts; a timeout surfaces as an IOException and so
            // yields 2101 unless the request was aborted.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HTTP_TIMEOUT_IN_MS);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), HTTP_TIMEOUT_IN_MS);
             
            try {
                HttpResponse response = httpClient.execute(mHttpPost);

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {

                    HttpEntity resEntity = response.getEntity();
                    String contentType = resEntity.getContentType().getValue();

                    // Only the exact type "text/json" is parsed; any other value, including one
                    // with a charset parameter, yields 2102.
                    if (contentType.equals("text/json")) {
                        String responseString = "";

                        if (mRequestParams.isVerifyRequest) {
                            responseString = EntityUtils.toString(resEntity, "utf-8");
                            mResponsePackage = resolveVerifyResponse(responseString);
                        } else {
                            responseString = EntityUtils.toString(resEntity, "utf-8");
                            mResponsePackage = resolveSignUpResponse(responseString);
                        }

                        if (mResponsePackage == null) {
                            SpeechLogger.logE("get bad response: " + mResponseString);
                            return 2102;
                        }
                    } else {
                        // 返回内容不是json
                        SpeechLogger.logE("parse error, content-type: " + contentType);
                        return 2102;
                    }
                } else {
                    // http status 不正确
                    return statusCode;
                }
            } catch (ClientProtocolException e) {
                return 2101;
            } catch (IOException e) {
                // HttpPost.abort() makes the blocked execute throw IOException; mIsAborted tells
                // that apart from a real network failure.
                if (mIsAborted) {
                    return NETWORK_REQUEST_ABORTED;
                } else {
                    return 2101;
                }
            } catch (JSONException e) {
                // 响应内容不是合法的json
                SpeechLogger.logE("get bad response, expect json, get: " + mResponseString);
                return 2102;
            } finally {
                httpClient.close();
            }

            // Checked again because the abort may arrive after the response has already been read.
            if (mIsAborted) {
                return NETWORK_REQUEST_ABORTED;
            }

            // 返回错误码
            if (mResponsePackage.errorNumber != 0) {
                return 2104;
            }

            return 2100;
        }

        public void cancel() {
            // The flag is set before aborting so that the IOException raised in the worker thread
            // is seen as an abort.
            mIsAborted = true;
            mHttpPost.abort();
        }

        private void sendMessage(int what, Object obj) {
            // After an abort nothing is posted, so a cancelled request never reports to the
            // scheduler.
            if (!mIsAborted) {
                mRequestHandler.obtainMessage(what, obj).sendToTarget();
            }
        }

        /**
         * Expects {"result":{...}}. Missing result, err_no, sn or idx throws JSONException, which
         * request() maps to 2102; error and md5 are optional.
         */
        private ResponsePackage resolveResponse(String response, boolean isVerifyRequest) throws 
        JSONException {
            mResponseString = response;
            SpeechLogger.logD("get response: " + response);
            ResponsePackage responsePackage = new ResponsePackage();
            JSONObject jsonObj = new JSONObject(response);
            JSONObject resultObj = jsonObj.getJSONObject(KEY_RESULT);
            responsePackage.errorNumber = resultObj.getInt(KEY_ERROR_NO);
            responsePackage.errorMessage = resultObj.optString(KEY_ERROR_MSG);
            responsePackage.serialNumber = resultObj.getString(KEY_SN);
            responsePackage.packageIndex = resultObj.getInt(KEY_INDEX);

            // 说话人验证结果
            if (isVerifyRequest && responsePackage.errorNumber == 0) {
                if (resultObj.optString(KEY_SPEAKER).length() > 0) {
                    JSONObject speakerObj = new JSONObject(resultObj.getString(KEY_SPEAKER));
                    if (speakerObj.has(KEY_SPEAKER_VERIFY)) {
                        responsePackage.verifyPassed = speakerObj.getInt(KEY_SPEAKER_VERIFY) != 0;
                    }
                    responsePackage.cachedMD5 = speakerObj.optString(KEY_CACHEDMD5);
                }
            } else if (!isVerifyRequest) {
                responsePackage.cachedMD5 = resultObj.optString(KEY_CACHEDMD5);
            }

            return responsePackage;
        }

        private ResponsePackage resolveSignUpResponse(String response) throws JSONException {
            return resolveResponse(response, false);
        }

        private ResponsePackage resolveVerifyResponse(String response) throws JSONException {
            return resolveResponse(response, true);
        }

    }

}
