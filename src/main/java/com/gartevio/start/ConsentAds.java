/*
 * Asks whether ads may be personalised and keeps the answer as a boolean in the private
 * ads_consent preferences. isPersonalised reads it back and gives false until one of the two
 * buttons has been pressed. After saving, the activity passed to the constructor is told through
 * ConsentListener, so it has to implement that interface.
 */
package com.gartevio.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gartevio.R;

/**
 * Asks whether ads may be personalised, keeps the answer and tells the activity.
 */
public class ConsentAds {

	public interface ConsentListener {
		void consentUpdated();
	}

	public static final String PREFS = "ads_consent";
	public static final String KEY_PERSONALISED = "personalised";

	private Activity mActivity;

	public ConsentAds(Activity activity) {
		mActivity = activity;
	}

	/**
	 * When the dialog is cancelable and gets cancelled, nothing is saved and no listener is told.
	 */
	public void showMyConsentDialog(boolean cancelable) {
		new AlertDialog.Builder(mActivity)
				.setMessage(R.string.consentMessage)
				.setCancelable(cancelable)
				.setPositiveButton(R.string.consentPersonalised, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveConsent(true);
					}
				})
				.setNegativeButton(R.string.consentNonPersonalised, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveConsent(false);
					}
				}).show();
	}

	private void saveConsent(boolean personalised) {
		// commit writes at once, so a read made inside consentUpdated already sees the new answer.
		mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_PERSONALISED, personalised).commit();
		((ConsentListener) mActivity).consentUpdated();
	}

	/**
	 * Ads are personalised only once the player agreed to it.
	 */
	public static boolean isPersonalised(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PERSONALISED, false);
	}
}
