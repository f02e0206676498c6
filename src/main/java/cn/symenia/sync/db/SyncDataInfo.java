package cn.symenia.sync.db;

/**
 * One row of sync_datainfo. datadt and username together identify the row, since DBManager looks
 * rows up by both.
 */
public class SyncDataInfo {
	private String datadt;// 数振日期
	private String username;
	private String syncdt;// 同补日期
	private String iswhole;//  是否包j同步前所有数据 0 否 1 是 
	private String content;//   同步数振
	
	public String getSyncdt() {
		return syncdt;
	}

	public void setSyncdt(String syncdt) {
		this.syncdt = syncdt;
	}

	public String getDatadt() {
		return datadt;
	}

	public void setDatadt(String datadt) {
		this.datadt = datadt;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the iswhole
	 */
	public String getIswhole() {
		return iswhole;
	}

	/**
	 * @param iswhole the iswhole to set
	 */
	public void setIswhole(String iswhole) {
		this.iswhole = iswhole;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
