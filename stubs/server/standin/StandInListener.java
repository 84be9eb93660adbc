/*
 * Starts the server stand-in ({@link StandIn}) for a test run: surefire adds this listener (its
 * "listener" property), so the servers run in the test JVM outside Robolectric's sandbox.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		StandIn.start();
	}
}
