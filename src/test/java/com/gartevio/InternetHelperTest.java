/*
 * Checks InternetHelper.PingGoogleTask against a local HTTP server that replies 204 with no body.
 * The server's address reaches the task through a context whose resources override
 * R.string.pingAddress. The task must answer true only while Robolectric's connectivity shadow
 * reports a connected network and the server is still listening. Each check runs the task and
 * waits for its background work. It then drains the main looper so the completion callback has run
 * before the answer is read.
 */
package com.gartevio;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternetHelperTest {

	/** The app's context, with the address the check asks pointed at this machine. */
	private static Context askingAt(final String address) {
		final Context app = RuntimeEnvironment.getApplication();
		// Built from the app's own assets, display metrics and configuration, so every string
		// except R.string.pingAddress resolves as usual.
		final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.pingAddress ? address : super.getString(id);
			}
		};
		// Only getResources is overridden; everything else the task asks of the context goes to
		// the real application.
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	private static Boolean check(Context context) throws Exception {
		// A one-element array lets the anonymous callback hand its answer out; if the callback
		// never runs it stays null, and unboxing it in assertTrue or assertFalse throws a
		// NullPointerException.
		final Boolean[] answer = new Boolean[1];
		InternetHelper.PingGoogleTask task = new InternetHelper.PingGoogleTask(
				new InternetHelper.PingGoogleTask.OnTaskCompleted() {
					@Override
					public void onTaskCompleted(Boolean hasInternet) {
						answer[0] = hasInternet;
					}
				});
		task.execute(context);
		// Blocks until the background work ends or throws TimeoutException after 10 seconds; the
		// callback is read only after idling the main looper, where the task's posted results run.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		return answer[0];
	}

	@Test
	public void answersTrueOnlyWhenConnectedAndTheAddressAnswers() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when building the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends the 204 with no response body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/generate_204";
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			assertTrue(check(askingAt(address)));

			// With no active network the answer is false even though the server still answers.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			assertFalse(check(askingAt(address)));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			server.stop(0);
		}
		// Connected again but with nothing listening, the answer must be false, which shows both
		// conditions are needed.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(check(askingAt(address)));
	}
}
