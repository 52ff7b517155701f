/*
 * Carries the outcome of a DaoHelper write or batch: a success flag, a count (0 or -1 on failure,
 * depending on the method), and the caught exception, which is null on success.
 */
package org.cyronix.dao;

public class QueryResult {

	private boolean success;

	private int successNum;

	public QueryResult(boolean success, int successNum, Exception exception) {
		super();
		this.success = success;
		this.successNum = successNum;
		this.exception = exception;
	}

	private Exception exception;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getSuccessNum() {
		return successNum;
	}

	public void setSuccessNum(int successNum) {
		this.successNum = successNum;
	}
	
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

}
