/*
 * Base for the app's dialogs: onCreateView inflates a shared frame, titles it from the subclass's
 * getTitle and places the view from the subclass's getDialogLayout inside its container. The title
 * view and the progress bar are assigned only in onCreateView, so setTitle and
 * setProgressVisibility must not be called before the view exists.
 */
package pl.garvera.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.utils.Utils;

public abstract class AbstractDialogFragment extends DialogFragment {
	private TextView tvTitle;
	private ProgressBar pbDownloadProgress;
	private LinearLayout llDialogContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_dialog, null);
		this.tvTitle = (TextView) view.findViewById(R.id.tvViewTitle);
		this.tvTitle.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		this.tvTitle.setText(this.getTitle());
		this.pbDownloadProgress = (ProgressBar) view.findViewById(R.id.pbDownloadProgress);
		this.llDialogContainer = (LinearLayout) view.findViewById(R.id.llDialogContainer);
		llDialogContainer.addView(getDialogLayout(inflater));
		// The window's own title bar is removed because the shared frame supplies its own title
		// view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	public void setTitle(String title) {
		this.tvTitle.setText(title);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
	 */
	public void setProgressVisibility(boolean visible) {
		if(visible)
			pbDownloadProgress.setVisibility(View.VISIBLE);
		else
			pbDownloadProgress.setVisibility(View.GONE);
	}

	public abstract View getDialogLayout(LayoutInflater inflater);

	public abstract String getTitle();
}
