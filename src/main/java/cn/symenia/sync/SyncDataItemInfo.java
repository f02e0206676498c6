package cn.symenia.sync;

/**
 * One slot of a day as the server returns it (field names are the JSON names). type: 1-4 sport,
 * 5 sitting, 9 and 10 sleep; sdLen and ssLen are the deep and light sleep minutes in the slot.
 */
public class SyncDataItemInfo {
	private Integer step;
	private String type;
	private int interval;
	private Integer sdLen;
	private Integer ssLen;
	private Double walkDistance;
	private Double calorie;
	private Integer loveNum;
	private Integer loveId;

	public Integer getStep() {
		return step;
	}

	public String getType() {
		return type;
	}

	public int getInterval() {
		return interval;
	}

	public Integer getSdLen() {
		return sdLen;
	}

	public Integer getSsLen() {
		return ssLen;
	}

	public Double getWalkDistance() {
		return walkDistance;
	}

	public Double getCalorie() {
		return calorie;
	}

	public Integer getLoveNum() {
		return loveNum;
	}

	public Integer getLoveId() {
		return loveId;
	}
}
