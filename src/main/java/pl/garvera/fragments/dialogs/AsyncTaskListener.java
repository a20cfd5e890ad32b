/*
 * Callback pair reporting the outcome of an async task: success with an untyped result, or error.
 */
package pl.garvera.fragments.dialogs;

public interface AsyncTaskListener {
	void onSucess(Object param);

  void onError();
}
