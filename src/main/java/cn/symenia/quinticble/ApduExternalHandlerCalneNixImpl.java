/*
 * Process-wide singleton that lets the NFC OS layer send APDU commands through a
 * Bluetooth-connected device. Each operation asks QuinticBleAPISdkBase for the device at the
 * stored address, starts an asynchronous smart-card call, and blocks the calling thread on a
 * one-shot latch until a callback fires. connect powers the card on and disConnect powers it off;
 * handle sends one command and returns the response bytes. The mutable fields are shared across
 * calls and are not synchronized, so they rely on one call running at a time.
 */
package cn.symenia.quinticble;

import android.content.Context;
import android.util.Log;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;

import java.util.concurrent.CountDownLatch;

/**
 * 交给NFCOS使用的APDU处理者，通过蓝牙连接设备，上电后把指令发到smart卡
 */
public class ApduExternalHandlerCalneNixImpl extends ApduExternalHandler {
	
	/**
	 * Failure flag: set true by a failed power-on or power-off and returned by
	 * connectBlutoothPowerOn, so true means the card did not power on.
	 */
	boolean connectBool = false;
	private boolean connected = false;
	byte[] smartByteArray = null;
	Integer errorCount = 0;//指令发送连续出错的次数
	private Integer errorCountTimes = 0;//上电连续出错的次数
	private String remoteAddress;
	private Context context;
	/**
	 * Created on the first getInstance call; later calls reuse it, so their address and context
	 * arguments are ignored.
	 */
	private static ApduExternalHandlerCalneNixImpl instance = null;

	private ApduExternalHandlerCalneNixImpl(Context context,String remoteAddress) {
		this.remoteAddress = remoteAddress;
		this.context = context;
	}

	public static ApduExternalHandlerCalneNixImpl getInstance(String remoteAddress,Context context) {
		if (instance == null) {
			instance = new ApduExternalHandlerCalneNixImpl(context,remoteAddress);
		}
		return instance;
	}
	
	@Override
	public void disConnect() {
		// Flags are cleared after the power-off attempt whether that attempt succeeded or not.
		connectBlutoothPowerDown();
		connectBool = false;
		connected = false;
	}

	@Override
	public boolean connect() {
		// Inverts the power-on result, because connectBlutoothPowerOn returns true on failure.
		connected = this.connectBlutoothPowerOn() ? false : true;
		return connected;
	}

	@Override
	public boolean isConnect() {		
		return connected;
	}

	public static String bytesToHex(byte[] bytes) {
		// A null array gives an empty string; each byte becomes two lowercase hex digits, e.g.
		// {0x0A, (byte) 0xFF} gives "0aff".
		if (bytes == null)
			return "";

		StringBuffer buff = new StringBuffer();
		for (int j = 0; j < bytes.length; j++) {
			if ((bytes[j] & 0xFF) < 0x10)
				buff.append('0');
			buff.append(Integer.toHexString(bytes[j] & 0xFF));
		}
		return buff.toString();
	}

	@Override
	public byte[] handle(byte[] command) {
		// Cleared first so that a failed transmission returns null and not the previous response.
		smartByteArray = null;
		Log.e("Coming....................", bytesToHex(command));
		// The latch lets this synchronous method wait for the asynchronous transmission callback.
		final CountDownLatch latch = new CountDownLatch(1);

		QuinticBleAPISdkBase.connectAddress(remoteAddress,context).smartCardTransmission(command,
				new QuinticCallback<byte[]>() {

					@Override
					public void onError(QuinticException ex) {
						errorCount++;
						Log.e("smartCardTransmission ex", ex.getCode() + ex.getMessage());
						latch.countDown();
						smartByteArray = null;
					}

					@Override
					public void onComplete(byte[] resultInt) {
						super.onComplete(resultInt);
						smartByteArray = resultInt;
						errorCount = 0;
						latch.countDown();
					}

					@Override
					public void onProgress(int progress) {
						super.onProgress(progress);
						Log.e("smartCardTransmission progress", progress + "%");
					}

				});
		try {
			latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// errorCount is a field kept across calls and reset only by a successful response, so at
		// most three consecutive failures lead to a resend.
		if (errorCount > 0 && errorCount < 3) {//如果smartCardTransmission出异常，则再次发送指令到smartcard，直至出错3次
			this.transceive(command);
		}
		Log.e("OUT....................", bytesToHex(smartByteArray));
		// The response is null if the last transmission failed.
		return smartByteArray;

	}

	/**
	 * 下电
	 */
	public void connectBlutoothPowerDown() {
		final CountDownLatch latch = new CountDownLatch(1);
		QuinticBleAPISdkBase.connectAddress(remoteAddress,context).smartCardPowerOff(new QuinticCallback<Void>() {

			@Override
			public void onError(QuinticException ex) {
				Log.d("connectBlutoothPowerDown ex", ex.getCode() + ex.getMessage());
				latch.countDown();
				connectBool = true;
			}

			@Override
			public void onComplete(Void resultInt) {
				super.onComplete(resultInt);
				latch.countDown();
				connectBool = false;
			}

			@Override
			public void onProgress(int progress) {
				super.onProgress(progress);
			}

		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上电
	 */
	public Boolean connectBlutoothPowerOn() {
		// Reset before each attempt, so the value returned reflects only the most recent power-on
		// attempt.
		connectBool = false;
		final CountDownLatch latch = new CountDownLatch(1);
		QuinticBleAPISdkBase.connectAddress(remoteAddress,context).smartCardPowerOn(new QuinticCallback<Void>() {

			@Override
			public void onError(QuinticException ex) {
				Log.d("connectBlutoothPowerOn ex", ex.getCode() + ex.getMessage());
				connectBool = true;
				errorCountTimes++;
				latch.countDown();
			}

			@Override
			public void onComplete(Void resultInt) {
				super.onComplete(resultInt);
				errorCountTimes = 0;
				latch.countDown();
			}

			@Override
			public void onProgress(int progress) {
				super.onProgress(progress);
			}

		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Retries recursively while the consecutive-failure count is 1 or 2. Three failures in a
		// row take the count to 3, which resets it to 0 and leaves connectBool true. A success
		// sets it to 0, which ends the retries.
		if (errorCountTimes > 0 && errorCountTimes <= 2) {
			this.connectBlutoothPowerOn();
		} else {
			errorCountTimes = 0;
		}
		return connectBool;
	}

}
