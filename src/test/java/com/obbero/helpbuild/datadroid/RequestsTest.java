package com.obbero.helpbuild.datadroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.datadroid.manager.NewPXNet;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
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
		assertEquals(Looper.getMainLooper(), Looper.myLooper());
		replies.put(id, new Object[] { code, payload });
	};
	private PoCRequestManager rm;

	@Before
	public void setUp() {
		rm = PoCRequestManager.from(RuntimeEnvironment.getApplication());
		rm.addOnRequestFinishedListener(listener);
		rm.addOnRequestFinishedListener(listener);
	}

	@After
	public void tearDown() {
		rm.removeOnRequestFinishedListener(listener);
	}

	private Object[] reply(int id) throws Exception {
		assertNotEquals(0, id);
		Host.until(() -> replies.containsKey(id));
		return replies.get(id);
	}

	/** Waits for a success reply and checks its state. */
	private Bundle ok(int id, int state) throws Exception {
		Object[] r = reply(id);
		assertEquals(0, r[0]);
		Bundle b = (Bundle) r[1];
		assertEquals(b.getString("message"), state, b.getInt("state"));
		return b;
	}

	private static List<Map<String, Object>> list(Bundle b, String key) {
		return (List) b.getParcelableArrayList(key);
	}

	private static String phone() {
		return "139" + (10000000 + new Random().nextInt(89999999));
	}

	/** Registers a user; returns its id and token. */
	private String[] user(String phone, String name) throws Exception {
		ok(rm.getCode(phone), 1);
		ok(rm.checkCode(phone, StandIn.code(phone)), 1);
		Bundle b = ok(rm.register(phone, "1", name, "", "建工公司", "经理", "杭州", "120.1", "30.2", "",
				"1", phone, "secret1", phone), 1);
		return new String[] { b.getString("id"), b.getString("token") };
	}

	@Test
	public void registerThenLoginReturnsTheStoredUserAndResetPasswordWorks() throws Exception {
		String phone = phone();
		ok(rm.checkCode(phone, "000000"), 0);
		String[] me = user(phone, "张三");
		ok(rm.doLogin(phone, "1", "wrong1", "", "", "", ""), 0);

		Bundle login = ok(rm.doLogin(phone, "1", "secret1", "", "", "", ""), 1);
		assertEquals(me[0], login.getString("id"));
		assertEquals("张三", login.getString("name"));
		assertEquals("建工公司", login.getString("company"));
		assertNotEquals(me[1], login.getString("token"));
		Bundle info = ok(rm.userInfo(me[0], login.getString("token")), 1);
		assertEquals("经理", info.getString("duty"));
		assertEquals(login.getString("rnumber"), info.getString("register_num"));
		ok(rm.userInfo(me[0], me[1]), 0);

		ok(rm.getPwdCode(phone), 1);
		ok(rm.getNewPwd(phone, StandIn.code(phone), "secret2"), 1);
		ok(rm.doLogin(phone, "1", "secret2", "", "", "", ""), 1);

		String qqId = ok(rm.doLogin("QQ" + phone, "2", "", "http://q/logo.png", "李四", "", ""), 1).getString("id");
		Bundle qq = ok(rm.doLogin("QQ" + phone, "2", "", "", "李四", "", ""), 1);
		assertEquals(qqId, qq.getString("id"));
		assertTrue(ok(rm.androidVersion(qq.getString("id"), qq.getString("token"), "1.0"), 1)
				.getString("apk").endsWith(".apk"));
	}

	@Test
	public void newsArePublishedListedFoundAndDeleted() throws Exception {
		String[] a = user(phone(), "王五");
		String[] b = user(phone(), "赵六");
		String tag = "材";
		ok(rm.setNews(a[0], a[1], "出售钢筋 二十吨 现货", "30.2", "120.1", "杭州", "45", tag, null), 1);

		List<Map<String, Object>> items = list(ok(rm.classNewsList("30.2", "120.2", "1", tag), 1), "list");
		Map<String, Object> item = items.get(0);
		assertEquals("出售钢筋 二十吨 现货", item.get("content"));
		assertEquals("王五", item.get("creator_name"));
		assertEquals("9.61", item.get("km"));
		String newsId = (String) item.get("id");
		assertEquals("0", ok(rm.newsDetail(a[0], "", "", newsId, a[1]), 1).getString("flag"));
		Bundle detail = ok(rm.newsDetail(b[0], "", "", newsId, b[1]), 1);
		assertEquals("1", detail.getString("flag"));
		assertEquals("-1", detail.getString("km"));
		assertEquals("45", detail.getString("out_time"));

		assertEquals(newsId, list(ok(rm.searchList(b[0], b[1], "钢筋", "1", "", "", tag), 1), "list")
				.get(0).get("id"));
		ok(rm.searchList(b[0], b[1], "钢管", "1", "", "", "工"), 1);
		ok(rm.searchList(b[0], b[1], "钢管", "1", "", "", "工"), 1);
		assertEquals("钢筋", list(ok(rm.keyList(b[0], b[1], tag), 1), "list").get(0).get("name"));
		ok(rm.deleteNews(b[0], b[1], newsId), 0);
		ok(rm.deleteNews(a[0], a[1], newsId), 1);
		ok(rm.newsDetail(b[0], "", "", newsId, b[1]), 0);
		assertTrue(list(ok(rm.IRelease(a[0], a[1], "", "", "1"), 1), "list").isEmpty());
	}

	@Test
	public void favouritesAndNestedComments() throws Exception {
		String[] a = user(phone(), "王五");
		String[] b = user(phone(), "赵六");
		ok(rm.setNews(a[0], a[1], "招聘木工", "", "", "杭州", "30", "才", ""), 1);
		String newsId = (String) list(ok(rm.IRelease(a[0], a[1], "", "", "1"), 1), "list").get(0).get("id");

		ok(rm.setEnshrine(b[0], b[1], newsId), 1);
		assertEquals("1", ok(rm.newsDetail(b[0], "", "", newsId, b[1]), 1).getString("is_enshrine"));
		assertEquals(newsId, list(ok(rm.IEnshrine(b[0], b[1], "", "", "1"), 1), "list").get(0).get("id"));
		ok(rm.unSetEnshrine(b[0], b[1], newsId), 1);
		assertTrue(list(ok(rm.IEnshrine(b[0], b[1], "", "", "1"), 1), "list").isEmpty());

		ok(rm.setComment(b[0], b[1], newsId, "我有意向"), 1);
		Bundle comments = ok(rm.commentList(a[0], a[1], newsId), 1);
		assertEquals("招聘木工", comments.getString("news_content"));
		assertEquals("赵六", list(comments, "comments").get(0).get("user_name"));
		Map<String, Object> mine = list(ok(rm.newsInfo(a[0], a[1], "", ""), 1), "list").get(0);
		assertEquals("招聘木工", mine.get("title"));
		List<Map<String, String>> nested = (List) mine.get("comments");
		assertEquals("我有意向", nested.get(0).get("content"));
		nested = (List) list(ok(rm.IComments(b[0], b[1], "", ""), 1), "list").get(0).get("comments");
		ok(rm.unSetComment(b[0], b[1], nested.get(0).get("id")), 1);
		assertTrue(list(ok(rm.IComments(b[0], b[1], "", ""), 1), "list").isEmpty());
	}

	@Test
	public void friendRequestsMakeLetterGroupedFriends() throws Exception {
		String[] a = user(phone(), "王五");
		String bPhone = phone();
		String[] b = user(bPhone, "李四");
		assertTrue(list(ok(rm.friendList(a[0], a[1]), 1), "list").isEmpty());

		ok(rm.setFriend(a[0], a[1], b[0]), 1);
		Map<String, Object> request = list(ok(rm.newFriends(b[0], b[1]), 1), "list").get(0);
		assertEquals(a[0], request.get("from_id"));
		ok(rm.beVerify(b[0], b[1], (String) request.get("id")), 1);

		List<Map<String, Object>> friends = list(ok(rm.friendList(a[0], a[1]), 1), "list");
		assertEquals("L", friends.get(0).get("lettor"));
		assertEquals(b[0], friends.get(1).get("id"));
		List<Map<String, Object>> book = list(ok(rm.addressBook(a[0], a[1], bPhone + "&小李,13000000000&老板"), 1), "list");
		assertEquals("2", book.get(0).get("flag"));
		assertEquals("0", book.get(1).get("flag"));
		ok(rm.unSetFriend(b[0], b[1], a[0]), 1);
		assertTrue(list(ok(rm.friendList(a[0], a[1]), 1), "list").isEmpty());
	}

	@Test
	public void groupsAndFeedback() throws Exception {
		String[] a = user(phone(), "王五");
		String[] b = user(phone(), "赵六");
		String group = ok(rm.createGroup(a[0], a[1], "工地群", a[0] + "," + b[0]), 1).getString("group_id");
		Bundle users = ok(rm.getGroupUsers(a[0], a[1], group), 1);
		assertEquals("1", users.getString("is_creator"));
		assertEquals(2, list(users, "list").size());
		ok(rm.exitGroup(b[0], b[1], group, ""), 1);
		assertEquals(1, list(ok(rm.getGroupUsers(a[0], a[1], group), 1), "list").size());
		ok(rm.groupName(group, "新工地群"), 1);
		ok(rm.exitGroup(a[0], a[1], group, a[0]), 1);
		ok(rm.getGroupUsers(a[0], a[1], group), 0);
		ok(rm.addHelp(a[0], a[1], "希望增加地图"), 1);
	}

	@Test
	public void theAppsPagesComeFromTheServerData() throws Exception {
		assertTrue(ok(rm.startPic(), 1).getString("android_middle").endsWith("start_middle.png"));
		assertTrue(ok(rm.getStatement(), 1).getString("content").startsWith("帮筑用户协议"));
		String page = NewPXNet.getMessage(new ArrayList<BasicNameValuePair>(),
				"http://app.helpbuild.example/index.php?r=index/bnview&bid=2");
		assertEquals("好友与群聊", new JSONObject(page).getString("title"));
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
			StandIn.start();
		}
	}
}
