package cn.symenia.sync;

/**
 * The card wallet sent with putSyncDataWithWallet: the card's records, the device, the card type
 * and its balance.
 */
public class PutSyncWalletData {
	private String[] records;
	private String deviceAddress;
	private String deviceSerial;
	private int type;
	private double balance;

	public void setRecords(String[] records) {
		this.records = records;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}
}
