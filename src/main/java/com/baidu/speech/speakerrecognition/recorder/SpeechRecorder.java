/*
 * Captures 16 kHz mono 16-bit microphone audio on a background thread and hands it to a listener
 * in quarter-second chunks. startRecording builds a fresh AudioRecord and starts the thread.
 * stopRecording either releases the recorder at once or stamps an end time so the thread drains
 * audio up to that moment. reset silences and tears down a session. The thread and the stop paths
 * share the recorder, the timing fields and the stop flag, and coordinate through the instance
 * monitor and RECORD_THREAD_LOCK.
 */
package com.baidu.speech.speakerrecognition.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.utility.CommonUtils;

public class SpeechRecorder {
	private static final int AUDIO_RECORD_BUFFER_SIZE_IN_SECOND = 10; // 10 seconds
	private static final int BYTES_PER_SAMPLE = 2;							  // 2 bytes in 16bit format
	public static int FLAG_VERIFY = Integer.MAX_VALUE;
	private static final int SAMPLE_RATE = 16000;
	/**
	 * 0.25 * 16000 * 2 = 8000 bytes, a quarter second of audio per read.
	 */
	private static final int AUDIO_READ_CHUNK_SIZE_IN_BYTES = (int)(0.25f * SAMPLE_RATE * BYTES_PER_SAMPLE);

	/**
	 * Static, so it is shared by every instance; held around each read and around each release, so
	 * the recorder is not released in the middle of a read.
	 */
	private static byte[] RECORD_THREAD_LOCK = new byte[0]; //record lock
	private int mBufferSizeInBytes = 0;
	private AudioRecord mRecorder;
	private SpeechRecorderListener mListener;
	private AudioRecordThread mRecordThread;
	public int speakIndex = Integer.MIN_VALUE;
	private volatile boolean mIsRecording;
	private long mRecordStartTime = 0;
	private long mRecordEndTime = 0;
	private int mTotalBytesHasRead = 0;
	private boolean isLastChunkSent = false;
	private volatile boolean mIsRecordStopped = false;

	public SpeechRecorder() {
		this.mRecorder = null;
		this.mIsRecording = false;
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// At least 10 s of audio, 10 * 16000 * 2 = 320000 bytes, or the platform minimum if that
		// is larger.
		mBufferSizeInBytes = 
				Math.max(
						AUDIO_RECORD_BUFFER_SIZE_IN_SECOND * SAMPLE_RATE * BYTES_PER_SAMPLE,
						minBufferSize);
	}

	public void setSpeechRecorderListener(SpeechRecorderListener listener) {
		this.mListener = listener;
	}

	private void init() {
		this.mRecorder = new AudioRecord(
				MediaRecorder.AudioSource.MIC, 
				SAMPLE_RATE, 
				AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, 
				mBufferSizeInBytes);
	}

	/**
	 * The listener is detached first; the thread only calls back while its own listener is still
	 * the current one, so it goes quiet. The thread is then interrupted, the recorder is released
	 * without draining, and timing and chunk state are cleared for a new session.
	 */
	public synchronized void reset() {
		this.mListener = null;
		if(this.mRecordThread != null) this.mRecordThread.interrupt();
		if(mRecorder != null) {
			stopRecording(true);
		}
		setRecording(false);
		mRecordStartTime = 0;
		mRecordEndTime = 0;
		mTotalBytesHasRead = 0;
		isLastChunkSent = false;
		mIsRecordStopped = false;
	}

	public synchronized boolean isRecording() {
		return mIsRecording;
	}

	private synchronized void setRecording(boolean isRecording) {
		this.mIsRecording = isRecording;
	}

	/**
	 * Each session gets a new AudioRecord and a thread bound to the listener set at this moment; a
	 * call while already recording does nothing.
	 */
	public void startRecording() {
		if(!isRecording()) {
			init();
			setRecording(true);
			mRecordThread = new AudioRecordThread(mListener);
			mRecordThread.start();
		}
	}

	/**
	 * With discardData the recorder is released at once and the thread ends on its next check;
	 * otherwise only the end time is stamped, and the thread keeps reading until the bytes read
	 * match the time elapsed since start.
	 */
	public synchronized void stopRecording(boolean discardData) {
		if(mIsRecording){
			mIsRecording = false;
			if(discardData) {
				if(!mIsRecordStopped && mRecorder != null) {
					stopAndReleaseRecorder();
				}
			} else {
				mRecordEndTime = System.currentTimeMillis();
			}
		}
	}

	private class AudioRecordThread extends Thread {
		private SpeechRecorderListener mInternalListener;

		public AudioRecordThread(SpeechRecorderListener listener) {
			super();
			setName("AudioRecordThread");
			this.mInternalListener = listener;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			// A recorder whose construction failed is reported through onRecorderInited(false),
			// and the thread ends without reading.
			if(mRecorder == null || mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
				SpeechLogger.logE("AudioRecord init failed!");
				setRecording(false);
				if(mInternalListener != null && mInternalListener == mListener) {
					mInternalListener.onRecorderInited(SpeechRecorder.this, false);
				}
				return;
			}
			mRecordStartTime = System.currentTimeMillis();
			mRecorder.startRecording();
			int size_read_chunk = AUDIO_READ_CHUNK_SIZE_IN_BYTES;
			byte[] buffer = new byte[size_read_chunk];

			while(true) {
				int bytesToRead = dataToReadInBytes(size_read_chunk);
				if(bytesToRead <= 0) {
					// If no short chunk already carried the last flag, an empty chunk marked last
					// tells the listener the stream is over.
					if(!isLastChunkSent) {
						AudioDataChunk chunk = new AudioDataChunk(new byte[0],true);
						if(mInternalListener != null) {
							mInternalListener.onAudioDataBuffered(SpeechRecorder.this, chunk);
						}
					}
					synchronized (SpeechRecorder.this) {
						// A discard stop has already released the recorder, so only a drained stop
						// releases it here and reports onRecordFinished.
						if(mIsRecordStopped) break;
						if(mRecorder != null) {
							stopAndReleaseRecorder();
						}
						if(mInternalListener != null && mInternalListener == mListener) {
							mInternalListener.onRecordFinished(SpeechRecorder.this);
						}
					}
					break;
				}

				synchronized (RECORD_THREAD_LOCK) {
					// stopAndReleaseRecorder interrupts this thread after nulling mRecorder, so
					// this check keeps the read below away from a released recorder.
					if (isInterrupted()) {
						break;
					}
					int nRead = 0;
					bytesToRead = Math.min(bytesToRead, size_read_chunk);
					nRead =  mRecorder.read(buffer, 0, bytesToRead);

					// A zero or negative read is a device error: the listener gets code 1001, and
					// the recorder is released and marked stopped so the next size query returns
					// -1.
					if(nRead <= 0) {
						SpeechLogger.logE("read AudioRecord error: " + nRead);
						if (mInternalListener != null && mInternalListener == mListener) {
							mInternalListener.onRecordError(1001);
						}
						try {
							mRecorder.stop();
						} catch (IllegalStateException e) {
							SpeechLogger.logV(e.toString());
						}
						mRecorder.release();
						mRecorder = null;
						mIsRecordStopped = true;
						break;
					}

					SpeechLogger.logV("read size: " + nRead);
					mTotalBytesHasRead += nRead;
					boolean isLast = false;
					// A read shorter than the chunk, as when draining the tail after a stop, is
					// the final one.
					if(nRead < size_read_chunk) {
						isLast = true;
					}
					AudioDataChunk chunk = new AudioDataChunk(CommonUtils.subarray(buffer, 0, nRead), isLast);
					if(isLast) {
						isLastChunkSent = true;
					}
					if(mInternalListener != null && mInternalListener == mListener) {
						mInternalListener.onAudioDataBuffered(SpeechRecorder.this, chunk);
					}
				}
			}
		}
	}

	/**
	 * While recording, a full chunk is requested. After a non-discarding stop the remainder comes
	 * from elapsed time: 1000 ms gives 1000 * 16000 * 2 / 1000 = 32000 bytes; with 24000 read,
	 * 8000 remain, one full chunk, then 0 ends the loop. A discard stop, or an end time not after
	 * the start, gives -1.
	 */
	private int dataToReadInBytes(int dataChunkSize_in_bytes) {
		if(mIsRecording) return dataChunkSize_in_bytes;

		if(mIsRecordStopped) return -1;
		if(mRecordEndTime > mRecordStartTime) {
			int timeIntervalMs = (int)(mRecordEndTime - mRecordStartTime);
			int bytes_to_read_in_bytes = (timeIntervalMs * SAMPLE_RATE * BYTES_PER_SAMPLE) / 1000 - mTotalBytesHasRead;
			SpeechLogger.logV("recorded time:" + timeIntervalMs + ", bytes to read: " + bytes_to_read_in_bytes);
			return bytes_to_read_in_bytes;
		} else {
			return -1;
		}
	}

	/**
	 * Both callers already hold the instance monitor; RECORD_THREAD_LOCK also waits out a read in
	 * progress. An IllegalStateException from stop is only logged, so release still runs.
	 */
	private void stopAndReleaseRecorder() {
		synchronized (RECORD_THREAD_LOCK) {
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				SpeechLogger.logV(e.toString());
			}
			mRecorder.release();
			mRecorder = null;
			mIsRecordStopped = true;
			mRecordThread.interrupt();
		}
	}
}
