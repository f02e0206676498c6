package cn.symenia.sync.exception;

/**
 * A failed sync call: the server's return code (or a local one from SyncConstant) and its message.
 */
public class SyncException extends Exception {
	private String errorCode;

	public SyncException(String errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
