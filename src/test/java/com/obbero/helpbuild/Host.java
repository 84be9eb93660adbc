package com.obbero.helpbuild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part that a phone does and Robolectric only records: it runs the services and
 * activities the app starts, and lets the main looper's time go on. Tests and the start command
 * share it; it does nothing of the app's.
 */
public class Host {

	/** The activities Host started in this test's application, to destroy once they finish. */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	/**
	 * The application that `started` belongs to. Each test gets a new Application, so a mismatch
	 * means the list holds an earlier test's activities.
	 */
	private static Application startedIn;

	/** Runs every recorded service start, as the system would. */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		int startId = 0;
		// getNextStartedService removes the intent it returns, so each start runs once. Services
		// started while this loop runs are picked up by the same loop.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent()
					.getClassName());
			// Each start gets a new service instance and a start id of 1, 2, … counted within this
			// call.
			Robolectric.buildService(cls, intent).create().startCommand(0, ++startId);
		}
	}

	/** Runs the recorded service starts and lets the main looper run (100 ms a step) until done says yes. */
	private static boolean waitFor(Callable<Boolean> done, long millis) throws Exception {
		// The deadline is wall-clock time. Each round advances the looper by 100 ms and also
		// sleeps 20 ms in real time, so background threads can finish.
		long end = System.currentTimeMillis() + millis;
		do {
			// Finished activities are destroyed before the next round, so their onDestroy runs
			// before anything that follows.
			destroyFinished();
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** As waitFor, failing after 20 s. */
	public static void until(Callable<Boolean> done) throws Exception {
		if (!waitFor(done, 20000)) {
			throw new AssertionError("timed out waiting for the app");
		}
	}

	/** Starts the next recorded activity with its intent, or returns null if none was started. */
	public static <T extends Activity> T next() throws Exception {
		return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Waits up to millis for the app to start an activity, then starts it; null if it started none. */
	public static <T extends Activity> T nextAfter(long millis) throws Exception {
		final Intent[] intent = new Intent[1];
		// The array carries the intent out of the lambda. On timeout it stays null, and null is
		// returned without failing.
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				millis);
		return start(intent[0]);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		if (intent == null) {
			return null;
		}
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		// The first start in a new test's application drops the earlier test's controllers.
		if (startedIn != RuntimeEnvironment.getApplication()) {
			started.clear();
			startedIn = RuntimeEnvironment.getApplication();
		}
		started.add(controller);
		return controller.get();
	}

	/** A finished activity is destroyed, as the system does soon after finish(). */
	private static void destroyFinished() {
		if (startedIn != RuntimeEnvironment.getApplication()) {
			return;
		}
		// Iterates over a copy, because entries are removed during the loop.
		for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(started)) {
			if (controller.get().isFinishing()) {
				started.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}
}
