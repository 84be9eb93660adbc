/*
 * Exercises tab 3 of the home page, with its recent chats, contacts and friends' feed, and the
 * screens it opens. A fresh user is signed in for each test, and other users are made and linked
 * by direct server calls through Users.call. Some tests start the whole app with startOnTabThree
 * and wait for the socket and the home page's unread counts; others build TabContactsActivity
 * alone through tab(). Row helpers skip the list's header views and build each row from the
 * adapter, so clicks reach the listeners the screen itself sets. AddressBook serves a test-set
 * array as the phone's address book, and ChatTest uses it too.
 */
package com.obbero.helpbuild.view.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.chat.RecentlyChatFragment;
import com.obbero.chat.db.DBUtils;
import com.obbero.chat.db.RecentlyContacts;
import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.Phone;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.sortlistview.SideBar;
import com.obbero.helpbuild.view.splash.SplashScreenActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Tab 3 (contacts) and its jobs, as the signed-in user "me", against the server stand-in and its chat relay. */
@RunWith(StandInRunner.class)
public class ContactsTabTest {

	private Bundle me;

	@Before
	public void signIn() throws Exception {
		me = Users.register(Users.phone(), "张三");
		UserInfoBean.userLogout(); // a new process: nothing of an earlier user read
		Users.storeLogin(me);
	}

	@After
	public void hangUp() {
		Phone.hangUpAll();
	}

	// ------------------------------------------------------------ helpers

	private static String id(Bundle u) {
		return u.getString("id");
	}

	private static String token(Bundle u) {
		return u.getString("token");
	}

	private static Bundle user(String name) throws Exception {
		return Users.register(Users.phone(), name);
	}

	/** from asks to be to's friend (the request article detail's add-friend sends); to accepts when accept. */
	private static void ask(Bundle from, Bundle to, boolean accept) throws Exception {
		// The request is sent first, then accepted by its id; get(0) is this request when it is
		// the only one pending, as it is wherever the tests here accept right away.
		Users.call(rm -> rm.setFriend(id(from), token(from), id(to)));
		if (accept) {
			String tid = requestsTo(to).get(0).get("id") + "";
			Users.call(rm -> rm.beVerify(id(to), token(to), tid));
		}
	}

	@SuppressWarnings("unchecked")
	private static List<HashMap<String, Object>> requestsTo(Bundle u) throws Exception {
		// The cast goes through List<?> to read the parcelable list as maps.
		return (List<HashMap<String, Object>>) (List<?>) Users.call(rm -> rm.newFriends(id(u), token(u)))
				.getParcelableArrayList("list");
	}

	private static List<String> friendIds(Bundle u) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Object f : Users.call(rm -> rm.friendList(id(u), token(u))).getParcelableArrayList("list")) {
			// Letter header maps carry no id key, so only friends' ids are collected.
			if (((HashMap<?, ?>) f).containsKey("id")) {
				ids.add(((HashMap<?, ?>) f).get("id") + "");
			}
		}
		return ids;
	}

	private static void post(Bundle u, String content) throws Exception {
		// Every post uses the same place, 杭州 at 30.2, 120.1.
		Users.call(rm -> rm.setNews(id(u), token(u), content, "30.2", "120.1", "杭州", "30", "1", ""));
	}

	/** The app started by a returning user (splash, IM login, socket tied), on tab 3 of the home page. */
	private HomePageActivity home;

	private TabContactsActivity startOnTabThree() throws Exception {
		// Reset so the wait below is met only by a new connection.
		DemoApplication.isConnect = false;
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		home = Host.nextAfter(10000);
		Host.until(() -> DemoApplication.isConnect && StandIn.online(id(me)));
		Host.until(() -> "0".equals(UserInfoBean.friend_no_read_info)); // the home page's unread counts came
		home.findViewById(R.id.tab3_layout).performClick();
		TabContactsActivity tab = (TabContactsActivity) home.getLocalActivityManager().getCurrentActivity();
		// Waits for page 1, the contacts page, since tests read both page 0 and page 1.
		Host.until(() -> page(tab, 1) != null);
		return tab;
	}

	private static TabContactsActivity tab() {
		// The tab alone, without the home page or the app start, for tests that need no socket.
		return Robolectric.buildActivity(TabContactsActivity.class).setup().get();
	}

	/** The page the tab's pager holds at i (FragmentPagerAdapter's tag). */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(FragmentActivity tab, int i) {
		return (T) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
	}

	private static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.lv_content);
	}

	private static int rows(ListView lv) {
		// Header and footer views are counted by the adapter, so they are taken off; e.g. one
		// header, one footer and 5 friends give a count of 7 and 5 rows, and no adapter yet gives
		// 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount()
				- lv.getFooterViewsCount();
	}

	/** Row i as the list's adapter makes it, with its listeners. */
	private static View row(ListView lv, int i) {
		// Offset by the header count so that i = 0 is the first data row.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String texts(ListView lv, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(lv); i++) {
			texts.add(text(row(lv, i), id));
		}
		return texts.toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void recent(String receiveId, String name, String unread) {
		// Writes a private-chat recent row straight into the app's database for the signed-in id,
		// with its unread count as text; the test's broadcasts then make the screens read it.
		RecentlyContacts rc = new RecentlyContacts();
		rc.setUserId(UserInfoBean.id);
		rc.setReceiveId(receiveId);
		rc.setReceiveName(name);
		rc.setMessageChatType("privateChat");
		rc.setMessageDate(System.currentTimeMillis() + "");
		rc.setUnReadNumber(unread);
		DBUtils.getInstance(RuntimeEnvironment.getApplication()).save(rc);
	}

	/** Hands a finished screen's result back to the tab's fragment that asked for it. */
	private static void result(Activity tab, Activity done) {
		shadowOf(tab).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void tabThreeOpensAfterTheImLoginWithItsPagesAndUnreadPointsAndTheSocketStaysTied() throws Exception {
		TabContactsActivity tab = startOnTabThree();
		// A fresh user has nothing unread.
		assertEquals(View.INVISIBLE, visibility(home, R.id.tab3_iv_point));
		assertTrue(page(tab, 0) instanceof RecentlyChatFragment);
		assertTrue(page(tab, 1) instanceof ContactsFragment);
		for (int point : new int[] { R.id.iv_chat_point, R.id.iv_contacts_point, R.id.iv_dongtai_point }) {
			assertEquals(View.INVISIBLE, visibility(tab, point));
		}

		// a message came (stored with its unread count): the list, the chat point and the home page's point
		recent("90001", "李四", "1");
		// The com.im.message broadcast makes the screens read the database again and show the
		// stored row.
		home.sendBroadcast(new Intent("com.im.message"));
		Host.until(() -> rows(list(page(tab, 0))) == 1);
		assertEquals(View.VISIBLE, visibility(home, R.id.tab3_iv_point));
		assertEquals(View.VISIBLE, visibility(tab, R.id.iv_chat_point));
		// read, and another conversation stored
		DBUtils.getInstance(home).clearUnReadNumber("90001");
		recent("90002", "王五", "0");
		home.sendBroadcast(new Intent("update_chat_list"));
		Host.until(() -> rows(list(page(tab, 0))) == 2);
		// Once the first row's count is cleared and the new row has 0, no row is unread, so the
		// chat point hides.
		assertEquals(View.INVISIBLE, visibility(tab, R.id.iv_chat_point));

		// someone asks to be a friend and comments on my post; the home page's next start reads it
		Bundle other = user("王五");
		// The request is left unanswered so that it counts as unread.
		ask(other, me, false);
		post(me, "求购钢材");
		Bundle mine = Users.call(rm -> rm.IRelease(id(me), token(me), "30.2", "120.1", "1"));
		// My only post is the first one listed.
		String newsId = ((HashMap<?, ?>) mine.getParcelableArrayList("list").get(0)).get("id") + "";
		Users.call(rm -> rm.setComment(id(other), token(other), newsId, "有货"));
		// A new HomePageActivity reads the counts again: one friend request, and the tab's
		// contacts and feed points show.
		HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		Host.until(() -> "1".equals(UserInfoBean.friend_no_read_info));
		assertEquals(View.VISIBLE, visibility(again, R.id.tab3_iv_point));
		assertEquals(View.VISIBLE, visibility(tab, R.id.iv_contacts_point));
		assertEquals(View.VISIBLE, visibility(tab, R.id.iv_dongtai_point));
		assertEquals(View.VISIBLE, page(tab, 1).getView().findViewById(R.id.new_friend_point).getVisibility());
		// the feed page seen: its point goes
		click(tab, R.id.tv_dongtai);
		Host.until(() -> page(tab, 2) != null);
		// Showing the feed page hides its point.
		assertEquals(View.INVISIBLE, visibility(tab, R.id.iv_dongtai_point));

		// the chat server goes away and comes back: the socket is tied to the user again (addme on connect)
		StandIn.stop();
		Host.until(() -> !DemoApplication.isConnect);
		StandIn.start();
		// After the restart the app connects again and the relay lists my id online, so the new
		// socket is tied to me.
		Host.until(() -> DemoApplication.isConnect && StandIn.online(id(me)));
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp") // a screen the five friends overfill, for the side bar's jump
	public void contactsByLetterWithSideBarSearchProfileAndDelete() throws Exception {
		Bundle wang = null;
		// Latin and Chinese names mixed: they sort by the name's first letter or its pinyin,
		// giving A, L, W, X, Z.
		for (String name : new String[] { "赵六", "Alice", "王五", "李四", "徐七" }) {
			Bundle f = user(name);
			ask(f, me, true);
			wang = name.equals("王五") ? f : wang;
		}
		String wangId = id(wang);
		// A recent chat with 王五, so his deletion can be seen to remove it.
		recent(wangId, "王五", "0");
		TabContactsActivity tab = tab();
		click(tab, R.id.tv_contacts);
		ContactsFragment contacts = page(tab, 1);
		click(contacts, R.id.seach_bt); // before the list has come: nothing to search
		ListView lv = list(contacts);
		Host.until(() -> rows(lv) == 5);
		assertEquals("[Alice, 李四, 王五, 徐七, 赵六]", texts(lv, R.id.name_tv));
		assertEquals("[A, L, W, X, Z]", texts(lv, R.id.catalog));

		// the side bar jumps to a letter
		SideBar bar = (SideBar) contacts.getView().findViewById(R.id.sidrbar);
		// The side bar divides its height evenly among 27 letters; the touch is in the middle of
		// L's slot, at (11 + 0.5) × height / 27.
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf('L') + 0.5f) * bar.getHeight() / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// L's first row is position 1, right after Alice.
		Host.until(() -> lv.getFirstVisiblePosition() == 1);

		// search by pinyin or by name; an empty box brings the whole list back
		EditText box = (EditText) contacts.getView().findViewById(R.id.content_et);
		// "lis" finds 李四 by pinyin, and "王" finds 王五 by the name itself.
		box.setText("lis");
		click(contacts, R.id.seach_bt);
		assertEquals("[李四]", texts(lv, R.id.name_tv));
		box.setText("王");
		click(contacts, R.id.seach_bt);
		assertEquals("[王五]", texts(lv, R.id.name_tv));
		box.setText("");
		// Emptying the box brings the whole list back without pressing search.
		Host.until(() -> rows(lv) == 5);

		// a friend's profile
		row(lv, 2).findViewById(R.id.rl_one).performClick();
		Intent profile = started();
		assertEquals(OtherInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(wangId, profile.getStringExtra("fid"));
		assertEquals("true", profile.getStringExtra("isFriend"));

		// delete: a long press shows the button; the friend goes from the list, recent chats and both sides
		assertEquals(1, rows(list(page(tab, 0))));
		// A long press reveals the delete text; the row is built again so the change can be read.
		row(lv, 2).findViewById(R.id.rl_one).performLongClick();
		View delete = row(lv, 2).findViewById(R.id.delete_tv);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		Host.until(() -> rows(lv) == 4);
		assertEquals("删除成功", toast());
		assertEquals("[Alice, 李四, 徐七, 赵六]", texts(lv, R.id.name_tv));
		assertEquals(0, rows(list(page(tab, 0))));
		// The friendship is gone on his side as well as mine.
		assertTrue(friendIds(wang).isEmpty());
	}

	@Test
	public void newFriendsAcceptBothSidesAndOpenTheProfileOrDelete() throws Exception {
		Bundle wang = user("王五");
		Bundle li = user("李四");
		ask(wang, me, false);
		ask(li, me, false);
		TabContactsActivity tab = tab();
		click(tab, R.id.tv_contacts);
		ContactsFragment contacts = page(tab, 1);
		// Opening new friends clears the unread count and hides the point at once, before the list
		// loads.
		click(contacts, R.id.rl_two);
		assertEquals("0", UserInfoBean.friend_no_read_info);
		assertEquals(View.INVISIBLE, contacts.getView().findViewById(R.id.new_friend_point).getVisibility());
		NewFriendActivity requests = Host.next();
		ListView lv = (ListView) requests.findViewById(R.id.lv_content);
		Host.until(() -> rows(lv) == 2);
		// 李四, whose request came second, is listed first.
		assertEquals("[李四, 王五]", texts(lv, R.id.name_tv));

		// Accepting 王五 removes his row at once, toasts 已添加, and then opens his profile.
		row(lv, 1).findViewById(R.id.do_tv).performClick();
		assertEquals("[李四]", texts(lv, R.id.name_tv));
		// The profile opens only after a delay, waited for with a limit of 5000.
		Activity profile = Host.nextAfter(5000);
		assertTrue(ShadowToast.showedToast("已添加"));
		assertTrue(profile instanceof OtherInfoActivity);
		assertEquals(id(wang), profile.getIntent().getStringExtra("fid"));
		assertTrue(friendIds(me).contains(id(wang)));
		assertTrue(friendIds(wang).contains(id(me)));

		View request = row(lv, 0);
		request.findViewById(R.id.rl_one).performLongClick();
		// A long press hides the request's accept button and shows delete.
		assertEquals(View.GONE, request.findViewById(R.id.do_tv).getVisibility());
		request.findViewById(R.id.delete_tv).performClick();
		// The row goes at once; the request is deleted on the server after it, hence the wait
		// below.
		assertEquals(0, rows(lv));
		Host.until(() -> requestsTo(me).isEmpty());
		// A deleted request makes no friendship.
		assertTrue(friendIds(li).isEmpty());

		// back: the contacts list is read again
		click(requests, R.id.back_btn);
		// The back button finishes with a result; handed to the tab, it makes the contacts page
		// read its list again, now with 王五.
		result(tab, requests);
		Host.until(() -> rows(list(contacts)) == 1);
		assertEquals("[王五]", texts(list(contacts), R.id.name_tv));
	}

	/** The phone's address book (the host's part): the contacts provider's phone numbers. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Set by each test before the provider is created; each entry is {display name, phone
		 * number}.
		 */
		static String[][] people;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Selection and order are not used: each person becomes one row of its 1-based index,
			// name and number, in the projection's columns in order.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < people.length; i++) {
				c.addRow(new Object[] { i + 1, people[i][0], people[i][1] });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Nothing to set up; true reports the provider loaded.
			return true;
		}

		/**
		 * Nothing is written here: the type is null, and inserts, deletes and updates change
		 * nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addressBookMatchedByTheServerInvitesAddsOrChats() throws Exception {
		Bundle wang = user("王五");
		Bundle li = user("李四");
		ask(wang, me, true);
		// Four kinds of entry: a number with spaces that no user has, a five-digit number, a user
		// who is not my friend, and a friend.
		AddressBook.people = new String[][] { { "Dora", "139 0000 1111" }, { "旧号码", "12345" },
				{ "小李", li.getString("phone") }, { "老王", wang.getString("phone") } };
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// Registered under the contacts authority so the screen's queries reach this provider.
		Robolectric.buildContentProvider(AddressBook.class).create(info);
		TabContactsActivity tab = tab();
		click(tab, R.id.tv_contacts);
		click(page(tab, 1), R.id.rl_three);
		PhoneContactsActivity book = Host.next();
		ListView lv = (ListView) book.findViewById(R.id.lv_content);
		Host.until(() -> rows(lv) == 4);
		// Matched entries show the user's name from the server, not the book's: 小李 shows as 李四, 老王
		// as 王五.
		assertEquals("[Dora, 旧号码, 李四, 王五]", texts(lv, R.id.tv_name));
		// The action follows the match: 邀请 for unknown numbers, 添加 for a user not yet a friend, 聊天
		// for a friend.
		assertEquals("[邀请, 邀请, 添加, 聊天]", texts(lv, R.id.tv_do));

		row(lv, 0).findViewById(R.id.tv_do).performClick();
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The spaces are taken out for the smsto address: 139 0000 1111 becomes 13900001111.
		assertEquals("smsto:13900001111", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("帮筑"));
		row(lv, 1).findViewById(R.id.tv_do).performClick();
		// The five-digit number is refused with a toast, and no SMS screen opens.
		assertEquals("好友添加失败!", toast());
		assertNull(started());

		TextView add = (TextView) row(lv, 2).findViewById(R.id.tv_do);
		add.performClick();
		assertEquals("已发送请求", toast());
		// After the request is sent, the button reads 已发送.
		assertEquals("已发送", add.getText().toString());

		row(lv, 3).findViewById(R.id.tv_do).performClick();
		ChatActivity chat = Host.next();
		assertEquals(1, chat.getIntent().getIntExtra("chatType", 0));
		// The private chat is opened with his phone number under userId.
		assertEquals(wang.getString("phone"), chat.getIntent().getStringExtra("userId"));
		assertEquals("王五", text(chat.getWindow().getDecorView(), R.id.name));
	}

	@Test
	public void friendsFeedPagesAndOpensInTheArticleDetail() throws Exception {
		Bundle wang = user("王五");
		ask(wang, me, true);
		// Eleven posts, one more than a page of ten, so the last one needs the footer's load-more;
		// the stranger's post must never appear.
		for (int i = 1; i <= 11; i++) {
			post(wang, "钢材" + i);
		}
		post(user("路人"), "不是好友发的");
		TabContactsActivity tab = tab();
		click(tab, R.id.tv_dongtai); // created only now, after the pager made it the visible page
		Host.until(() -> page(tab, 2) != null);
		ListView lv = list(page(tab, 2));
		Host.until(() -> rows(lv) == 10);
		// Newest first: 钢材11 is at the top.
		assertEquals("钢材11", text(row(lv, 0), R.id.title_tv));
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv); // XListView's footer
		more.performClick();
		Host.until(() -> rows(lv) == 11);
		assertEquals("钢材1", text(row(lv, 10), R.id.title_tv));
		more.performClick();
		// A third load finds nothing, toasts 没有更多数据 and leaves 11 rows.
		Host.until(() -> "没有更多数据".equals(toast()));
		assertEquals(11, rows(lv));
		StandIn.stop(); // the server gone: the load fails and the footer stops loading
		try {
			more.performClick();
			// Waits until the loading dialog closes, so the failed load has ended before the
			// server is back.
			Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StandIn.start();
		}
		assertEquals(View.INVISIBLE, more.findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		row(lv, 0).findViewById(R.id.rl_one).performClick();
		// Opening a feed item sets DemoApplication.ishaoyoua to "is" before the detail opens.
		assertEquals("is", DemoApplication.ishaoyoua);
		ArticleDetailActivity detail = Host.next();
		// The extra named news_id carries the poster's user id here.
		assertEquals(id(wang), detail.getIntent().getStringExtra("news_id"));
		TextView content = (TextView) detail.findViewById(R.id.content_tv);
		Host.until(() -> "钢材11".equals(content.getText().toString()));

		// no longer friends: the feed read again when its page is shown again is empty
		Users.call(rm -> rm.unSetFriend(id(wang), token(wang), id(me)));
		click(tab, R.id.tv_contacts);
		click(tab, R.id.tv_dongtai);
		// After he unfriends me, going to contacts and back reads the feed again, and it is now
		// empty.
		Host.until(() -> rows(lv) == 0);
		// Only the header and footer views remain in the adapter.
		assertEquals(lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getCount());
	}

	@Test
	public void recentChatsNewestFirstOpenInTheChatScreenAndDelete() throws Exception {
		Bundle wang = user("王五");
		ask(wang, me, true);
		// A group of me and 王五, made by a direct server call.
		String group = Users.call(rm -> rm.createGroup(id(me), token(me), "群聊", id(me) + "," + id(wang)))
				.getString("group_id");
		Phone wangs = new Phone(id(wang));
		TabContactsActivity tab = startOnTabThree();

		// a chat with a friend (opened as his profile does), then one in the group: each reaches 王五
		Intent intent = new Intent(tab, ChatActivity.class).putExtra("chatType", 1).putExtra("targetId", id(wang))
				.putExtra("tagetName", "王五");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		click(chat, R.id.btn_send);
		JSONObject got = wangs.next("receiveChat");
		assertEquals(id(me), got.getString("user_id"));
		assertEquals("你好", got.getString("content"));
		intent = new Intent(tab, ChatActivity.class).putExtra("chatType", 2).putExtra("groupId", group)
				.putExtra("tagetName", "群聊");
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
		click(chat, R.id.btn_send);
		assertEquals("大家好", wangs.next("receiveGroup").getString("content"));

		ListView lv = list(page(tab, 0));
		Host.until(() -> rows(lv) == 2);
		// Newest first: the group chat, sent later, comes before the private one.
		assertEquals("[群聊, 王五]", texts(lv, R.id.tv_name));
		assertEquals("[大家好, 你好]", texts(lv, R.id.tv_content));
		row(lv, 0).findViewById(R.id.ll_two).performClick();
		ChatActivity opened = Host.next();
		assertEquals(2, opened.getIntent().getIntExtra("chatType", 0));
		// Each chat opened from its row shows the one message sent in it.
		assertEquals(1, ((ListView) opened.findViewById(R.id.list)).getCount());
		row(lv, 1).findViewById(R.id.ll_two).performClick();
		opened = Host.next();
		assertEquals(1, opened.getIntent().getIntExtra("chatType", 0));
		assertEquals(id(wang), opened.getIntent().getStringExtra("targetId"));
		assertEquals(1, ((ListView) opened.findViewById(R.id.list)).getCount());

		DBUtils db = DBUtils.getInstance(tab);
		row(lv, 1).findViewById(R.id.tv_delete).performClick();
		assertEquals("[群聊]", texts(lv, R.id.tv_name));
		// Deleting a recent row also deletes that conversation's stored messages: private ones by
		// both ids, group ones by the group id.
		assertTrue(db.queryPrivateChatRecord(id(me), id(wang), 0, 20).isEmpty());
		row(lv, 0).findViewById(R.id.tv_delete).performClick();
		assertEquals(0, rows(lv));
		assertTrue(db.queryGroupChatRecord(group, 0, 20).isEmpty());
	}

	@Test
	public void feedbackRefusesEmptyAndOfflineKeepsHistoryPerUserAndTheReplyFollows() throws Exception {
		// Row rl_two of the recent chats page starts the feedback screen, whose started intent is
		// replayed here to build it.
		click(page(tab(), 0), R.id.rl_two);
		Intent open = started();
		ActivityController<HelpBuildActivity> screen = Robolectric.buildActivity(HelpBuildActivity.class, open).setup();
		HelpBuildActivity help = screen.get();
		ListView lv = (ListView) help.findViewById(R.id.listview);
		assertEquals(1, lv.getCount()); // the greeting
		EditText box = (EditText) help.findViewById(R.id.et_sendmessage);
		click(help, R.id.tv_send);
		assertEquals("内容不能为空", toast());
		box.setText("希望能按城市筛选");
		ConnectivityManager cm = (ConnectivityManager) help.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the send is refused with a toast; the network saved above is put
		// back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(help, R.id.tv_send);
		assertEquals("没有网络！！", toast());
		shadowOf(cm).setActiveNetworkInfo(network);
		click(help, R.id.tv_send);
		Host.until(() -> lv.getCount() == 2);
		assertEquals("", box.getText().toString());
		// My message shows first with the box emptied, then the reply arrives as the third row.
		Host.until(() -> lv.getCount() == 3);
		assertEquals("希望能按城市筛选", text(row(lv, 1), R.id.tv_chat_content));
		assertEquals("谢谢你的反馈", text(row(lv, 2), R.id.tv_chat_content));
		// The screen is closed down fully, so the next build reads its history again.
		screen.pause().stop().destroy();

		// another user on this phone has his own history
		UserInfoBean.userLogout();
		Users.storeLogin(user("李四"));
		screen = Robolectric.buildActivity(HelpBuildActivity.class, open).setup();
		// Another user's history holds only the greeting, so history is kept per user.
		assertEquals(1, ((ListView) screen.get().findViewById(R.id.listview)).getCount());
		screen.pause().stop().destroy();
		// mine is back, also when the process starts again at this screen (nothing read yet)
		Users.storeLogin(me);
		UserInfoBean.id = null;
		screen = Robolectric.buildActivity(HelpBuildActivity.class, open).setup();
		// 3 rows: the greeting, my message and the reply.
		assertEquals(3, ((ListView) screen.get().findViewById(R.id.listview)).getCount());
	}
}
