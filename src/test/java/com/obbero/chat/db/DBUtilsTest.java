/*
 * Checks DBUtils against a LitePal database under Robolectric. Each test seeds rows for two users,
 * 1 and 9, and asserts that queries, updates and deletes touch only the rows of the user whose id
 * is stored as logged in. signIn switches that user between steps, so one test checks both sides.
 */
package com.obbero.chat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

	private Context context;
	private DBUtils db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// what the app's Application does at its start
		LitePalApplication.initialize(context);
		// DBUtils is built only after LitePal is initialized, and user 1 is the default for every
		// test.
		db = new DBUtils(context);
		signIn("1");
	}

	/** The stored login, as LoginActivity leaves it; getUserInfo reads it once the statics are cleared. */
	private void signIn(String id) {
		context.getSharedPreferences(UserInfoBean.typeone_sp, Context.MODE_PRIVATE).edit()
				.putString("id", id).commit();
		UserInfoBean.userLogout();
	}

	private void recent(String userId, String receiveId, String unread) {
		RecentlyContacts rc = new RecentlyContacts();
		rc.setUserId(userId);
		rc.setReceiveId(receiveId);
		rc.setUnReadNumber(unread);
		// Recent-contact saves are asserted, while the message helpers below ignore the save
		// result.
		assertTrue(db.save(rc));
	}

	private void privateMsg(String userId, String from, String to, String date) {
		PrivateChatMessagesEntity m = new PrivateChatMessagesEntity();
		m.setUserId(userId);
		m.setSendedId(from);
		m.setReceiveId(to);
		m.setMessageDate(date);
		db.save(m);
	}

	private void groupMsg(String userId, String groupId) {
		GroupChatMessages m = new GroupChatMessages();
		m.setUserId(userId);
		m.setGroupId(groupId);
		m.setSendedId("2");
		db.save(m);
	}

	private HashSet<String> receiveIds() {
		HashSet<String> ids = new HashSet<String>();
		for (RecentlyContacts rc : db.queryRecentlyRecord()) {
			ids.add(rc.getReceiveId());
		}
		return ids;
	}

	@Test
	public void recentContactsAreTheSignedInUsersOnly() {
		recent("1", "2", "0");
		recent("1", "3", "0");
		recent("9", "4", "0");
		assertEquals(new HashSet<String>(Arrays.asList("2", "3")), receiveIds());
		signIn("9");
		assertEquals(new HashSet<String>(Arrays.asList("4")), receiveIds());
	}

	@Test
	public void unreadNumbersAddUpAndClear() {
		recent("1", "2", "0");
		recent("9", "2", "5");
		for (int i = 0; i < 3; i++) {
			ContentValues cv = new ContentValues();
			// Read, add one, write back: starting from 0, three rounds leave 3 on user 1's row,
			// while user 9's row for the same contact keeps its 5.
			cv.put("unReadNumber", String.valueOf(db.queryRecentlyUnRead("2") + 1));
			db.updateRecentlyContacts(cv, "2");
		}
		assertEquals(3, db.queryRecentlyUnRead("2"));
		// Only user 1's row for contact 2 is cleared, so exactly one row changes.
		assertEquals(1, db.clearUnReadNumber("2"));
		assertEquals(0, db.queryRecentlyUnRead("2"));
		signIn("9");
		assertEquals(5, db.queryRecentlyUnRead("2"));
	}

	@Test
	public void privateChatRecordsPageNewestFirstWithStartAndSize() {
		for (int i = 1; i <= 5; i++) {
			// Days 1 to 5 alternate direction, odd days from 2 to 1 and even days from 1 to 2, all
			// in one conversation.
			privateMsg("1", i % 2 == 0 ? "1" : "2", i % 2 == 0 ? "2" : "1", "2014-05-0" + i);
		}
		privateMsg("1", "1", "3", "2014-05-09");
		privateMsg("9", "1", "2", "2014-05-08");
		// Newest first: start 0 size 2 gives days 5 and 4, and swapped ids still find the same
		// conversation. Start 4 returns only the one row left, and neither the message to 3 nor
		// user 9's message ever appears.
		assertEquals("2014-05-05 2014-05-04", dates(db.queryPrivateChatRecord("1", "2", 0, 2)));
		assertEquals("2014-05-03 2014-05-02", dates(db.queryPrivateChatRecord("2", "1", 2, 2)));
		assertEquals("2014-05-01", dates(db.queryPrivateChatRecord("1", "2", 4, 2)));
	}

	private String dates(List<PrivateChatMessagesEntity> list) {
		StringBuilder sb = new StringBuilder();
		for (PrivateChatMessagesEntity m : list) {
			sb.append(sb.length() == 0 ? "" : " ").append(m.getMessageDate());
		}
		return sb.toString();
	}

	@Test
	public void deletingAGroupsChatRemovesOnlyThatGroupsMessages() {
		groupMsg("1", "g1");
		groupMsg("1", "g1");
		groupMsg("1", "g2");
		groupMsg("9", "g1");
		// Deletes user 1's two g1 rows; g2 and user 9's g1 row remain.
		assertEquals(2, db.deleteGroupChat("g1"));
		assertTrue(db.queryGroupChatRecord("g1", 0, 10).isEmpty());
		assertEquals(1, db.queryGroupChatRecord("g2", 0, 10).size());
		signIn("9");
		assertEquals(1, db.queryGroupChatRecord("g1", 0, 10).size());
	}
}
