package cn.symenia.sync.req;

public class SyncDateListReq {
	private String accessToken;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
