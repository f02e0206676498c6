package cn.symenia.sync;

import java.util.List;

/**
 * The days the server lists as due for upload (epoch milliseconds of local midnight), with the
 * device it last had data from.
 */
public class SyncDataDTListInfo {
	private List<Long> dateList;
	private String devicecode;
	private String deviceAddress;

	public List<Long> getDateList() {
		return dateList;
	}

	public void setDateList(List<Long> dateList) {
		this.dateList = dateList;
	}

	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}
}
