package com.calnenix.baiduwallet.util;

import com.baidu.wallet.core.utils.LogUtil;

/**
 * The Class ContactApduUtil.<br>
 * 类描述:生成LV类型Apdu的工具类<br>
 * 功能详细描述:<br>
 * 
 */
public class ContactApduUtil {


	/**
	 * 方法名 : getLVApduOnce
	 * 功能概述:获取每个apdu的lv包
	 * 返回值 : String
	 */
	public static String getLVApduOnce(final APDUModle aPDUModle,byte[] resBuffer){
		String responseLV = "";
		Integer mLength = 0;

		aPDUModle.mModelValue.getBytes();
		// If resBuffer is shorter than two bytes, sendCommand returns null and the calls below
		// throw.
		CResponse mCResponse = sendCommand(resBuffer);
		// A start marker of "00" answers with the status word only: length 02, then four hex
		// digits. Otherwise the length byte counts data plus status word, so 3 data bytes give 05.
		if (aPDUModle.mModelStart.equals("00")) {
			responseLV += "02";
			responseLV +=  APDUModle.intToHex(
					mCResponse.getSW(), 4);
			mLength = Integer.valueOf(mLength + 2);
		} else {
			byte[] responsebyte = {(byte) (2
					+ mCResponse.getResponseLen())};

			responseLV += APDUModle.bytesToHex(responsebyte)
					+ APDUModle.bytesToHex(
					mCResponse.getResponse())
					+ APDUModle.intToHex(
					mCResponse.getSW(), 4);
			mLength = Integer
					.valueOf(mLength + 2
							+ mCResponse.getResponseLen());
		}
		// The number before the comma is the byte count of the hex after it, e.g. "3,029000".
		mLength = responseLV.length() / 2;
		responseLV = mLength + "," + responseLV;

		return responseLV;
	}

	/**
	 * 
	 * 方法描述：解析响应数据
	 * 其他说明：
	 * 
	 * @param resBuffer 响应数据
	 * @return
	 * @see
	 */
	public static CResponse sendCommand(byte[] resBuffer) {
		// 响应APDU对象，包含返回的数据字和数据
		CResponse r = null;

		short SW = 0;

		// 响应为数据+末尾两个字节状态字,若没有数据，则只有两个字节状态字
		// 响应APDU长度
		int resDataLen = resBuffer.length;

		if (resDataLen < 2) {// 不足两个字节状态字
			LogUtil.d("gl","transCommand failed!");
		} else {
			// Built with SW 0 and the full length, then overwritten below.
			r = new CResponse(resBuffer, SW, resDataLen);
			// 算出返回的响应码,取响应APDU最后两位状态字
			SW = MakeSW(resBuffer[resDataLen - 2], resBuffer[resDataLen - 1]);

			// 不包括状态字的长度
			int respLen = resDataLen - 2;

			byte[] response = new byte[respLen];
			System.arraycopy(resBuffer, 0, response, 0, respLen);
			r.setSW(SW);
			r.setResponse(response);
			r.setResponseLen(resDataLen - 2);
		}
		return r;
	}
	/**
	 * 方法描述：两个字节数据，转换成一个size类型
	 * 其他说明：转换方法 Size = Size | 高字节
	 *           <br> Size = Size << 8  Size = Size | 低字节
	 * @param h 高字节
	 * @param l 低字节
	 * @return short 大小
	 * @see
	 */
	public static short MakeSW(byte h, byte l) {
		// The cast drops the sign bits of h; l is masked so a negative low byte cannot set the
		// high bits. For example, 0x90 and 0x00 give (short) 0x9000.
		return (short) ((h << 8) | (l & 0xFF));
	}
}
