package com.obbero.helpbuild.datadroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;
import android.os.Looper;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** The request chain: manager → PoCService → worker → NetworkConnection → stand-in → factory → listener. */
@RunWith(StandInRunner.class)
public class RequestsTest {

	private final Map<Integer, Object[]> replies = new HashMap<Integer, Object[]>();
	private final PoCRequestManager.OnRequestFinishedListener listener = (id, code, payload) -> {
		// Every reply must come on the main looper; a reply delivered on any other thread fails
		// the assertion inside the listener.
		assertEquals(Looper.getMainLooper(), Looper.myLooper());
		replies.put(id, new Object[] { code, payload });
	};
	private PoCRequestManager rm;

	@Before
	public void setUp() {
		rm = PoCRequestManager.from(RuntimeEnvironment.getApplication());
		rm.addOnRequestFinishedListener(listener);
		// Added twice; replies is keyed by id, so a second delivery of the same reply would only
		// overwrite its entry.
		rm.addOnRequestFinishedListener(listener);
	}

	@After
	public void tearDown() {
		rm.removeOnRequestFinishedListener(listener);
	}

	private Object[] reply(int id) throws Exception {
		// An id of zero is refused before any waiting starts.
		assertNotEquals(0, id);
		Host.until(() -> replies.containsKey(id));
		return replies.get(id);
	}

	@Test
	public void noServerIsAConnectionFailureAndAPageThatIsNotJsonADataFailure() throws Exception {
		StandIn.stop();
		HttpServer portal = null;
		try {
			Object[] r = reply(rm.getStatement());
			assertEquals(-1, r[0]);
			assertEquals(1, ((Bundle) r[1]).getInt("com.foxykeep.datadroid.extras.error"));

			portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			// Answers every path with status 200 and an HTML body, so the reply arrives but cannot
			// be read as JSON.
			portal.createContext("/", ex -> {
				byte[] html = "<html><body>请先登录网络</body></html>".getBytes("UTF-8");
				ex.sendResponseHeaders(200, html.length);
				ex.getResponseBody().write(html);
				ex.close();
			});
			portal.start();
			r = reply(rm.getStatement());
			assertEquals(-1, r[0]);
			assertEquals(2, ((Bundle) r[1]).getInt("com.foxykeep.datadroid.extras.error"));
		} finally {
			if (portal != null) {
				portal.stop(0);
			}
			// Restarted in finally so the server is up for later tests even when an assertion
			// fails.
			StandIn.start();
		}
	}
}
