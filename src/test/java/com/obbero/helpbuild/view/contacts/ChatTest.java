/*
 * Runs whole chat jobs through the app's screens under Robolectric. The signed-in user is
 * registered afresh before each test, and other users are played by Phone objects that emit and
 * read events on the chat relay that StandIn runs. startOnTabThree goes splash, home page, tab 3
 * and returns only when the app's socket is connected and the relay lists the user online. Row
 * helpers have the adapter build each row, and result() hands a finished screen's result back
 * through its shadow. hangUp closes every Phone and the app's own socket so that no event of one
 * test reaches the next.
 */
package com.obbero.helpbuild.view.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.chat.RecentlyChatFragment;
import com.obbero.chat.db.DBUtils;
import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.Phone;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.mine.SettingActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.splash.SplashScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** Chat between "me" (the app) and other users (plain sockets on the stand-in's chat relay), through the screens. */
@RunWith(StandInRunner.class)
public class ChatTest {

	private Bundle me;

	@Before
	public void signIn() throws Exception {
		// Cleared here and again in startOnTabThree, so only this test's own connection can meet
		// the wait for it.
		DemoApplication.isConnect = false;
		me = Users.register(Users.phone(), "张三");
		// Logging out first drops whatever an earlier test left in UserInfoBean before this user's
		// login is stored.
		UserInfoBean.userLogout();
		Users.storeLogin(me);
	}

	@After
	public void hangUp() {
		Phone.hangUpAll();
		// this test's app socket goes too, so that no later test's events reach it
		((Socket) ReflectionHelpers.getField(DemoApplication.client, "socket")).close();
	}

	// ------------------------------------------------------------ helpers

	private static String id(Bundle u) {
		return u.getString("id");
	}

	/** A new user, my friend. */
	private Bundle friend(String name) throws Exception {
		Bundle u = Users.register(Users.phone(), name);
		Users.call(rm -> rm.setFriend(id(u), u.getString("token"), id(me)));
		// The id is joined with "" so that a number or a string in the map both become text.
		String tid = ((HashMap<?, ?>) Users.call(rm -> rm.newFriends(id(me), me.getString("token")))
				.getParcelableArrayList("list").get(0)).get("id") + "";
		Users.call(rm -> rm.beVerify(id(me), me.getString("token"), tid));
		return u;
	}

	private HomePageActivity home;

	/** The app started by a returning user (splash, socket tied), on tab 3 of the home page. */
	private TabContactsActivity startOnTabThree() throws Exception {
		DemoApplication.isConnect = false; // again: earlier tests' sockets, reconnecting, set it too
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// The home page is the next activity the splash starts, waited for with a limit of 10000.
		home = Host.nextAfter(10000);
		// Waits for both the app's flag and the relay's record of my id, so events sent to me
		// later find the app tied to this user.
		Host.until(() -> DemoApplication.isConnect && StandIn.online(id(me)));
		home.findViewById(R.id.tab3_layout).performClick();
		// The tabs are child activities of the home page's LocalActivityManager; after the click
		// the current one is the contacts tab.
		TabContactsActivity tab = (TabContactsActivity) home.getLocalActivityManager().getCurrentActivity();
		// The pager's first page may not exist yet right after the click, so the method returns
		// only once its fragment can be found.
		Host.until(() -> page(tab, 0) != null);
		return tab;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(TabContactsActivity tab, int i) {
		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so this
		// finds the page at i, or null while it has not been made.
		return (T) tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static ListView recent(TabContactsActivity tab) {
		return (ListView) page(tab, 0).getView().findViewById(R.id.lv_content);
	}

	private static View row(AdapterView<?> lv, int i) {
		// Passing no convert view builds a fresh row from the adapter's current data, with its
		// listeners, whatever is laid out on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A list's rows' texts of one view. */
	private static String texts(AdapterView<?> lv, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			texts.add(text(row(lv, i), id));
		}
		// Returns the list form, e.g. "[王五]" for a single row, which the tests compare as one
		// string.
		return texts.toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static EditText box(Activity a) {
		return (EditText) a.findViewById(R.id.et_sendmessage);
	}

	private static void send(Activity chat, String text) {
		box(chat).setText(text);
		click(chat, R.id.btn_send);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static NotificationManager notices() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Hands a finished screen's result back to the one that asked for it. */
	private static void result(Activity to, Activity done) {
		// Gives the caller the finished screen's start intent, result code and result intent
		// through the caller's shadow, which runs its onActivityResult.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static ChatActivity groupChat(String group, String name) {
		// Builds ChatActivity as a group chat: chatType 2, the group's id, and the title under
		// tagetName.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatType", 2)
				.putExtra("groupId", group).putExtra("tagetName", name);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void privateChatFromProfileAddressBookAndRecentWithExpressionsPicturesAndSocketDown() throws Exception {
		Bundle wang = friend("王五");
		// Events the app sends to this user are read from this Phone with next(name).
		Phone wangs = new Phone(id(wang));
		TabContactsActivity tab = startOnTabThree();

		// from his profile: an expression and text
		Intent profileIntent = new Intent(tab, OtherInfoActivity.class).putExtra("fid", id(wang));
		OtherInfoActivity profile = Robolectric.buildActivity(OtherInfoActivity.class, profileIntent).setup().get();
		// The profile is ready once its data has come from the server, as its city field shows.
		Host.until(() -> "杭州".equals(text(profile.getWindow().getDecorView(), R.id.grzx_tity_tv)));
		click(profile, R.id.send_msg_bt);
		ChatActivity chat = Host.next();
		assertEquals("王五", text(chat.getWindow().getDecorView(), R.id.name));
		click(chat, R.id.iv_emoticons_normal);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_face_container).getVisibility());
		AdapterView<?> faces = (AdapterView<?>) chat.findViewById(R.id.gridview);
		// Clicks the face at position 1; its code [f001] goes into the box ahead of the text
		// appended next.
		faces.performItemClick(row(faces, 1), 1, 1);
		box(chat).append("你好");
		click(chat, R.id.btn_send);
		JSONObject got = wangs.next("receiveChat");
		assertEquals(id(wang), got.getString("target_id"));
		assertEquals("[f001]你好", got.getString("content"));
		// The content sent is the face code followed by the text, and the box is empty after the
		// send.
		assertEquals("", box(chat).getText().toString());
		ListView lv = list(chat, R.id.list);
		// Row 0 of the chat list is this message; its text is a Spanned in which the face code is
		// drawn as one ImageSpan.
		Spanned shown = (Spanned) ((TextView) row(lv, 0).findViewById(R.id.tv_chat_content)).getText();
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(6, shown.getSpanEnd(spans[0])); // the span covers "[f001]" only
		Spanned last = (Spanned) ((TextView) row(recent(tab), 0).findViewById(R.id.tv_content)).getText();
		assertEquals(1, last.getSpans(0, last.length(), ImageSpan.class).length); // in recent chats too

		// a picture from the gallery goes as "[img]" and base64
		click(chat, R.id.btn_more);
		click(chat, R.id.btn_picture);
		// The picture button starts a pick intent instead of sending; the test answers it with a
		// PNG from the app's resources, as if it had been chosen.
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.fromFile(new File("src/main/res/drawable/bangzhutuandui.png"));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(wangs.next("receiveChat").getString("content").startsWith("[img]"));
		// Two rows now, the face message and the picture; the picture row shows the image view and
		// hides the text view.
		assertEquals(2, lv.getCount());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_chat_content).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_chat_content).getVisibility());
		// texts() brackets the list, so the single recent row's content reads "[图片]".
		assertEquals("[[图片]]", texts(recent(tab), R.id.tv_content));

		// the socket goes down: the app says so, reports it (ReChat) and keeps the text; back up, it goes
		((Socket) ReflectionHelpers.getField(DemoApplication.client, "socket")).disconnect();
		Host.until(() -> !DemoApplication.isConnect);
		// The relay's count of down reports is read before the send, so the one new report can be
		// waited for.
		int reports = StandIn.chatDownReports();
		send(chat, "在吗");
		assertEquals("系统繁忙请稍后....", toast());
		// A send while disconnected shows the busy toast, keeps the text in the box and, as
		// checked below, adds no row (still 2).
		assertEquals("在吗", box(chat).getText().toString());
		Host.until(() -> StandIn.chatDownReports() == reports + 1);
		assertEquals(2, lv.getCount());
		// Reconnects the same client and waits until the relay sees me again, before the next
		// send.
		DemoApplication.client.connect();
		Host.until(() -> DemoApplication.isConnect && StandIn.online(id(me)));

		// from the address book (a friend there: "聊天") the chat is with his id
		ContactsTabTest.AddressBook.people = new String[][] { { "老王", wang.getString("phone") } };
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(ContactsTabTest.AddressBook.class).create(info);
		PhoneContactsActivity book = Robolectric.buildActivity(PhoneContactsActivity.class).setup().get();
		ListView people = list(book, R.id.lv_content);
		Host.until(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
		// For a contact who is already a friend, the row's action button opens the chat with him.
		row(people, 0).findViewById(R.id.tv_do).performClick();
		chat = Host.next();
		// The chat opens with the two earlier messages, so history follows the partner whichever
		// screen opened it.
		assertEquals(2, list(chat, R.id.list).getCount());
		send(chat, "在吗");
		got = wangs.next("receiveChat");
		assertEquals(id(wang), got.getString("target_id"));
		assertEquals("在吗", got.getString("content"));

		// from recent chats
		ListView rows = recent(tab);
		// The recent row shows the last message only after the list is refreshed, hence the wait.
		Host.until(() -> "[在吗]".equals(texts(rows, R.id.tv_content)));
		assertEquals("[王五]", texts(rows, R.id.tv_name));
		row(rows, 0).findViewById(R.id.ll_two).performClick();
		chat = Host.next();
		// Opened from recent chats, the same conversation holds all three messages.
		assertEquals(3, list(chat, R.id.list).getCount());
	}

	@Test
	public void incomingMessagesStoredNoticedCountedAndReadAlsoWhenKeptOffline() throws Exception {
		// Registered but never made a friend; his messages still reach me.
		Bundle wang = Users.register(Users.phone(), "王五");
		Phone wangs = new Phone(id(wang));
		long t = System.currentTimeMillis();
		// Sent before the app runs, so the relay keeps it; message_date is the time in
		// milliseconds as text, and later messages use t + 1 and t + 2 to keep their order.
		wangs.emit("sendChat", "user_id", id(wang), "target_id", id(me), "content", "在吗", "message_date", t + "");
		wangs.emit("getOffline", "user_id", id(me)); // kept for me: the relay shows it to whoever asks
		// The kept message comes back to him with a dataId, the id under which the relay holds it.
		assertNotNull(wangs.next("receiveChat").getString("dataId"));

		// my notify settings: no vibration
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// One click turns vibration off, as the toast says; the notification channel checked below
		// must then not vibrate.
		click(settings, R.id.vibration_sp);
		assertEquals("震动关", toast());

		// the app starts: the kept message comes (getOffline), is stored, noticed, counted and acknowledged
		TabContactsActivity tab = startOnTabThree();
		ListView rows = recent(tab);
		Host.until(() -> "[王五]".equals(texts(rows, R.id.tv_name))); // his name asked of the server
		assertEquals("[在吗]", texts(rows, R.id.tv_content));
		// The row's unread count is 1, and the tab's chat point shows.
		assertEquals("1", text(row(rows, 0), R.id.tv_chat_list_item_nums));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_chat_point).getVisibility());
		List<Notification> shown = shadowOf(notices()).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("在吗", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		NotificationChannel channel = notices().getNotificationChannel(shown.get(0).getChannelId());
		assertNotNull(channel.getSound());
		assertFalse(channel.shouldVibrate());
		wangs.emit("getOffline", "user_id", id(me));
		// Asking for my offline messages again gets nothing within two seconds, since the app
		// acknowledged the kept one.
		assertNull(wangs.got.poll(2, TimeUnit.SECONDS));

		// one more while I'm on line (and the same once again: stored once)
		for (int i = 0; i < 2; i++) {
			wangs.emit("sendChat", "user_id", id(wang), "target_id", id(me), "content", "你好", "message_date", t + 1 + "");
		}
		Host.until(() -> "[你好]".equals(texts(rows, R.id.tv_content)));
		assertEquals("2", text(row(rows, 0), R.id.tv_chat_list_item_nums));
		// The home page's tab 3 point shows as well.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab3_iv_point).getVisibility());

		// opened: read; a message to the open chat shows there
		row(rows, 0).findViewById(R.id.ll_two).performClick();
		ChatActivity chat = Host.next();
		ListView lv = list(chat, R.id.list);
		assertEquals(2, lv.getCount());
		// Opening the chat clears the row's unread count, and the tab's chat point turns
		// INVISIBLE.
		Host.until(() -> row(rows, 0).findViewById(R.id.tv_chat_list_item_nums).getVisibility() == View.GONE);
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.iv_chat_point).getVisibility());
		wangs.emit("sendChat", "user_id", id(wang), "target_id", id(me), "content", "还在吗", "message_date", t + 2 + "");
		// A message to the chat that is open is added to its list as row 2 and, as checked next,
		// raises no unread count on the recent row.
		Host.until(() -> lv.getCount() == 3);
		assertEquals("还在吗", text(row(lv, 2), R.id.tv_chat_content));
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.tv_chat_list_item_nums).getVisibility());
	}

	@Test
	public void groupMadeInTheContactsTabReachesEveryMemberWithPagedHistory() throws Exception {
		Bundle wang = friend("王五");
		friend("李四");
		Phone wangs = new Phone(id(wang));
		TabContactsActivity tab = startOnTabThree();
		RecentlyChatFragment recent = page(tab, 0);
		View newGroup = recent.getView().findViewById(R.id.rl_one);
		newGroup.performClick(); // before the list has come: search, select-all and the count do nothing; OK picks nobody
		// With no friends listed yet, OK returns a result that creates nothing; the later wait for
		// exactly one recent row shows no group was made here.
		AddMembersActivity none = Host.next();
		click(none, R.id.bt_search);
		click(none, R.id.bt_all_select);
		click(none, R.id.button2);
		click(none, R.id.ok_btn);
		result(tab, none);
		newGroup.performClick();
		AddMembersActivity pick = Host.next();
		ListView friends = list(pick, R.id.lv_content);
		// Both friends must be loaded before searching and selecting.
		Host.until(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		TextView count = (TextView) pick.findViewById(R.id.tv_slect_count);
		((EditText) pick.findViewById(R.id.et_search)).setText("wang");
		click(pick, R.id.bt_search);
		assertEquals("[王五]", texts(friends, R.id.title));
		// Select-all acts on the filtered rows only: one selected, its label turns to 取消全选, and a
		// second click brings the count back to zero.
		click(pick, R.id.bt_all_select);
		assertEquals("已选择1人", count.getText().toString());
		assertEquals("取消全选", text(pick.getWindow().getDecorView(), R.id.bt_all_select));
		click(pick, R.id.bt_all_select);
		assertEquals("已选择0人", count.getText().toString());
		((EditText) pick.findViewById(R.id.et_search)).setText("");
		click(pick, R.id.bt_search);
		row(friends, 0).findViewById(R.id.checkbox).performClick();
		row(friends, 1).findViewById(R.id.checkbox).performClick();
		// Checking both rows counts 2; the label changes only after the clicks are handled, hence
		// the wait.
		Host.until(() -> "已选择2人".equals(count.getText().toString()));
		click(pick, R.id.ok_btn);
		result(tab, pick);

		// told to the members; my own notice gives the group its row in my recent chats
		String group = wangs.next("receiveEvent").getString("group_id");
		ListView rows = recent(tab);
		Host.until(() -> rows.getAdapter().getCount() == 1);
		assertEquals("[群聊]", texts(rows, R.id.tv_name));
		// My own notice names the inviter and the members in the order 李四, 王五, joined by 、.
		assertEquals("[张三邀请李四、王五加入了群聊]", texts(rows, R.id.tv_content));
		row(rows, 0).findViewById(R.id.ll_two).performClick();
		ChatActivity chat = Host.next();
		ListView lv = list(chat, R.id.list);
		assertEquals("[张三邀请李四、王五加入了群聊]", texts(lv, R.id.tv_chat_content));

		// sent: 王五 gets it
		send(chat, "大家好");
		JSONObject got = wangs.next("receiveGroup");
		assertEquals(group, got.getString("group_id"));
		assertEquals("大家好", got.getString("content"));

		// 王五 writes 21 times: the open chat shows the newest 20, the older ones when scrolled to the top
		long t = System.currentTimeMillis();
		for (int i = 1; i <= 21; i++) {
			wangs.emit("sendGroup", "user_id", id(wang), "user_name", "王五", "group_id", group, "group_name", "群聊",
					"content", "第" + i + "条", "type", "chat", "message_date", t + i + "");
		}
		// The chat now holds 23 messages: the notice, my 大家好 and his 21; the newest 20 shown run
		// from 第2条 to 第21条.
		Host.until(() -> lv.getCount() == 20 && "第21条".equals(text(row(lv, 19), R.id.tv_chat_content)));
		assertEquals("第2条", text(row(lv, 0), R.id.tv_chat_content));
		assertEquals("王五", text(row(lv, 0), R.id.tv_chat_name));
		// Scrolling is simulated: selection moves to row 0, then AbsListView's own scroll
		// listener, taken by reflection, is told the scroll became idle, which loads the older
		// page.
		lv.setSelection(0);
		Host.until(() -> lv.getFirstVisiblePosition() == 0);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The older three come in on top: the notice at row 0, my 大家好 at row 1 and 第1条 at row 2,
		// so 20 + 3 = 23.
		assertEquals(23, lv.getCount());
		assertEquals("张三邀请李四、王五加入了群聊", text(row(lv, 0), R.id.tv_chat_content));
		assertEquals("第1条", text(row(lv, 2), R.id.tv_chat_content));
		// While the chat is open, the incoming group messages leave the recent row without an
		// unread count.
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.tv_chat_list_item_nums).getVisibility());
	}

	@Test
	public void groupSettingsOfTheCreatorToldToTheMembers() throws Exception {
		Bundle wang = friend("王五");
		Bundle zhao = friend("赵六");
		// Made by a direct server call with me and 王五 as members; 赵六 is a friend but outside the
		// group, to be added below.
		String group = Users.call(rm -> rm.createGroup(id(me), me.getString("token"), "群聊", id(me) + "," + id(wang)))
				.getString("group_id");
		Phone wangs = new Phone(id(wang));
		startOnTabThree();
		ChatActivity chat = groupChat(group, "群聊");
		click(chat, R.id.iv_chatsetting);
		ChatSettingActivity set = Host.next();
		GridView grid = (GridView) set.findViewById(R.id.gv_chat_message_content);
		// Waits for the member list from the server: two members, so four tiles.
		Host.until(() -> grid.getAdapter() != null && grid.getCount() == 4);
		assertEquals("[张三, 王五, , ]", texts(grid, R.id.tv_item_name)); // and the add and delete tiles
		ImageView logo = (ImageView) row(grid, 0).findViewById(R.id.iv_item_logo);
		assertEquals(R.drawable.default_image, shadowOf(logo.getDrawable()).getCreatedFromResId()); // no avatar
		View recycled = grid.getAdapter().getView(2, row(grid, 0), grid); // a member's tile reused for the add tile
		// The add tile clears the logo it inherits from the reused member tile.
		assertNull(((ImageView) recycled.findViewById(R.id.iv_item_logo)).getDrawable());
		assertEquals("删除并退出", text(set.getWindow().getDecorView(), R.id.chat_message_exit_group_btn));

		// rename: an empty name is refused; a new one is told to the members
		click(set, R.id.group_remark_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// OK with an empty box only toasts, and the dialog stays for a second try.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入请新的群名", toast());
		((EditText) dialog.findViewById(R.id.et_groudName)).setText("钢材群");
		dialog.findViewById(R.id.btn_ok).performClick();
		JSONObject told = wangs.next("receiveEvent");
		assertEquals("edit", told.getString("type"));
		assertEquals("钢材群", told.getString("group_name"));
		// The settings screen shows the new name once the event has been sent.
		assertEquals("钢材群", text(set.getWindow().getDecorView(), R.id.tv_chat_message_groupname));

		// nobody picked: nothing added or told; then add 赵六: told with the group's name, my notice in the chat
		grid.performItemClick(row(grid, 2), 2, 2);
		AddMembersActivity none = Host.next();
		click(none, R.id.ok_btn);
		result(set, none);
		grid.performItemClick(row(grid, 2), 2, 2);
		AddMembersActivity pick = Host.next();
		// The picker gets the current member ids, each followed by a comma.
		assertEquals(id(me) + "," + id(wang) + ",", pick.userIdss);
		ListView friends = list(pick, R.id.lv_content);
		Host.until(() -> friends.getAdapter() != null && friends.getCount() == 2);
		// Row 1 is the friend checked, and the event below names 赵六.
		row(friends, 1).findViewById(R.id.checkbox).performClick();
		click(pick, R.id.ok_btn);
		result(set, pick);
		told = wangs.next("receiveEvent");
		assertEquals("add", told.getString("type"));
		assertEquals("钢材群", told.getString("group_name"));
		// to_users is JSON text whose user array holds the added names.
		assertEquals("{\"user\":[\"赵六\"]}", told.getString("to_users"));
		// Three members plus the add and delete tiles make five.
		Host.until(() -> grid.getCount() == 5);
		ListView lv = list(chat, R.id.list);
		Host.until(() -> "[张三邀请赵六加入了群聊]".equals(texts(lv, R.id.tv_chat_content)));

		// remove him (the delete tile, then his): the notice names him
		grid.performItemClick(row(grid, 4), 4, 4);
		assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.iv_delete).getVisibility());
		grid.performItemClick(row(grid, 2), 2, 2);
		told = wangs.next("receiveEvent");
		assertEquals("delete_member", told.getString("type"));
		assertEquals(id(zhao), told.getString("target_id"));
		assertEquals("赵六", told.getString("target_name"));
		Host.until(() -> grid.getCount() == 4);

		// new-message and nickname switches off for this group; history cleared after its warning
		click(set, R.id.switch1);
		// switch1 and switch2 are the new-message and nickname switches; their off state is read
		// back later from the field nowChoose.
		click(set, R.id.switch2);
		click(set, R.id.clear_message_layout);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除聊天记录将无法恢复，请谨慎操作", shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> "删除成功".equals(toast()));
		click(set, R.id.accomplist_setting_back_btn);
		// The result of leaving settings goes to the chat, which then shows the cleared list and
		// the new name.
		result(chat, set);
		assertEquals(0, lv.getCount());
		assertEquals("钢材群", text(chat.getWindow().getDecorView(), R.id.name));
		wangs.emit("sendGroup", "user_id", id(wang), "user_name", "王五", "group_id", group, "group_name", "钢材群",
				"content", "收到", "type", "chat", "message_date", System.currentTimeMillis() + "");
		Host.until(() -> lv.getCount() == 1);
		// With the nickname switch off, an incoming message shows no sender name; with the
		// new-message switch off, it raises no notification.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_chat_name).getVisibility());
		assertTrue(shadowOf(notices()).getAllNotifications().isEmpty());

		// the switches are kept; the creator dissolves the group: told as "delete", its recent chat goes
		click(chat, R.id.iv_chatsetting);
		set = Host.next();
		// Both switches are still off after the settings screen is closed and built again.
		assertFalse((Boolean) ReflectionHelpers.getField(set.findViewById(R.id.switch1), "nowChoose"));
		assertFalse((Boolean) ReflectionHelpers.getField(set.findViewById(R.id.switch2), "nowChoose"));
		TextView exit = (TextView) set.findViewById(R.id.chat_message_exit_group_btn);
		Host.until(() -> "删除并退出".equals(exit.getText().toString())); // the group's members are in
		exit.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		told = wangs.next("receiveEvent");
		assertEquals("delete", told.getString("type"));
		assertEquals("退出成功", toast());
		// queryRecently gives false once the group's recent-chat entry is gone.
		assertFalse(DBUtils.getInstance(set).queryRecently(group));
	}

	@Test
	public void groupChangesByItsCreatorSeenByAMemberWhoLeaves() throws Exception {
		Bundle wang = friend("王五");
		// 李四 is not my friend; 王五 makes the group with both of us in it.
		Bundle li = Users.register(Users.phone(), "李四");
		String group = Users.call(rm -> rm.createGroup(id(wang), wang.getString("token"), "工地群",
				id(wang) + "," + id(me) + "," + id(li))).getString("group_id");
		Phone wangs = new Phone(id(wang));
		TabContactsActivity tab = startOnTabThree();

		// 王五's app tells me of the group, renames it and removes 李四
		String[] notice = { "user_id", id(wang), "group_id", group, "group_name", "工地群", "creator_name", "王五",
				"creator", id(wang), "user_name", "王五", "type", "create", "to_users", "{\"user\":[\"张三\",\"李四\"]}",
				"target_id", id(me), "target_name", "张三" };
		wangs.emit("pushOne", notice);
		ListView rows = recent(tab);
		Host.until(() -> "[工地群]".equals(texts(rows, R.id.tv_name)));
		notice[5] = "新工地群";
		notice[13] = "edit";
		wangs.emit("pushAll", notice);
		// The removal is also made on the server, so the member list read later holds only two.
		Users.call(rm -> rm.exitGroup(id(wang), wang.getString("token"), group, id(li)));
		notice[13] = "delete_member";
		notice[17] = id(li);
		notice[19] = "李四";
		wangs.emit("pushAll", notice);
		Host.until(() -> "[李四被王五移出了群聊]".equals(texts(rows, R.id.tv_content)));
		assertEquals("[新工地群]", texts(rows, R.id.tv_name));
		row(rows, 0).findViewById(R.id.ll_two).performClick();
		ChatActivity chat = Host.next();
		assertEquals("[王五邀请张三、李四加入了群聊, 王五把群名改为“新工地群”, 李四被王五移出了群聊]",
				texts(list(chat, R.id.list), R.id.tv_chat_content));

		// a member's settings: no delete tile, "退出"; leaving is told to him and the chat leaves my list
		click(chat, R.id.iv_chatsetting);
		ChatSettingActivity set = Host.next();
		GridView grid = (GridView) set.findViewById(R.id.gv_chat_message_content);
		// Two members and the add tile; a member who is not the creator gets no delete tile.
		Host.until(() -> grid.getAdapter() != null && grid.getCount() == 3);
		assertEquals("[王五, 张三, ]", texts(grid, R.id.tv_item_name));
		assertEquals("退出", text(set.getWindow().getDecorView(), R.id.chat_message_exit_group_btn));
		click(set, R.id.chat_message_exit_group_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject told = wangs.next("receiveEvent");
		assertEquals("exit", told.getString("type"));
		assertEquals("张三", told.getString("user_name"));
		// Leaving removes the group's row from my recent chats.
		Host.until(() -> rows.getCount() == 0);
	}
}
