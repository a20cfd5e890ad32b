package pl.garvera.asynctasks;

import pl.garvera.connectivity.WsException;

public interface WebApiCallback {

	/**
	 * Callback called by WebApi methods in case of communication error
	 * 
	 * @param e
	 *            exception
	 */
	public void onWSException(WsException e);
}
