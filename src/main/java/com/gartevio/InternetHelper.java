/*
 * Checks off the main thread whether the internet answers. doInBackground returns false at once
 * when the system reports no connected active network; otherwise it requests the address in the
 * pingAddress string and counts a 2xx status as reachable. onPostExecute passes the result to the
 * listener given to the constructor.
 */
package com.gartevio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks in the background whether the internet answers.
 */
public class InternetHelper {

	/**
	 * Bounds both connecting and reading, so a silent server fails the check instead of blocking
	 * the task.
	 */
	public static final int TIMEOUT_MS = 3000;

	/**
	 * Answers true when the device is connected and a plain request to R.string.pingAddress gets
	 * an HTTP answer; false on any failure.
	 */
	public static class PingGoogleTask extends AsyncTask<Context, Void, Boolean> {

		public interface OnTaskCompleted {
			void onTaskCompleted(Boolean hasInternet);
		}

		private OnTaskCompleted mListener;

		public PingGoogleTask(OnTaskCompleted listener) {
			mListener = listener;
		}

		@Override
		protected Boolean doInBackground(Context... contexts) {
			Context context = contexts[0];
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (network == null || !network.isConnected()) {
				return false;
			}
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.pingAddress))
						.openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				try {
					// Integer division keeps only the status class: 204 / 100 = 2 counts as
					// reachable, while 301 gives 3 and 404 gives 4, both false.
					return connection.getResponseCode() / 100 == 2;
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean hasInternet) {
			mListener.onTaskCompleted(hasInternet);
		}
	}
}
