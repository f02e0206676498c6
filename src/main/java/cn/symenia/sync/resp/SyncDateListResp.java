package cn.symenia.sync.resp;

import java.util.List;

public class SyncDateListResp {
	private String returnCode;
	private String returnMsg;
	private List<Long> dateList;
	private String devicecode;
	private String deviceAddress;

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public List<Long> getDateList() {
		return dateList;
	}

	public String getDevicecode() {
		return devicecode;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}
}
