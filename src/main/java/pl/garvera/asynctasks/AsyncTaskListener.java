/*
 * Callback pair for delivering a background result or signalling failure.
 */
package pl.garvera.asynctasks;

public interface AsyncTaskListener  {
	   void onSucess(Object result);
	   void onError(); 
	}
