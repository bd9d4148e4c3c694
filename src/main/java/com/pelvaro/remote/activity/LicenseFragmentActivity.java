package com.pelvaro.remote.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.pelvaro.remote.R;
import com.pelvaro.remote.application.AdsApplication;
import com.pelvaro.remote.util.AnalyticsUtil;
import com.pelvaro.remote.util.NetworkUtil;
import com.pelvaro.remote.util.PreferenceUtil;

public abstract class LicenseFragmentActivity extends FragmentActivity {
	// Constants
	// replace with your own 20 random bytes
	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0 };
	private static final String TAG = "LicenseFragmentActivity";
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
	/**
	 * Created only when no license is stored and null otherwise, which is why onResume and
	 * onDestroy test it before use.
	 */
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Assigned only once the unlicensed dialog has been shown. After the buy button closes it and
	 * opens the store, returning here finds it not showing, so onResume starts a fresh check.
	 */
	private Dialog mDialog;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread; null
	 * when a license was already stored.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// activate indeterminate progress feature
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// analytics start tracking
		Tracker tracker = ((AdsApplication) getApplication()).getTracker(AdsApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(getClass().getName());
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// A stored license skips the whole check, so no checker, callback or handler exist for the
		// rest of this activity's life.
		if (!PreferenceUtil.hasLicense(this)) {
			mHandler = new Handler();
			// Try to use more data here. ANDROID_ID is a single point of attack.
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			// Construct the LicenseCheckerCallback.
			mLicenseCheckerCallback = new MyLicenseCheckerCallback();

			// Construct the LicenseChecker with a policy.
			mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(),
					deviceId)), BASE64_PUBLIC_KEY);

			doCheck();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFinishing()) {
			// Re-checks only when a dialog exists but is closed; before the first dialog, the
			// check started in onCreate may still be running.
			if (!PreferenceUtil.hasLicense(this) && mChecker != null && mDialog != null && !mDialog.isShowing()) {
				doCheck();
			}
		}
	}

	/**
	 * Shows the title-bar spinner until a result hides it, either through setup() or the dialog;
	 * checkAccess reports back through mLicenseCheckerCallback.
	 */
	private void doCheck() {
		setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Hides the spinner on the main thread after a license is confirmed; does nothing when no
	 * check was started because a license was already stored.
	 */
	protected void setup() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					setProgressBarIndeterminateVisibility(false);
				}
			});
		}
	}

	/**
	 * Builds a fresh dialog on every call and stores it in mDialog. Posting to mHandler moves the
	 * work onto the main thread, since licensing callbacks need not arrive on it.
	 */
	private void displayDialog() {
		mHandler.post(new Runnable() {
			@SuppressLint("InflateParams")
			@Override
			public void run() {
				setProgressBarIndeterminateVisibility(false);

				LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());

				TextView title = (TextView) mInflater.inflate(R.layout.dialog_title, null);
				title.setText(R.string.unlicensed_dialog_title);

				TextView message = (TextView) mInflater.inflate(R.layout.dialog_license, null);
				message.setText(NetworkUtil.isOnline(LicenseFragmentActivity.this) ? R.string.unlicensed_dialog_body
						: R.string.unlicensed_dialog_body_offline);

				// Non-cancelable, so the back key cannot close it and one of the buttons must be
				// chosen.
				AlertDialog.Builder builder = new AlertDialog.Builder(LicenseFragmentActivity.this).setCustomTitle(title).setView(message)
						.setCancelable(false).setPositiveButton(R.string.retry_button, onDialogClickListener)
						.setNegativeButton(R.string.quit_button, onDialogClickListener);

				// The store button appears only when online; retry and quit are always offered.
				if (NetworkUtil.isOnline(LicenseFragmentActivity.this)) {
					builder.setNeutralButton(R.string.buy_button, onDialogClickListener);
				}

				mDialog = builder.create();
				mDialog.show();
			}
		});
	}

	/**
	 * Shared by all dialog buttons; any which value other than retry or buy is handled as quit and
	 * finishes the activity.
	 */
	private DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// retry
				AnalyticsUtil.sendEvent(LicenseFragmentActivity.this, "license", "dialog", "retry");
				doCheck();
				break;
			case DialogInterface.BUTTON_NEUTRAL: // buy
				AnalyticsUtil.sendEvent(LicenseFragmentActivity.this, "license", "dialog", "store");

				// Opens the store listing for this package, that is PLAY_STORE_URL followed by the
				// package name.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + getPackageName()));
				startActivity(marketIntent);
				break;
			case DialogInterface.BUTTON_NEGATIVE:// quit
			default:
				AnalyticsUtil.sendEvent(LicenseFragmentActivity.this, "license", "dialog", "finish");
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChecker != null) {
			// Lets the checker release its connection to the licensing service.
			mChecker.onDestroy();
		}
		// Dismisses a dialog still on screen so it does not outlive the activity's window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Each result is ignored once the activity is finishing, so no preference write or dialog
	 * follows a quit; allow still sends its analytics event first.
	 */
	private class MyLicenseCheckerCallback implements com.google.android.vending.licensing.LicenseCheckerCallback {

		@Override
		public void allow(int policyReason) {
			AnalyticsUtil.sendEvent(LicenseFragmentActivity.this, "license", "check", "License checked");
			if (!isFinishing()) {
				// Persisting the license means later launches skip the check in onCreate.
				PreferenceUtil.register(getApplicationContext(), true);
				setup();
			}
		}

		@Override
		public void dontAllow(int policyReason) {
			if (!isFinishing()) {
				Log.d(TAG, "licence rejected: " + policyReason);
				AnalyticsUtil.sendEvent(LicenseFragmentActivity.this, "license", "rejected", "reason: " + policyReason);
				displayDialog();
			}
		}

		@Override
		public void applicationError(int errorCode) {
			if (!isFinishing()) {
				// errorCode is only formatted into the analytics label; the user sees the same
				// dialog as for a rejection.
				String result = String.format(getString(R.string.application_error), errorCode);
				AnalyticsUtil.sendEvent(LicenseFragmentActivity.this, "license", "error", result);
				displayDialog();
			}
		}
	}
}
