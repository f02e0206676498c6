package cn.symenia.sync.req;

import java.util.ArrayList;
import java.util.List;

public class SyncDataPutReq {
	private String accessToken;
	private String deviceAddress;
	private List<SyncPutDataItem> items = new ArrayList<SyncPutDataItem>();

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public List<SyncPutDataItem> getItems() {
		return items;
	}

	/**
	 * One day: its local midnight, the device, the step interval in minutes, the steps per
	 * interval, the sync state, the sleep periods as [startMillis, endMillis, level] and the
	 * walking model per interval.
	 */
	public static class SyncPutDataItem {
		private long dataDate;
		private String deviceCode;
		private int wi;
		private Integer[] walks;
		private String state;
		private List<List<Object>> sleeps = new ArrayList<List<Object>>();
		private Integer[] status;

		public void setDataDate(long dataDate) {
			this.dataDate = dataDate;
		}

		public void setDeviceCode(String deviceCode) {
			this.deviceCode = deviceCode;
		}

		public void setWi(int wi) {
			this.wi = wi;
		}

		public void setWalks(Integer[] walks) {
			this.walks = walks;
		}

		public void setState(String state) {
			this.state = state;
		}

		public List<List<Object>> getSleeps() {
			return sleeps;
		}

		public void setStatus(Integer[] status) {
			this.status = status;
		}
	}
}
