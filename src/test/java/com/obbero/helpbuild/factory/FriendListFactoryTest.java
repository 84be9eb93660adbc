/*
 * Checks FriendListFactory.parseResult on two JSON replies. state, message and friend_no_read_info
 * are copied into the Bundle as they are. A "list" object keyed by letters is flattened into one
 * list of maps: each letter with friends becomes an upper-cased header map under "lettor",
 * followed by one map per friend.
 */
package com.obbero.helpbuild.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendListFactoryTest {

	@Test
	public void lettersBecomeHeadersFollowedByTheirFriendsAndAnEmptyListStaysEmpty() throws Exception {
		Bundle b = FriendListFactory.parseResult("{\"state\":1,\"message\":\"ok\",\"friend_no_read_info\":\"2\","
				+ "\"list\":{\"w\":[{\"id\":\"7\",\"name\":\"王五\",\"logo\":\"\"},{\"id\":\"8\",\"name\":\"吴六\"}],"
				+ "\"x\":[]}}");
		assertEquals(1, b.getInt("state"));
		assertEquals("ok", b.getString("message"));
		assertEquals("2", b.getString("friend_no_read_info"));
		ArrayList<Map<String, String>> list = (ArrayList) b.getParcelableArrayList("list");
		// Worked count: w gives one header and two friends, and x with an empty array adds
		// nothing, so there are 3 rows.
		assertEquals(3, list.size());
		assertEquals("W", list.get(0).get("lettor"));
		assertEquals("7", list.get(1).get("id"));
		assertEquals("王五", list.get(1).get("name"));
		assertFalse(list.get(2).containsKey("lettor"));
		// The second friend's JSON has no logo field, and its map gets no logo key either.
		assertFalse(list.get(2).containsKey("logo"));

		// When list is an empty array instead of an object, the result list is empty; a reply
		// without message leaves no message key.
		Bundle empty = FriendListFactory.parseResult("{\"state\":1,\"list\":[]}");
		assertTrue(empty.getParcelableArrayList("list").isEmpty());
		assertFalse(empty.containsKey("message"));
	}
}
