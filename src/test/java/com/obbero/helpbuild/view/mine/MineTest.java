/*
 * Robolectric tests drive the mine tab and the screens it opens: own posts, comments, messages,
 * favourites, another user's profile and the membership form. Each test first registers fresh
 * users and seeds posts, comments, favourites or friendships through Users calls. It then calls
 * login so the next activity reads that user. Private helpers turn a ListView into row counts and
 * row views, send taps, long presses and pulls to the list as MotionEvents, and read the latest
 * toast or started intent. Asynchronous loads are awaited with Host.until rather than asserted at
 * once.
 */
package com.obbero.helpbuild.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.gester.ImagesActivity;
import com.obbero.helpbuild.view.contacts.TabContactsActivity;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.main.TabMainActivity;
import com.obbero.helpbuild.view.main.db.NewsItem;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** The mine tab and the screens it opens, against the stand-in. */
@RunWith(StandInRunner.class)
public class MineTest {

	/**
	 * Avatar URL handed to user() and compared with the image viewer's url_list extra; the avatar
	 * checks expect its bitmap to be 80 pixels high.
	 */
	private static final String AVATAR = "http://images.helpbuild.example/bz/images/start_small.png";

	/** Registers a user whose avatar is the given picture (as a QQ login brings one). */
	private static Bundle user(String name, String picture) throws Exception {
		// The sign-up sequence runs in order: request a code for the phone, confirm it with the
		// code StandIn.code gives for that phone, then register; the register reply Bundle serves
		// as the user.
		String phone = Users.phone();
		Users.call(rm -> rm.getCode(phone));
		Users.call(rm -> rm.checkCode(phone, StandIn.code(phone)));
		return Users.call(rm -> rm.register(phone, "1", name, "", "建工公司", "经理", "杭州", "120.1", "30.2", picture,
				"1", phone, "secret1", phone));
	}

	/** Keeps the user's login and starts the app afresh, so UserInfoBean's fields come from that login. */
	private static void login(Bundle u) {
		UserInfoBean.id = null;
		Users.storeLogin(u);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Robolectric hands out started intents as a queue and removes each one it returns, so one
	 * call discards a leftover intent, as the first test does before tapping the avatar.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// setup() runs create, start, postCreate, resume and visible, so the activity's views
		// exist and its resume-time loads have begun when it returns.
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Publishes a post of the user's; returns its id. */
	private static String post(Bundle u, String content) throws Exception {
		String id = u.getString("id");
		String token = u.getString("token");
		Users.call(rm -> rm.setNews(id, token, content, "30.2", "120.1", "杭州", "30", "材", ""));
		// After publishing with setNews, IRelease lists the user's posts and the first entry's id
		// is taken as the one just published.
		return (String) list(Users.call(rm -> rm.IRelease(id, token, "", "", "1"))).get(0).get("id");
	}

	private static List<Map<String, Object>> list(Bundle reply) {
		// Unchecked cast: the reply carries its rows as a parcelable array list of maps under the
		// key list.
		return (List) reply.getParcelableArrayList("list");
	}

	/** Rows of a list without its header and footer views; -1 before it has an adapter. */
	private static int rows(ListView lv) {
		// Header and footer views are adapter positions too; with 10 rows, one header and one
		// footer the adapter counts 12, giving 10.
		return lv.getAdapter() == null ? -1
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int i) {
		// getChildAt indexes only the views on screen, so the header count is added and the first
		// visible position subtracted; row 10 with one header while position 11 is first visible
		// is child 1 + 10 - 11 = 0.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	/** Taps the XListView's footer ("load more"). */
	private static void more(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// The footer is the adapter's last position, and HeaderViewListAdapter returns the footer
		// view itself for it, so clicking that view runs the footer's own click handler.
		a.getView(a.getCount() - 1, null, lv).performClick();
	}

	private static void touch(ListView lv, int action, float x, float y, long down) {
		// Every event of one gesture shares the same down time so the list treats them as one
		// gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A finger held on the view (through its list, as the screen delivers it) for a second, then lifted. */
	private static void longPress(ListView lv, View v) {
		int[] l = new int[2];
		int[] t = new int[2];
		lv.getLocationInWindow(l);
		v.getLocationInWindow(t);
		// The event goes to the list, so coordinates are made relative to it and aimed at the
		// view's centre; a view at window y 300 and 100 high, in a list at y 200, gives y 300 -
		// 200 + 50 = 150.
		float x = t[0] - l[0] + v.getWidth() / 2f;
		float y = t[1] - l[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(lv, MotionEvent.ACTION_DOWN, x, y, down);
		// Holding the main looper one second before lifting lets the pending long-press callback
		// fire; lifting at once would deliver a tap instead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(lv, MotionEvent.ACTION_UP, x, y, down);
		// Runs whatever the lift posted before the test inspects the row.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A downward pull on the list: its refresh. */
	private static void pull(ListView lv) {
		long down = SystemClock.uptimeMillis();
		touch(lv, MotionEvent.ACTION_DOWN, 50, 10, down);
		// Nine moves in 50-pixel steps, from y 60 to 460, after a down at y 10: a 450-pixel
		// downward drag in all before the release.
		for (int y = 60; y <= 460; y += 50) {
			touch(lv, MotionEvent.ACTION_MOVE, 50, y, down);
		}
		touch(lv, MotionEvent.ACTION_UP, 50, 460, down);
	}

	/** An upward pull on the list: its load more, also when it has no rows yet. */
	private static void push(ListView lv) {
		long down = SystemClock.uptimeMillis();
		touch(lv, MotionEvent.ACTION_DOWN, 50, 460, down);
		// The mirror of pull: a down at y 460, then nine moves from 410 to 10, dragging upward.
		for (int y = 410; y >= 10; y -= 50) {
			touch(lv, MotionEvent.ACTION_MOVE, 50, y, down);
		}
		touch(lv, MotionEvent.ACTION_UP, 50, 10, down);
	}

	@Test
	public void mineTabShowsTheServersProfileAndOpensItsEntries() throws Exception {
		Bundle me = user("李工", AVATAR);
		me.putString("logo", ""); // this login was kept before the avatar was set
		login(me);
		HomePageActivity home = open(HomePageActivity.class);
		home.findViewById(R.id.tab4_layout).performClick();
		// The mine tab runs as a child activity of the home screen's LocalActivityManager, so its
		// views are looked up on that child, not on home.
		Activity mine = home.getLocalActivityManager().getCurrentActivity();
		assertEquals("李工", text(mine, R.id.mine_name_tv));
		assertEquals("建工公司", text(mine, R.id.mine_compay_tv));
		assertEquals("杭州", text(mine, R.id.mine_tity_tv));
		// the server's avatar (48 x 80), not the stored one
		ImageView pic = (ImageView) mine.findViewById(R.id.pic_iv);
		View background = mine.findViewById(R.id.mine_iv_bgmohu);
		// Avatar and background load asynchronously; both must hold bitmaps before their heights
		// can be read.
		Host.until(() -> pic.getDrawable() instanceof BitmapDrawable
				&& background.getBackground() instanceof BitmapDrawable);
		assertEquals(80, ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
		assertEquals(80, ((BitmapDrawable) background.getBackground()).getBitmap().getHeight());

		// Drains any intent queued while the screens opened, so the next started() sees only what
		// the avatar tap launches.
		started();
		pic.performClick();
		// With an empty stored logo, tapping the avatar shows a toast and opens SettingActivity
		// rather than the image viewer.
		assertEquals("请设置头像", toast());
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
		int[] entries = { R.id.my_publish_layout, R.id.my_comment_layout, R.id.my_message_layout,
				R.id.my_collect_layout, R.id.setting_btn };
		Class<?>[] screens = { MyPublishActivity.class, MyCommentActivity.class, MyMessageActivity.class,
				MyCollectActivity.class, SettingActivity.class };
		// entries and screens pair by index, so both arrays must keep the same length and order.
		for (int i = 0; i < entries.length; i++) {
			mine.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
		mine.findViewById(R.id.member_layout).performClick();
		assertEquals("此功能正在开发请关注", toast());

		// with a stored avatar, the avatar opens the image viewer
		me.putString("logo", AVATAR);
		// A second login, now with the logo set; a fresh TabMineeActivity is built directly rather
		// than through the home screen.
		login(me);
		open(TabMineeActivity.class).findViewById(R.id.pic_iv).performClick();
		Intent viewer = started();
		assertEquals(ImagesActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(AVATAR, viewer.getStringArrayListExtra("url_list").get(0));
	}

	@Test
	public void myPostsPageRefreshOpenAndDeleteLeavingTheListAndTheFeed() throws Exception {
		Bundle me = Users.register(Users.phone(), "王工");
		login(me);
		// Eleven posts overflow one page of ten, so the first load shows 10 and one load more adds
		// the 11th.
		for (int i = 1; i <= 11; i++) {
			post(me, "第" + i + "条 出售钢管");
		}
		MyPublishActivity mine = open(MyPublishActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.listView1);
		Host.until(() -> rows(lv) == 10);
		more(lv);
		Host.until(() -> rows(lv) == 11);
		// No third page exists, and the screen reports that by toast instead of adding rows.
		more(lv);
		Host.until(() -> "没有更多数据".equals(toast()));

		String newsId = post(me, "第12条 出售钢管");
		// The pull reloads from page one, so the list is back to 10 rows with the newest, 12th
		// post first.
		pull(lv);
		Host.until(() -> rows(lv) == 10 && "第12条 出售钢管".equals(
				((TextView) row(lv, 0).findViewById(R.id.title_tv)).getText().toString()));

		row(lv, 0).findViewById(R.id.back_layout).performClick();
		Intent detail = started();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// newpp_idd1 carries the post id to the detail screen.
		assertEquals(newsId, detail.getStringExtra("newpp_idd1"));

		TabMainActivity feed = open(TabMainActivity.class);
		ListView feedList = (ListView) feed.findViewById(R.id.listView_main_message);
		// The count check guards getItem(2), the feed position expected to hold the newest post.
		Host.until(() -> feedList.getAdapter().getCount() > 3
				&& newsId.equals(((NewsItem) feedList.getAdapter().getItem(2)).getNews_id()));

		// a long press shows the row's delete button, which stays
		longPress(lv, row(lv, 0).findViewById(R.id.back_layout));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.right_layout).getVisibility());
		row(lv, 0).findViewById(R.id.delete_btn).performClick();
		// The row leaves the adapter at once, before the server answers; the toast and finish
		// follow.
		assertEquals(9, rows(lv));
		Host.until(() -> "删除成功".equals(toast()));
		assertTrue(mine.isFinishing());
		// The delete must also reach the main feed, which then no longer holds the post at
		// position 2.
		Host.until(() -> !newsId.equals(((NewsItem) feedList.getAdapter().getItem(2)).getNews_id()));
	}

	@Test
	public void myFavouritesPageOpenAndUnfavourite() throws Exception {
		Bundle author = Users.register(Users.phone(), "赵工");
		Bundle me = Users.register(Users.phone(), "钱工");
		for (int i = 1; i <= 11; i++) {
			String newsId = post(author, "第" + i + "条 招聘木工");
			// Each of the author's posts is favourited by the other user right after it is
			// published.
			Users.call(rm -> rm.setEnshrine(me.getString("id"), me.getString("token"), newsId));
		}
		login(me);
		MyCollectActivity mine = open(MyCollectActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.listView1);
		Host.until(() -> rows(lv) == 10);
		assertEquals("赵工", ((TextView) row(lv, 0).findViewById(R.id.creator_name_tv)).getText().toString());
		more(lv);
		Host.until(() -> rows(lv) == 11);

		// Position 1 is the first row because of the list's header; it is captured before the
		// delete changes the list.
		Map<?, ?> first = (Map<?, ?>) lv.getAdapter().getItem(1);
		row(lv, 0).findViewById(R.id.back_layout).performClick();
		Intent detail = started();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.get("id"), detail.getStringExtra("newpp_idd1"));
		// news_id carries the author's user id, not the post's.
		assertEquals(author.getString("id"), detail.getStringExtra("news_id"));

		longPress(lv, row(lv, 0).findViewById(R.id.back_layout));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.right_layout).getVisibility());
		row(lv, 0).findViewById(R.id.delete_btn).performClick();
		// The delete drops the list from 11 rows to 10 locally; the pull then reloads page one,
		// whose first row must be a different post.
		assertEquals(10, rows(lv));
		pull(lv);
		Host.until(() -> rows(lv) == 10 && !first.get("id").equals(((Map<?, ?>) lv.getAdapter().getItem(1)).get("id")));
	}

	@Test
	public void myCommentsOpenTheirPostAndALongPressDeletesTheRowsFirstComment() throws Exception {
		Bundle author = Users.register(Users.phone(), "孙工");
		Bundle me = Users.register(Users.phone(), "周工");
		// Two comments go to the first post and one to the second, so the comment list groups them
		// into two rows.
		String workers = post(author, "招聘钢筋工 三名");
		String crane = post(author, "出租塔吊 一台");
		Users.call(rm -> rm.setComment(me.getString("id"), me.getString("token"), workers, "我有意向"));
		Users.call(rm -> rm.setComment(me.getString("id"), me.getString("token"), workers, "请问工期多久"));
		Users.call(rm -> rm.setComment(me.getString("id"), me.getString("token"), crane, "租金多少"));
		login(me);
		MyCommentActivity mine = open(MyCommentActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.listView1);
		Host.until(() -> rows(lv) == 2);
		// The shadow list creates row views for its items, which this test needs before row() can
		// find them.
		shadowOf(lv).populateItems();
		// Row 1 holds the post commented on first, and its comment child 0 is the later comment,
		// so newer entries come first.
		View row = row(lv, 1);
		assertEquals("招聘钢筋工 三名", ((TextView) row.findViewById(R.id.comment_title_tv)).getText().toString());
		ViewGroup comments = (ViewGroup) row.findViewById(R.id.comment_comments_layout);
		assertEquals(2, comments.getChildCount());
		assertEquals("请问工期多久", ((TextView) comments.getChildAt(0).findViewById(R.id.content_tv)).getText()
				.toString());

		row.findViewById(R.id.comment_ll_All).performClick();
		Intent detail = started();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(workers, detail.getStringExtra("newpp_idd1"));

		row.findViewById(R.id.comment_ll_All).performLongClick();
		// The long press only asks; the positive button is what deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> "删除成功".equals(toast()));
		assertTrue(mine.isFinishing());
		// Server state is read back directly: the post is still at index 1 with only its earlier
		// comment, so the long press removed the comment the row showed first.
		List<Map<String, Object>> left = list(Users.call(rm -> rm.IComments(me.getString("id"),
				me.getString("token"), "", "")));
		assertEquals(workers, left.get(1).get("id"));
		List<Map<String, Object>> kept = (List) left.get(1).get("comments");
		assertEquals(1, kept.size());
		assertEquals("我有意向", kept.get(0).get("content"));
	}

	@Test
	public void myMessagesOpenThePostAndTheCommentersProfile() throws Exception {
		Bundle me = Users.register(Users.phone(), "吴工");
		Bundle other = Users.register(Users.phone(), "郑工");
		String newsId = post(me, "承接水电安装");
		Users.call(rm -> rm.setComment(other.getString("id"), other.getString("token"), newsId, "价格怎么算"));
		login(me);
		MyMessageActivity mine = open(MyMessageActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.listView1);
		Host.until(() -> rows(lv) == 1);
		shadowOf(lv).populateItems();
		View row = row(lv, 0);
		assertEquals("承接水电安装", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
		View comment = ((ViewGroup) row.findViewById(R.id.comments_layout)).getChildAt(0);
		assertEquals("郑工", ((TextView) comment.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("价格怎么算", ((TextView) comment.findViewById(R.id.content_tv)).getText().toString());

		row.findViewById(R.id.ll_MyMessage).performClick();
		// Unlike started(), Host.next() gives an activity instance whose views are then read.
		Activity detail = Host.next();
		assertTrue(detail instanceof ArticleDetailActivity);
		Host.until(() -> "承接水电安装".equals(text(detail, R.id.content_tv)));

		// The comment child itself takes the click and opens the commenter's profile.
		comment.performClick();
		Activity profile = Host.next();
		assertTrue(profile instanceof OtherInfoActivity);
		Host.until(() -> "郑工".equals(text(profile, R.id.mine_name_tv)));
	}

	@Test
	public void anotherUsersProfileFromMyContacts() throws Exception {
		// Built with user() so the profile has a company, city, duty and avatar to show.
		Bundle other = user("冯工", AVATAR);
		String oid = other.getString("id");
		Bundle me = Users.register(Users.phone(), "陈工");
		for (int i = 1; i <= 11; i++) {
			post(other, "第" + i + "条 承接钢结构");
		}
		// Friendship takes three calls: me sends a request, the other user lists new friend
		// requests and accepts the first by its id.
		Users.call(rm -> rm.setFriend(me.getString("id"), me.getString("token"), oid));
		String request = (String) list(Users.call(rm -> rm.newFriends(oid, other.getString("token")))).get(0).get("id");
		Users.call(rm -> rm.beVerify(oid, other.getString("token"), request));
		login(me);
		TabContactsActivity contacts = open(TabContactsActivity.class);
		contacts.findViewById(R.id.tv_contacts).performClick();
		// Runs the tab switch's posted work so the friends fragment exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows the pattern FragmentPagerAdapter gives its pages: the pager id and page
		// index 1.
		ListView friends = (ListView) contacts.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView().findViewById(R.id.lv_content);
		Host.until(() -> rows(friends) == 1);
		shadowOf(friends).populateItems();
		row(friends, 0).findViewById(R.id.rl_one).performClick();
		Activity profile = Host.next();
		Host.until(() -> "冯工".equals(text(profile, R.id.mine_name_tv)));
		assertEquals("建工公司", text(profile, R.id.grzx_compay_tv));
		assertEquals("杭州", text(profile, R.id.grzx_tity_tv));
		assertEquals("经理", text(profile, R.id.grzx_tv_ywsm));
		ListView posts = (ListView) profile.findViewById(R.id.listview);
		Host.until(() -> rows(posts) == 10);
		more(posts);
		Host.until(() -> rows(posts) == 11);
		assertEquals(posts.getAdapter().getCount(), posts.getCount()); // the list was told
		posts.setSelection(11); // scrolled down to the new page
		shadowOf(Looper.getMainLooper()).idle();
		// Row 10, the last, holds the first post published, so the profile lists posts newest
		// first.
		assertEquals("第1条 承接钢结构", ((TextView) row(posts, 10).findViewById(R.id.title_tv)).getText().toString());
		row(posts, 10).findViewById(R.id.rl_one).performClick();
		Activity post = Host.next();
		Host.until(() -> "第1条 承接钢结构".equals(text(post, R.id.content_tv)));

		profile.findViewById(R.id.grzx_pic_ivv).performClick();
		Intent viewer = started();
		assertEquals(ImagesActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(AVATAR, viewer.getStringArrayListExtra("url_list").get(0));

		profile.findViewById(R.id.send_msg_bt).performClick();
		Intent chat = started();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(oid, chat.getStringExtra("targetId"));
		assertEquals(other.getString("phone"), chat.getStringExtra("userId"));

		profile.findViewById(R.id.one_call_bt).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog names the other user's phone; confirming must start a CALL intent with that
		// number as a tel: URI.
		assertEquals("呼叫" + other.getString("phone"), shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = started();
		assertEquals("android.intent.action.CALL", dial.getAction());
		assertEquals("tel:" + other.getString("phone"), dial.getDataString());

		// not with oneself; no call button when the phone is hidden; a city without a duty
		Activity mine = Robolectric.buildActivity(OtherInfoActivity.class,
				new Intent().putExtra("fid", me.getString("id"))).setup().get();
		mine.findViewById(R.id.send_msg_bt).performClick();
		assertEquals("不能和自己聊天", toast());
		Users.call(rm -> rm.changeInfo(oid, other.getString("token"), "30.2", "120.1", "杭州", "建工公司", "", "0",
				"", "冯工", ""));
		// A new profile is built after changeInfo so it loads the changed data rather than showing
		// the earlier page.
		Activity hidden = Robolectric.buildActivity(OtherInfoActivity.class, new Intent().putExtra("fid", oid))
				.setup().get();
		Host.until(() -> "冯工".equals(text(hidden, R.id.mine_name_tv)));
		assertEquals(View.GONE, hidden.findViewById(R.id.one_call_bt).getVisibility());
		assertEquals("杭州", text(hidden, R.id.grzx_tity_tv));
	}

	@Test
	public void listsWhoseServerWasDownLoadOnTheNextPull() throws Exception {
		Bundle me = Users.register(Users.phone(), "蒋工");
		for (int i = 1; i <= 11; i++) {
			post(me, "第" + i + "条 出租脚手架");
		}
		login(me);
		// A one-element array lets the lambda count; a finish code of -1 counts as a failure.
		int[] failed = { 0 };
		PoCRequestManager rm = PoCRequestManager.from(RuntimeEnvironment.getApplication());
		PoCRequestManager.OnRequestFinishedListener failures = (id, code, payload) -> failed[0] += code == -1 ? 1 : 0;
		rm.addOnRequestFinishedListener(failures);
		// While StandIn is stopped, the requests the two screens send on opening fail; three
		// failures mark that all of them have ended.
		StandIn.stop();
		ListView mine;
		Activity profile;
		try {
			mine = (ListView) open(MyPublishActivity.class).findViewById(R.id.listView1);
			profile = Robolectric.buildActivity(OtherInfoActivity.class, new Intent().putExtra("fid", me.getString("id")))
					.setup().get();
			Host.until(() -> failed[0] == 3);
		} finally {
			// Restarting in finally keeps later steps and tests from running without the server
			// even if the wait throws.
			StandIn.start();
		}
		// a pull up on the empty lists loads their first page
		push(mine);
		Host.until(() -> rows(mine) == 10);
		ListView posts = (ListView) profile.findViewById(R.id.listview);
		push(posts);
		Host.until(() -> rows(posts) == 10);

		// a refresh that failed has ended: the next pull refreshes
		StandIn.stop();
		try {
			pull(posts);
			// The fourth failure is this refresh; once it has ended, the list must still accept
			// the next pull.
			Host.until(() -> failed[0] == 4);
		} finally {
			StandIn.start();
		}
		// The listener is removed here, so the requests that follow are not counted.
		rm.removeOnRequestFinishedListener(failures);
		post(me, "第12条 出租脚手架");
		pull(posts);
		// Position 1 is the first row after the header, where the new post is expected.
		Host.until(() -> "第12条 出租脚手架".equals(((Map<?, ?>) posts.getAdapter().getItem(1)).get("title")));
	}

	@Test
	public void membershipFormChecksItsFieldsAndGetBizbReturnsWhatWasSent() throws Exception {
		login(Users.register(Users.phone(), "褚工"));
		MemberActivity form = open(MemberActivity.class);
		String id = "11010519491231002X";
		// Each case fills uid_et, content_et, uid_two_et and content_et_two in that order and
		// gives the toast expected; the sixth case fills all but content_et_two and must be
		// refused with that field's message.
		String[][] cases = { { "", "", "", "", "请输入内容" }, { "", "", "B1", "", "请输入内容" },
				{ "123", "木工", "", "", "身份证号格式不对" }, { id, "", "", "装修", "个人业务说明不能为空" },
				{ "", "木工", "B1", "", "请输入身份证号" }, { id, "木工", "B1", "", "企业业务说明不能为空" },
				{ id, "木工", "", "装修", "请输入执照编码" } };
		int[] fields = { R.id.uid_et, R.id.content_et, R.id.uid_two_et, R.id.content_et_two };
		for (String[] c : cases) {
			for (int i = 0; i < fields.length; i++) {
				((EditText) form.findViewById(fields[i])).setText(c[i]);
			}
			form.findViewById(R.id.commit_btn).performClick();
			assertEquals(c[4], toast());
		}
		((EditText) form.findViewById(R.id.uid_two_et)).setText("91330100MA2B");
		form.findViewById(R.id.commit_btn).performClick();
		Host.until(() -> form.isFinishing());
		// The form reports success to its caller as RESULT_OK with the VIP extra set to true.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("VIP", false));

		Activity again = open(MemberActivity.class);
		// A new form fills its fields from the server, so the values sent earlier must reappear.
		Host.until(() -> id.equals(text(again, R.id.uid_et)));
		assertEquals("木工", text(again, R.id.content_et));
		assertEquals("91330100MA2B", text(again, R.id.uid_two_et));
		assertEquals("装修", text(again, R.id.content_et_two));
	}
}
