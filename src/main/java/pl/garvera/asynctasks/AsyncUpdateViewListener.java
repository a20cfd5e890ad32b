/*
 * Callback pair for delivering a result object or signalling an error.
 */
package pl.garvera.asynctasks;

public interface AsyncUpdateViewListener  {
	   void onSucess(Object result);
	   void onError(); 
	}
