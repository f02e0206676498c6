package cn.symenia.sync.req;

public class SyncDataGetReq {
	private String accessToken;
	private int version;
	private String appSysType;
	private long dataDate;
	private String syncDate;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setAppSysType(String appSysType) {
		this.appSysType = appSysType;
	}

	public void setDataDate(long dataDate) {
		this.dataDate = dataDate;
	}

	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}
}
