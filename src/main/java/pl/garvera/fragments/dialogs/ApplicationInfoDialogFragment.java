/*
 * About dialog that styles a fixed set of label and value text views and fills in the app's
 * version. Labels use the light font and values the regular one, with each typeface fetched per
 * view from Utils.Fonts using the current activity. Only the version text is set in code; the
 * other values come from the inflated layout.
 */
package pl.garvera.fragments.dialogs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.utils.Utils;

public class ApplicationInfoDialogFragment extends AbstractDialogFragment {
	/**
	 * Log tag taken from the class's simple name.
	 */
	private static final String TAG = ApplicationInfoDialogFragment.class.getSimpleName();

	public static ApplicationInfoDialogFragment newInstance() {
		return new ApplicationInfoDialogFragment();
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.application_info_dialog, null, false);

		TextView tvAppName = (TextView) view.findViewById(R.id.tvAppName);
		tvAppName.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(getActivity()));

		TextView tvEmail = (TextView) view.findViewById(R.id.tvAppInfoEmail);
		tvEmail.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		TextView tvEmailVal = (TextView) view.findViewById(R.id.tvAppInfoEmailValue);
		tvEmailVal.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(getActivity()));

		TextView tvTerms = (TextView) view.findViewById(R.id.tvAppInfoTerms);
		tvTerms.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		TextView tvTermsVal = (TextView) view.findViewById(R.id.tvAppInfoTermsValue);
		tvTermsVal.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(getActivity()));

		TextView tvWWW = (TextView) view.findViewById(R.id.tvAppInfoWWW);
		tvWWW.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		TextView tvWWWVal = (TextView) view.findViewById(R.id.tvAppInfoWWWValue);
		tvWWWVal.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(getActivity()));

		TextView tvVersion = (TextView) view.findViewById(R.id.tvAppInfoVersion);
		tvVersion.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		TextView tvVersionVal = (TextView) view.findViewById(R.id.tvAppInfoVersionValue);
		tvVersionVal.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(getActivity()));

		try {
			// Looks up this app's own package with no extra flags, since only versionName is read.
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			tvVersionVal.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Nie znaleziono pakietu paliwka", e);
		}

		return view;
	}

	@Override
	public String getTitle() {
		return this.getString(R.string.about_information);
	}
}
