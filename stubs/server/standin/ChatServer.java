/*
 * Stands in for the app's Socket.IO chat relay ({@code DemoApplication.CHAT_SERVER},
 * http://chat.example:3000), which does not exist here. {@link StandIn} starts and stops it with
 * the HTTP servers; group membership comes from StandIn's groups (the REST routes' data).
 *
 * Events the app emits (each payload one JSON object):
 * <ul>
 * <li>{@code addme} {user_id}: ties the socket to the user (one user may have several sockets).</li>
 * <li>{@code sendChat} {user_id, target_id, content, message_date}: to target_id.</li>
 * <li>{@code sendGroup} {user_id, user_name, group_id, group_name, content, type, path,
 * voicelength, message_date}: to every member of group_id but the sender.</li>
 * <li>{@code pushOne} {user_id, group_id, group_name, creator_name, creator, to_users, target_id,
 * type, user_name, target_name}: a group notice (type create, add, ...) to target_id.</li>
 * <li>{@code pushAll} (same keys): a group notice to every member but the sender, including those
 * the change just took out of the group (left, removed, or all of a dissolved group).</li>
 * <li>{@code getOffline} / {@code getEventOffline} {user_id}: sends again what was kept for the
 * user (messages / notices), each with its dataId; {@code removeOffline} {dataId}: forgets one.</li>
 * </ul>
 *
 * Events it sends to the app (one JSON object each, the keys as the sender emitted them; a
 * receiver with no socket tied to it gets it kept, and later through getOffline/getEventOffline
 * with an added "dataId" to acknowledge with removeOffline):
 * <ul>
 * <li>{@code receiveChat}: a sendChat payload.</li>
 * <li>{@code receiveGroup}: a sendGroup payload.</li>
 * <li>{@code receiveEvent}: a pushOne/pushAll payload.</li>
 * </ul>
 */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatServer {

	/** The port of DemoApplication.CHAT_SERVER. */
	static final int PORT = 3000;

	private final StandIn mData;
	private SocketIOServer mServer;
	private final Map<String, Set<SocketIOClient>> mOnline = new HashMap<String, Set<SocketIOClient>>();
	/** What could not be delivered: dataId → {user, event, data}. */
	private final Map<String, Object[]> mKept = new LinkedHashMap<String, Object[]>();
	/** The members each group had when last seen, so those a change takes out are told too. */
	private final Map<String, Set<String>> mSeenMembers = new HashMap<String, Set<String>>();
	private int mLastDataId;

	ChatServer(StandIn data) {
		mData = data;
	}

	synchronized void start() {
		if (mServer != null) {
			return;
		}
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(PORT);
		config.getSocketConfig().setReuseAddress(true);
		mServer = new SocketIOServer(config);
		mServer.addDisconnectListener(client -> {
			synchronized (this) {
				for (Set<SocketIOClient> sockets : mOnline.values()) {
					sockets.remove(client);
				}
			}
		});
		on("addme", (client, d) -> sockets(str(d.get("user_id"))).add(client));
		on("sendChat", (client, d) -> deliver(str(d.get("target_id")), "receiveChat", d));
		on("sendGroup", (client, d) -> {
			for (String member : members(str(d.get("group_id")), false)) {
				if (!member.equals(str(d.get("user_id")))) {
					deliver(member, "receiveGroup", d);
				}
			}
		});
		on("pushOne", (client, d) -> {
			members(str(d.get("group_id")), false);
			deliver(str(d.get("target_id")), "receiveEvent", d);
		});
		on("pushAll", (client, d) -> {
			for (String member : members(str(d.get("group_id")), true)) {
				if (!member.equals(str(d.get("user_id")))) {
					deliver(member, "receiveEvent", d);
				}
			}
		});
		on("getOffline", (client, d) -> resend(client, str(d.get("user_id")), "receiveChat", "receiveGroup"));
		on("getEventOffline", (client, d) -> resend(client, str(d.get("user_id")), "receiveEvent"));
		on("removeOffline", (client, d) -> mKept.remove(str(d.get("dataId"))));
		mServer.start();
	}

	/** Stops (outside the lock: the server's threads may be waiting for it). */
	void stop() {
		SocketIOServer server;
		synchronized (this) {
			server = mServer;
			mServer = null;
			mOnline.clear();
		}
		if (server != null) {
			server.stop();
		}
	}

	synchronized boolean online(String userId) {
		return !sockets(userId).isEmpty();
	}

	private interface Handler {
		void on(SocketIOClient client, Map<String, Object> data);
	}

	@SuppressWarnings("unchecked")
	private void on(String event, Handler handler) {
		mServer.addEventListener(event, Map.class, (client, data, ack) -> {
			synchronized (this) {
				handler.on(client, data);
			}
		});
	}

	private Set<SocketIOClient> sockets(String userId) {
		Set<SocketIOClient> sockets = mOnline.get(userId);
		if (sockets == null) {
			mOnline.put(userId, sockets = new LinkedHashSet<SocketIOClient>());
		}
		return sockets;
	}

	/**
	 * The group's members now; for a notice to all (toAll), with those the group had when last
	 * seen, and the group is then seen anew (a dissolved one forgotten).
	 */
	private Set<String> members(String groupId, boolean toAll) {
		Set<String> now = mData.groupMembers(groupId);
		Set<String> all = new LinkedHashSet<String>();
		if (mSeenMembers.containsKey(groupId)) {
			all.addAll(mSeenMembers.get(groupId));
		}
		if (now != null) {
			all.addAll(now);
		}
		if (toAll && now == null) {
			mSeenMembers.remove(groupId);
		} else if (now != null) {
			mSeenMembers.put(groupId, toAll ? now : all);
		}
		return toAll ? all : now == null ? new HashSet<String>() : now;
	}

	private void deliver(String userId, String event, Map<String, Object> data) {
		if (online(userId)) {
			for (SocketIOClient socket : sockets(userId)) {
				socket.sendEvent(event, data);
			}
		} else {
			String dataId = String.valueOf(++mLastDataId);
			mKept.put(dataId, new Object[] { userId, event, data });
		}
	}

	/** Sends the user's kept data of these events to this socket, each with its dataId. */
	@SuppressWarnings("unchecked")
	private void resend(SocketIOClient client, String userId, String... events) {
		List<String> wanted = Arrays.asList(events);
		for (Iterator<Map.Entry<String, Object[]>> it = mKept.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object[]> e = it.next();
			if (e.getValue()[0].equals(userId) && wanted.contains(e.getValue()[1])) {
				Map<String, Object> data = new LinkedHashMap<String, Object>((Map<String, Object>) e.getValue()[2]);
				data.put("dataId", e.getKey());
				client.sendEvent((String) e.getValue()[1], data);
			}
		}
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}
}
