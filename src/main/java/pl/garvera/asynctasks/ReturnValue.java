/*
 * Carries the outcome of a background call: a result, a plain exception, a WsException, or a mix.
 * It counts as successful while neither exception field is set, whatever the result holds.
 */
package pl.garvera.asynctasks;

import pl.garvera.connectivity.WsException;

/**
 * Container for result of web service call
 * @param <ResultType> type of returned value if any
 */
public class ReturnValue<ResultType> {
	
	private Exception exception;
	private WsException wsException;
	private ResultType result;
	
	public ResultType getResult() {
		return result;
	}

	public void setResult(ResultType result) {
		this.result = result;
	}

	/**
	 * A successful value may still hold a null result, as with ReturnValue<Void>, where no result
	 * is ever set.
	 */
	public boolean isSuccessful() {
		return exception == null && wsException == null;
	}

	public void setException(Exception e) {
		this.exception = e;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public WsException getWsException() {
		return wsException;
	}

	public void setWsException(WsException wsException) {
		this.wsException = wsException;
	}

	public boolean isWSException() {
		return wsException != null;
	}
}
