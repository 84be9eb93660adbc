package com.obbero.helpbuild;

import static org.junit.Assert.assertEquals;

import com.obbero.helpbuild.chatuidemo.DemoApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

import standin.StandIn;

/** Another user's phone: a plain socket on the stand-in's chat relay tied to the user, keeping what the relay sends it. */
public class Phone {

	private static final List<Phone> phones = new ArrayList<Phone>();

	public final Socket socket;
	public final BlockingQueue<Object[]> got = new LinkedBlockingQueue<Object[]>();

	public Phone(String userId) throws Exception {
		socket = IO.socket(DemoApplication.CHAT_SERVER);
		for (String event : new String[] { "receiveChat", "receiveGroup", "receiveEvent" }) {
			// Each entry is {event name, first argument}, kept in arrival order.
			socket.on(event, args -> got.add(new Object[] { event, args[0] }));
		}
		// Sent on every connect, including reconnects, so the relay ties this socket to userId.
		socket.on(Socket.EVENT_CONNECT, args -> socket.emit("addme", json("user_id", userId)));
		socket.connect();
		phones.add(this);
		// Returns only once StandIn reports the user online. Fails after 20 s.
		Host.until(() -> StandIn.online(userId));
	}

	/** The next thing the relay sent, while the app goes on. */
	public JSONObject next(String event) throws Exception {
		// Takes the oldest entry and consumes it. An entry with a different event name fails the
		// test.
		Host.until(() -> !got.isEmpty());
		Object[] got = this.got.poll();
		assertEquals(event, got[0]);
		return (JSONObject) got[1];
	}

	public void emit(String event, String... keyValues) {
		socket.emit(event, json(keyValues));
	}

	/** Closes the phones a test opened. */
	public static void hangUpAll() {
		for (Phone p : phones) {
			p.socket.close();
		}
		phones.clear();
	}

	private static JSONObject json(String... keyValues) {
		JSONObject o = new JSONObject();
		try {
			// Arguments come in key, value pairs. An odd count runs past the end and fails as an
			// AssertionError.
			for (int i = 0; i < keyValues.length; i += 2) {
				o.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return o;
	}
}
