/*
 * Records speech, encodes it chunk by chunk on a background thread and sends each chunk as a
 * request for speaker sign-up or verification, reporting every outcome to one listener on the main
 * thread. A recording starts with trySignUp or tryVerify, which check the identity fields, restart
 * the encoder and replace the request scheduler before the recorder runs. Recorder callbacks post
 * audio chunks to the encoder handler, which builds RequestParams and hands them to the scheduler.
 * Scheduler and recorder results come back as messages to the main-thread handler, which maps them
 * onto listener calls.
 */
package com.baidu.speech.speakerrecognition;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speech.speakerrecognition.network.ErrorDetail;
import com.baidu.speech.speakerrecognition.network.RequestParams;
import com.baidu.speech.speakerrecognition.network.RequestScheduler;
import com.baidu.speech.speakerrecognition.network.ResponsePackage;
import com.baidu.speech.speakerrecognition.publicutility.SpeechError;
import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.recorder.AudioDataChunk;
import com.baidu.speech.speakerrecognition.recorder.SpeechRecorder;
import com.baidu.speech.speakerrecognition.recorder.SpeechRecorderListener;
import com.baidu.speech.speakerrecognition.utility.AudioEncoder;
import com.baidu.speech.speakerrecognition.utility.AudioFileWriter;
import com.baidu.speech.speakerrecognition.utility.CommonUtils;
import com.baidu.speech.speakerrecognition.utility.SpeechConstants;
import com.baidu.speech.speakerrecognition.utility.StringGenerator;

import java.util.ArrayList;

public class SpeakerRecognizer {
    
    /**
     * Single shared instance, created by getInstance and dropped by releaseInstance.
     */
    private static SpeakerRecognizer sInstance;
    //这是最长的采样时间，到达该长度之后就停止录音了
    private static final int AUDIO_MAX_LENGTH = 320000; //maximum 10s
    
    //handler回调的多个事件类型
    private static final int AUDIO_ENCODER_NEW_DATA = 1;
    /**
     * Sent to the encoder queue after the last chunk so that the encoder is shut down only once
     * every chunk queued before it has been encoded.
     */
    private static final int AUDIO_ENCODER_ALL_DATA_ENQUEUED = -1;
    
    //定义的错误号
    public static final int BAIDU_SPEECH_SUCCESS = 0;
    public static final int ERROR_RECORDER_UNAVAILABLE = 1001;
    public static final int ERROR_RECORDER_BUSY = 1002;
    public static final int ERROR_USER_IDENTITY_NOT_SET = 2001;
    public static final int ERROR_PRODUCT_ID_NOT_SET = 2002;
    public static final int ERROR_INDEX_OUT_OF_BOUNDS = 2003;
    public static final int ERROR_SIGNUP_NOT_INITED = 2004;
    public static final int ERROR_SIGN_UP_NETWORK_CONNECT_ERROR = 2101;
    public static final int ERROR_SIGN_UP_RESPONSE_PARSE_ERROR = 2102;
    public static final int ERROR_SIGN_UP_HTTP_STATUS_ERROR = 2103;
    public static final int ERROR_VERIFY_NETWORK_CONNECT_ERROR = 2201;
    public static final int ERROR_VERIFY_RESPONSE_PARSE_ERROR = 2202;
    public static final int ERROR_VERIFY_HTTP_STATUS_ERROR = 2203;
    public static final int ERROR_SERVER_PARAM_INVALID = -3001;
    public static final int ERROR_SERVER_BACKEND_ERROR = -3002;
    public static final int ERROR_SPEECH_TEXT_NOT_MATCH = -3009;
    
    /**
     * 私有的构造函数
     */
    private SpeakerRecognizer(Context context, SpeakerRecognizerListener listener) {
        mContext = context;
        mSRListener = listener;
        mAudioEncodeThread = new HandlerThread("audioEncodeThread");
        mAudioEncodeThread.start();
        mAudioEncoder = new AudioEncoder();
        setupHandler();
    }
    
    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////       init           ////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    /**
     * 获取单件实例
     */
    public synchronized static SpeakerRecognizer getInstance(Context context,
            SpeakerRecognizerListener listener) {
        // Only the first call uses its context and listener; later calls return the existing
        // instance and ignore both arguments.
        if (sInstance == null) {
            sInstance = new SpeakerRecognizer(context, listener);
        }
        return sInstance;
    }
    
    //释放类实例
    public synchronized static void releaseInstance() {
        if (sInstance != null) {
            // This quits the encoder thread and drops the reference. The next getInstance builds a
            // new instance with its own encoder thread.
            sInstance.mAudioEncodeThread.quit();
            sInstance = null;
        }
    }

    //接受用户传进来的服务器地址信息
    public void setServerAddress(String serverAddress) {
        // Writes a static field, so the address applies to every instance and to requests built
        // after this call.
        SpeechConstants.SERVER_URL = serverAddress;
    }
    
    /**
     * 设置百度声纹appkey参数
     */
    public void setProductID(String productID) {
        mProductID = productID;
    }
    
    /**
     * 设置用户身份信息
     */
    public void setUserIdentity(String userID) {
        mUserID = userID;
    }
    //检测用户是否已注册（始终返回false）
    public boolean isSigned(String userID) {
        return false;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////      内部成员变量     /////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    private Handler mEventHandler; //发送事件到UI线程
    /**
     * Reset to zero by initRecorder and raised once per encoded chunk, so each recording numbers
     * its packages 1, 2, 3 and so on.
     */
    private int mPackageIndex = 0; //每个请求在一次录音中应有唯一的packageIndex
    /**
     * Bytes received from the recorder since initRecorder; compared against AUDIO_MAX_LENGTH to
     * stop long recordings.
     */
    private int mRecordedAudioLength = 0; //当前录制的音频长度 
    
    /**
     * Worker thread whose looper runs mAudioEncodeHandler, keeping encoding and request building
     * off the main thread.
     */
    private HandlerThread mAudioEncodeThread;
    private Handler mAudioEncodeHandler;
    private AudioEncoder mAudioEncoder;
    /**
     * Lets checkPreconditions and the end-of-data message avoid tearing down an encoder that is
     * already stopped.
     */
    private boolean mIsAudioEncoderRunning; //encoder是否在运行
    /**
     * Replaced on every successful checkPreconditions; the old one has its requests cancelled
     * first.
     */
    private RequestScheduler mRequestScheduler;
    private SpeechRecorder mSpeechRecorder;
    //内部使用的listener
    private SpeakerRecognizerListener mSRListener;
    private Context mContext;
    
    /**
     * Updated from each successful sign-up or verify response and read back through getCachedMD5.
     */
    private String mCachedMD5;
    /**
     * Shared by all sign-up sentences of one round; only resetSignUp generates a new one.
     */
    private String mSessionID;
    private String mProductID;
    private String mUserID;
    /**
     * Regenerated for each recording by trySignUp and tryVerify; its first six characters also
     * name the debug audio files.
     */
    private String mSerialNumber;
    private ArrayList<String> mSignUpStrings;
    private String mVerifyString;
    
    private void setupHandler() {
        //接收来自服务器或者audio_encoder的消息,并分发给UI线程
        mEventHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                //如果发生了任何连接或回调信息的error,先结束录制再分发对应的信息
                switch (msg.what) {
                    // These cases fall through to a shared stop: any sign-up or verify failure
                    // cancels a recording still in progress before the second switch reports the
                    // error.
                    case ERROR_SIGN_UP_NETWORK_CONNECT_ERROR:
                    case ERROR_SIGN_UP_RESPONSE_PARSE_ERROR:
                    case ERROR_SIGN_UP_HTTP_STATUS_ERROR:
                    case 2104:
                    case ERROR_VERIFY_NETWORK_CONNECT_ERROR:
                    case ERROR_VERIFY_RESPONSE_PARSE_ERROR:
                    case ERROR_VERIFY_HTTP_STATUS_ERROR:
                    case 2204:
                        if (mSpeechRecorder != null) {
                            mSpeechRecorder.stopRecording(true);
                        }
                }
                //如果发生了任何可能的回调，就进入到里面做对应的处理
                switch (msg.what) {
                    //录音结束
                    case 101:
                        if (mSRListener != null) {
                            mSRListener.onRecordFinish(SpeakerRecognizer.this);
                        }
                        break;

                    //开始上传请求
                    case 102:
                        RequestParams params = (RequestParams) msg.obj;
                        if (params.isVerifyRequest) {
                            if (mSRListener != null) {
                                mSRListener.onVerifyStart(SpeakerRecognizer.this);
                            }
                        } else {
                            // The scheduler carries the index as stored by increaseIndex in the
                            // encoder handler; decreaseIndex turns it back before it reaches the
                            // listener.
                            int sentenceIndex = CommonUtils.decreaseIndex(params.sentenceIndex);
                            if (mSRListener != null) {
                                mSRListener.onUploadSignUpAudioStart(SpeakerRecognizer.this, sentenceIndex);
                            }
                        }

                        break;

                    //注册请求完成
                    case 2100:
                        ResponsePackage responsePackage = (ResponsePackage) msg.obj;
                        int sentenceIndex = CommonUtils.decreaseIndex(
                                responsePackage.sentenceIndex);
                        // The MD5 from the response replaces any earlier value even when the
                        // response carries a non-zero error number.
                        mCachedMD5 = responsePackage.cachedMD5;
                        if (mSRListener != null) {
                            mSRListener.onUploadSignUpAudioFinish(SpeakerRecognizer.this,
                                    sentenceIndex, new SpeechError(
                                            responsePackage.errorNumber.intValue()));
                        }
                        break;

                    //录音上传网络异常(网络异常,回调异常和http response异常)报错
                    case ERROR_SIGN_UP_NETWORK_CONNECT_ERROR:
                    case ERROR_SIGN_UP_RESPONSE_PARSE_ERROR:
                        ErrorDetail error = (ErrorDetail) msg.obj;
                        sentenceIndex = CommonUtils.decreaseIndex(error.sentenceIndex);
                        if (mSRListener != null) {
                            // Network and parse failures carry no server code, so the message code
                            // itself becomes the error number.
                            mSRListener.onUploadSignUpAudioFinish(SpeakerRecognizer.this,
                                    sentenceIndex, new SpeechError((int) msg.what));
                        }
                        break;

                    case ERROR_SIGN_UP_HTTP_STATUS_ERROR:
                        error = (ErrorDetail) msg.obj;
                        sentenceIndex = CommonUtils.decreaseIndex(error.sentenceIndex);
                        if (mSRListener != null) {
                            // HTTP failures report the received status together with 200.
                            mSRListener.onUploadSignUpAudioFinish(SpeakerRecognizer.this,
                                    sentenceIndex, new SpeechError(
                                            error.httpStatusError, 200));
                        }
                        break;

                    //注册时服务器返回错误
                    case 2104:
                        error = (ErrorDetail) msg.obj;
                        sentenceIndex = CommonUtils.decreaseIndex(error.sentenceIndex);
                        if (mSRListener != null) {
                            mSRListener.onUploadSignUpAudioFinish(SpeakerRecognizer.this,
                                    sentenceIndex, new SpeechError(error.serverError));
                        }
                        break;

                    //完成验证工作
                    case 2200:
                        responsePackage = (ResponsePackage) msg.obj;
                        mCachedMD5 = responsePackage.cachedMD5;
                        if (mSRListener != null) {
                            mSRListener.onVerifyComplete(
                                    SpeakerRecognizer.this,
                                    responsePackage.verifyPassed,
                                    new SpeechError(responsePackage.errorNumber
                                            .intValue()));
                        }
                        break;

                    //验证请求网络或解析失败
                    case ERROR_VERIFY_NETWORK_CONNECT_ERROR:
                    case ERROR_VERIFY_RESPONSE_PARSE_ERROR:
                        if (mSRListener != null) {
                            // Unlike sign-up, verify failures do not read the ErrorDetail here and
                            // always report a failed verification.
                            mSRListener.onVerifyComplete(SpeakerRecognizer.this, false,
                                    new SpeechError((int) msg.what));
                        }
                        break;

                    case ERROR_VERIFY_HTTP_STATUS_ERROR:
                        error = (ErrorDetail) msg.obj;
                        if (mSRListener != null) {
                            mSRListener.onVerifyComplete(SpeakerRecognizer.this,
                                    false, new SpeechError(error.httpStatusError, 200));
                        }
                        break;

                    //验证时服务器返回错误
                    case 2204:
                        error = (ErrorDetail) msg.obj;
                        if (mSRListener != null) {
                            mSRListener.onVerifyComplete(SpeakerRecognizer.this,
                                    false, new SpeechError(error.serverError));
                        }
                        break;
                }
            }
        };

        //接收录好的音频片段，将其送入encoder
        mAudioEncodeHandler = new Handler(mAudioEncodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Holds the instance lock for the whole chunk, the same lock checkPreconditions
                // takes, so the encoder is never restarted halfway through encoding a chunk.
                synchronized (SpeakerRecognizer.this) {
                switch (msg.what) {
                    case AUDIO_ENCODER_NEW_DATA:
                        mPackageIndex++;
                        // arg2 carries the recorder's speakIndex: a sentence index for sign-up or
                        // SpeechRecorder.FLAG_VERIFY for verification.
                        int sentenceIndex = msg.arg2;
                        AudioDataChunk audioDataChunk = (AudioDataChunk) msg.obj;
                        //传到mfe进行编码
                        mAudioEncoder.mfeSendData(CommonUtils.byteArrayToShortArray(
                                audioDataChunk.audioData), audioDataChunk.audioData.length / 2);
                        // The sample count passed to the encoder is half the byte count, since
                        // each short sample is two bytes.
                        SpeechLogger.logD("send bytes to mfe: "
                                + audioDataChunk.audioData.length);
                        //这是把原始采集的音频数据也给记录了下来
                        if (SpeechLogger.getLogLevel() <= 1) {
                            // At log level 1 or lower, the raw PCM of each chunk is appended to a
                            // file named after the serial number prefix and the speak index.
                            AudioFileWriter rawPCMData = new AudioFileWriter(
                                    Environment.getExternalStorageDirectory()
                                            + "/speaker/"
                                            + mSerialNumber.substring(0, 6)
                                            + "_" + msg.arg2 + ".pcm");
                            rawPCMData.appendData(audioDataChunk.audioData);
                        }

                        // The output buffer is five times the input size; only the first
                        // numOfBytesReceived bytes hold encoded data.
                        byte[] encodedFrames = new byte[audioDataChunk.audioData.length * 5];
                        //最终得到编码的数据
                        int numOfBytesReceived = mAudioEncoder.mfeGetCallbackData(encodedFrames,
                                audioDataChunk.audioData.length * 5); 
                        SpeechLogger.logD("get bytes from mfe: "
                                + numOfBytesReceived);

                        //生成一个请求
                        RequestParams params = new RequestParams();
                        params.userID = mUserID;
                        params.productID = mProductID;
                        params.serialNumber = mSerialNumber;
                        //使用负数packageIndex标记最后一个（数据）包
                        params.packageIndex = audioDataChunk.isLastChunk ?
                                -mPackageIndex : mPackageIndex;

                        // 以下三部分参数，你需要根据实际情况取其一
                        // 1. 如果当前是注册请求，需设置 sessionId, sentenceIndex, text 这三个参数
                        // 2. 如果当前是认证请求，需设置 text 这个参数
                        // 3. 如果是无条件认证请求，text 参数可以不设置

                        //如果这是一个注册请求
                        if (sentenceIndex >= 0 && sentenceIndex < getSignUpStringCount()) {
                            // The text comes from getSignUpString, so it is the sentence the user
                            // was asked to read for this index within the current session.
                            params.sessionID = mSessionID;
                            params.sentenceIndex = CommonUtils.increaseIndex(sentenceIndex);
                            params.text = getSignUpString(sentenceIndex);
                        //如果这是一个认证请求
                        } else if (sentenceIndex == SpeechRecorder.FLAG_VERIFY) {
                            // getVerifyString creates a verify string on first use if resetVerify
                            // was never called.
                            params.text = getVerifyString();
                            params.isVerifyRequest = true;
                        }
                        //不管是认证还是注册，都要拷贝数据
                        params.data = CommonUtils.subarray(encodedFrames,
                                0, numOfBytesReceived);

                        //记录下送到网络的数据
                        if (SpeechLogger.getLogLevel() <= 1) {
                            // The debug copy of the encoded request uses params.sentenceIndex,
                            // which stays at its default for verify requests.
                            AudioFileWriter bvAudioData = new AudioFileWriter(
                                    Environment.getExternalStorageDirectory()
                                            + "/speaker/"
                                            + mSerialNumber.substring(0, 6)
                                            + "_" + params.sentenceIndex
                                            + ".bv");
                            bvAudioData.appendData(params.data);
                        }
                        //最后提交给mRequestScheduler去处理
                        mRequestScheduler.newRequest(params);
                        break;

                    case AUDIO_ENCODER_ALL_DATA_ENQUEUED:
                        // Runs on the encoder thread after every earlier chunk message, because
                        // the looper handles messages in the order they were posted.
                        stopAudioEncoder();
                        break;
                }
                }
            }
        };

    }

    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////       通用函数        /////////////////////////////
    ///////////////////////////     （声纹注册）       /////////////////////////////
    ///////////////////////////     （声纹验证）       /////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    /**
     * 初始化/重置用户注册模块
     * 注意：重新初始化用户注册模块，之前的注册结果也会被重置
     */
    public void resetSignUp() {
        // Starting a new sign-up round gives all three sentences a fresh session ID and fresh
        // text, discarding the previous strings.
        mSessionID = CommonUtils.generateSerialNumber();
        mSignUpStrings = new ArrayList<String>();
        //添加三个注册字符串
        mSignUpStrings.add(StringGenerator.genPseudoRandomString(8));
        mSignUpStrings.add(StringGenerator.genRandomString(8));
        mSignUpStrings.add(StringGenerator.gen0To9String());
    }

    /**
     * 获取注册所需句子的数量
     */
    public int getSignUpStringCount() {
        // Fixed at three, matching the three strings resetSignUp adds; trySignUp and the encoder
        // handler use it as the bound for valid sentence indexes.
        return 3;
    }

    //返回用户要读的字符串
    public String getSignUpString(int index) {
        // Any index of three or more returns an empty string instead of reading the list.
        if (index > getSignUpStringCount() - 1) {
            return "";
        }

        // Lazily creates the sign-up strings when none exist, which also starts a new session ID.
        if (mSignUpStrings == null) {
            resetSignUp();
        }

        return mSignUpStrings.get(index);
    }

    /**
     * 初始化/重置用户验证模块
     */
    public void resetVerify() {
        mVerifyString = StringGenerator.genPseudoRandomString(6);
    }

    /**
     * 创建VerifyString，然后返回读出的字符串
     */
    public String getVerifyString() {
        if (mVerifyString == null) {
            resetVerify();
        }

        return mVerifyString;
    }

    //开始一句注册录音
    //如果返回BAIDU_SPEECH_SUCCESS（0），则表明录音已经开始
    public int trySignUp(int sentenceIndex) {
        //进行所需条件的判断（speechRecorder，encoder）
        int ret = checkPreconditions();
        if (ret != BAIDU_SPEECH_SUCCESS) {
            return ret;
        }

        mSerialNumber = CommonUtils.generateSerialNumber();

        if (sentenceIndex > getSignUpStringCount() - 1 || sentenceIndex < 0) {
            return ERROR_INDEX_OUT_OF_BOUNDS;
        }

        //注册字符串或serialNumber为null时返回错误
        if (mSignUpStrings == null || mSerialNumber == null) {
            return ERROR_SIGNUP_NOT_INITED;
        }

        initRecorder();

        if (mSRListener != null) {
            mSRListener.onRecordStart(SpeakerRecognizer.this);
        }
        // The recorder passes speakIndex back with every chunk, and that is how the encoder
        // handler tells sign-up from verify.
        mSpeechRecorder.speakIndex = sentenceIndex;
        mSpeechRecorder.startRecording();

        return BAIDU_SPEECH_SUCCESS;
    }

    //开始验证录音
    public int tryVerify() {
        int ret = checkPreconditions();
        if (ret != BAIDU_SPEECH_SUCCESS) {
            return ret;
        }

        mSerialNumber = CommonUtils.generateSerialNumber();
        initRecorder();

        if (mSRListener != null) {
            mSRListener.onRecordStart(SpeakerRecognizer.this);
        }
        // The verify flag takes the place of a sentence index, so the encoder handler builds
        // verify requests with the verify string as text.
        mSpeechRecorder.speakIndex = SpeechRecorder.FLAG_VERIFY;
        mSpeechRecorder.startRecording();

        return BAIDU_SPEECH_SUCCESS;
    }

    /**
     * The checks run in a fixed order: busy recorder, then user ID, then product ID, and only the
     * first failure is reported.
     */
    private synchronized int checkPreconditions() {
        int resultCode = BAIDU_SPEECH_SUCCESS;
        //如果这里mSpeechRecorder不为null,且处于录音状态，那么就会返回繁忙的错误号
        if (mSpeechRecorder != null && mSpeechRecorder.isRecording()) {
            resultCode = ERROR_RECORDER_BUSY;
        //如果这里是用户id没有设置
        } else if (mUserID == null) {
            resultCode = ERROR_USER_IDENTITY_NOT_SET;
        //当前的产品id没有设置
        } else if (mProductID == null) {
            resultCode = ERROR_PRODUCT_ID_NOT_SET;
        } else {
            //重新启动mfe编码器
            mAudioEncodeHandler.removeCallbacksAndMessages(null);
            if (mIsAudioEncoderRunning) {
                stopAudioEncoder();
            }
            // Parameters are set and the encoder is initialised, opened and started in that order;
            // stopAudioEncoder undoes these steps in reverse.
            mAudioEncoder.mfeSetParam(0x0A, 0);
            mAudioEncoder.mfeInit(16000, 4);
            mAudioEncoder.mfeOpen();
            mAudioEncoder.mfeStart();
            mIsAudioEncoderRunning = true;
            if (mRequestScheduler != null) {
                mRequestScheduler.cancelAllRequests();
            }

            // The new scheduler posts its results to mEventHandler, so responses are handled on
            // the main thread.
            mRequestScheduler = new RequestScheduler(mContext, mEventHandler);
        }

        return resultCode;
    }
    //停止使用mfe编码
    private void stopAudioEncoder() {
        // Called from the encoder thread at end of data and from checkPreconditions while the
        // instance lock is held.
        mAudioEncoder.mfeStop();
        mAudioEncoder.mfeClose();
        mAudioEncoder.mfeExit();
        mIsAudioEncoderRunning = false;
    }

    //结束本次录音
    public void finishedTry() {
        // Passing false ends the recording normally, while cancelTry passes true to cancel it.
        if (mSpeechRecorder != null) {
            //参数false代表采样停止
            mSpeechRecorder.stopRecording(false);
        }
    }

    //当点击“取消按钮”后，进行取消查询工作
    public void cancelTry() {
        //停止或者取消录音
        if (mSpeechRecorder != null) {
            //参数true代表取消
            mSpeechRecorder.stopRecording(true);
        }
        //取消网络请求类对象中的所有请求信息
        if (mRequestScheduler != null) {
            // Pending uploads are cancelled as well, so after cancelTry no further sign-up or
            // verify results should be expected.
            mRequestScheduler.cancelAllRequests();
        }
        //通知listener取消成功
        if (mSRListener != null) {
            // The listener hears onCancel even when no recording or request was active.
            mSRListener.onCancel(SpeakerRecognizer.this);
        }
    }

    public String getCachedMD5() {
        return mCachedMD5;
    }

    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////     util functions     //////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    //在进行注册或者验证之前，进行的初始化动作
    private void initRecorder() {
        // Both counters restart so the length limit and package numbering apply to each recording
        // separately.
        mRecordedAudioLength = 0;
        mPackageIndex = 0;

        if (mSpeechRecorder == null) {
            mSpeechRecorder = new SpeechRecorder();
        } else {
            // An existing recorder is reset and reused instead of replaced, and it receives a
            // fresh listener on each call.
            mSpeechRecorder.reset();
        }

        //这里mSpeechRecorder的结果真正数据结果通过这个listener传递过来
        mSpeechRecorder.setSpeechRecorderListener(new InternalRecorderListener());
    }

    /**
     * 录音机事件回调
     */
    private class InternalRecorderListener implements SpeechRecorderListener {

        /**
         * Reports a failed recorder start as ERROR_RECORDER_UNAVAILABLE through the public
         * listener.
         */
        @Override
        public void onRecorderInited(SpeechRecorder recorder, boolean status) {
            if (!status) {
                mSRListener.onError(SpeakerRecognizer.this,
                        new SpeechError(ERROR_RECORDER_UNAVAILABLE));
            }
        }

        @Override
        public void onAudioDataBuffered(SpeechRecorder recorder,
                AudioDataChunk audioDataSeg) {
            SpeechLogger.logV("call back size: " + audioDataSeg.audioData.length);
            // The length is added before the chunk is posted, so the chunk that crosses the limit
            // is still encoded and sent.
            mRecordedAudioLength += audioDataSeg.audioData.length;
            //arg2传递当前录音的speakIndex
            mAudioEncodeHandler.obtainMessage(AUDIO_ENCODER_NEW_DATA, 0,
                    recorder.speakIndex, audioDataSeg).sendToTarget();

            //如果已经获取到的音频超过了指定的长度，则停止录音
            if (mRecordedAudioLength > AUDIO_MAX_LENGTH) {
                // With 3200-byte chunks, the total reaches exactly 320000 after 100 chunks and
                // does not stop; the 101st makes it 323200 and ends the recording.
                mSpeechRecorder.stopRecording(false);
            }
        }

        //录音结束的接口回调
        @Override
        public void onRecordFinished(SpeechRecorder recorder) {
            // Message 101 tells the main thread that recording ended; the listener hears
            // onRecordFinish while the remaining chunks may still be encoding.
            mEventHandler.sendEmptyMessage(101);
            mAudioEncodeHandler.obtainMessage(AUDIO_ENCODER_ALL_DATA_ENQUEUED)
                    .sendToTarget();
        }

        @Override
        public void onVolumeComputed(SpeechRecorder recorder, long intVolume) {
        }
        
        @Override
        public void onRecordError(int errorCode) {
            // Any recorder error code is reported as ERROR_RECORDER_UNAVAILABLE; the original code
            // is not passed on.
            mSRListener.onError(SpeakerRecognizer.this,
                    new SpeechError(ERROR_RECORDER_UNAVAILABLE));
        }

    }

}
