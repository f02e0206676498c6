/*
 * Throttles speaker-recognition uploads so that at most three HTTP requests run at once.
 * newRequest wraps each RequestParams in a SpeakerRecognitionRequest and posts it to a dedicated
 * HandlerThread, whose handler either starts it or caches it; each request reports back to that
 * same handler when its package finishes. Result codes coming back from requests are forwarded to
 * the caller's event handler, after which every request is cancelled and the thread quits. The two
 * lists and the working counter are read and written only under cancelLock, inside the handler or
 * cancelAllRequests.
 */
package com.baidu.speech.speakerrecognition.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.utility.SpeechConstants;

import java.util.LinkedList;

/**
 * 请求调度器，控制并行上传的http请求个数，目前只能同时最多开3个请求。
 * 
 */
public class RequestScheduler {
	
	/**
	 * 一包数据上传结束的消息id
	 */
	public static final int ONE_PACKAGE_REQUEST_FINISH = 1;
	/**
	 * 所有请求最大并行数
	 */
	private static final int MAX_CONCURRENT_REQUEST_COUNT = 3;
	/**
	 * Internal message id that hands a new request to the scheduler thread; msg.obj carries the
	 * SpeakerRecognitionRequest.
	 */
	private static final int NEW_REQUEST_ENQUEUED = 0;
	private Context mContext;
	private Handler mEventHandler;
	private HandlerThread mRequestScheduleThread;
	private Handler mRequestScheduleHandler;
	/**
	 * Requests waiting for a free slot, taken out in FIFO order by remove().
	 */
	private LinkedList<SpeakerRecognitionRequest> mCachedRequestList;
	/**
	 * Requests already started, kept so cancelAllRequests can abort them; entries are added here
	 * but never removed.
	 */
	private LinkedList<SpeakerRecognitionRequest> mPostedRequestList;
	private int mWorkingRequestCount = 0; // 当前工作的请求数
	/**
	 * Volatile so newRequest, which runs outside the scheduler thread and takes no lock, sees the
	 * cancellation.
	 */
	private volatile boolean mIsCanceled = false;
	
	/**
	 * Zero-length array used only as the monitor shared by the handler and cancelAllRequests.
	 */
	private final byte[] cancelLock = new byte[0];
	
	public RequestScheduler(Context context, Handler eventHander) {
		SpeechLogger.logD("SERVER: " + SpeechConstants.SERVER_URL);
		mContext = context;
		mEventHandler = eventHander;
		
		mCachedRequestList = new LinkedList<SpeakerRecognitionRequest>();
		mPostedRequestList = new LinkedList<SpeakerRecognitionRequest>();
		
		// The thread must be started before setupHandler, because the handler is bound to this
		// thread's looper.
		mRequestScheduleThread = new HandlerThread("requestScheduleThread");
		mRequestScheduleThread.start();
		setupHandler();
	}


	private void setupHandler() {
		
		mRequestScheduleHandler = new Handler(mRequestScheduleThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				// Holding the lock makes each message and cancelAllRequests mutually exclusive;
				// once cancelled, any message still queued is ignored.
				synchronized (cancelLock) {
					if (mIsCanceled) {
						return;
					}
					
					switch (msg.what) {
					
					case NEW_REQUEST_ENQUEUED:
						// 请求到来后，根据当前工作的请求数，当小于3时，直接发送请求，否则缓存在队列中
						SpeakerRecognitionRequest request = (SpeakerRecognitionRequest) msg.obj;
						
						// Example: with two requests working, a third starts at once and the count
						// becomes 3; a fourth is cached until a ONE_PACKAGE_REQUEST_FINISH
						// arrives.
						if (mWorkingRequestCount < MAX_CONCURRENT_REQUEST_COUNT) {
							++mWorkingRequestCount;
							request.post();
							mPostedRequestList.add(request);
							if (request.getRequestParams().packageIndex == 1) { 
								// 如果是第一包请求，则立马返回sn号
								mEventHandler.obtainMessage(102, 
										request.getRequestParams()).sendToTarget();
							}
						}
						else {
							// 如果超过3个并行的请求，则加入缓存
							mCachedRequestList.add(request);
						}
						break;
							
					case ONE_PACKAGE_REQUEST_FINISH:
						// 上传一次结束后，找到是否可以将缓存的请求发送出去
						--mWorkingRequestCount;
						// A finished package frees exactly one slot, so at most one cached request
						// is started per finish message.
						if (mWorkingRequestCount < MAX_CONCURRENT_REQUEST_COUNT
								&& !mCachedRequestList.isEmpty()) {
							
							SpeakerRecognitionRequest cachedSpeakerRecognitionRequest = mCachedRequestList.remove();
							++mWorkingRequestCount;
							mPostedRequestList.add(cachedSpeakerRecognitionRequest);
							cachedSpeakerRecognitionRequest.post();
						}
						
						break;
						
					// 注册及验证请求的错误
					case 2101:
					case 2102:
					case 2103:
					case 2104:
					case 2201:
					case 2202:
					case 2203:
					case 2204:
						// Registration failures arrive as 2101–2104 and verify failures as
						// 2201–2204, the latter offset by 100 in HttpRequestTask. Pending messages
						// are dropped first so that no queued request starts after a failure.
						// Message.obtain(msg) sends a copy because the looper recycles the
						// original once handleMessage returns.
						mRequestScheduleHandler.removeCallbacksAndMessages(null);
						mEventHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
							
					case 2100: // 注册请求成功
						mEventHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;
					
					case 2200: // 验证请求成功
						mEventHandler.sendMessage(Message.obtain(msg));
						cancelAllRequests();
						break;

					default:
						break;
					}
				}
			}
		};
	}
	
	
	/**
	 * After this runs, newRequest does nothing and the handler ignores every message. Because the
	 * thread quits, the scheduler cannot be reused. The lock is reentrant, so calling this from
	 * inside handleMessage is allowed.
	 */
	public void cancelAllRequests() {
		synchronized (cancelLock) {
			mIsCanceled = true;
			// cancel all the request
			// 取消掉所有正在发送的请求
			for (SpeakerRecognitionRequest request : mPostedRequestList) {
				request.cancel();
			}
			// 所有暂未发出的请求都从缓存中清除掉
			mCachedRequestList.clear();
			
			// Quitting the looper also discards any messages still queued.
			mRequestScheduleThread.quit();
		}
	}

	
	/**
	 * 新的上传请求
	 */
	public void newRequest(RequestParams requestParams) {
		// This check takes no lock; a request enqueued just after cancellation is still ignored by
		// the mIsCanceled check in handleMessage.
		if (!mIsCanceled) {
			SpeakerRecognitionRequest request = new SpeakerRecognitionRequest(mContext, requestParams, mRequestScheduleHandler);
			mRequestScheduleHandler.obtainMessage(NEW_REQUEST_ENQUEUED, request).sendToTarget();
		}
	}
	
}
