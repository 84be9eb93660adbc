/*
 * Exercises the main tab's screens end to end against a server run by StandIn. Posts are made
 * through Users calls, a reader is stored as logged in, and HomePageActivity is built to reach
 * TabMainActivity. The tests then wait with Host.until on list rows or toasts, read rows through
 * the adapter wrapped in HeaderViewListAdapter, and take follow-up screens from Host.next. Every
 * test that stops the server or removes the network restores it in a finally block, so the tests
 * after it start with both. The gesture helpers build MotionEvents in pixels for the fixed 360dp
 * by 640dp xhdpi screen, which is 720 by 1280 px.
 */
package com.obbero.helpbuild.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.gester.GestureImageView;
import com.obbero.helpbuild.gester.ImagesActivity;
import com.obbero.helpbuild.util.FileUtils;
import com.obbero.helpbuild.util.TimeUtils;
import com.obbero.helpbuild.util.UploadFile;
import com.obbero.helpbuild.view.adapter.TabMainAdapter2;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.main.db.NewsItem;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** The main tab's jobs: feed, banners, categories, article detail, comments, search. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabTest {

	/**
	 * One tag per category, in grid order: position i in gridview1 opens the category whose tag is
	 * TAGS[i], as the category test asserts.
	 */
	private static final String[] TAGS = { "标", "材", "工", "才", "展", "钱", "盘", "活", "讯", "企", "需", "问" };

	@Test
	public void feedShowsTheAreasNewsNewestFirstWithPagingRefreshAndTheOfflineCache() throws Exception {
		// A city name no other test uses, so the feed holds only this test's posts.
		String city = unique("城");
		Bundle b = Users.register(Users.phone(), "发帖人");
		// Eleven posts are one more than a page of 10, so paging has exactly one row to add.
		for (int i = 1; i <= 11; i++) {
			post(b, city, "标", "本地消息" + i, "");
		}
		// A post in a different city, which the reader's feed must leave out.
		post(b, unique("城"), "标", "外地消息", "");
		login(Users.register(Users.phone(), "读者"), city);
		TabMainActivity main = home();
		ListView lv = (ListView) main.findViewById(R.id.listView_main_message);
		// Newest first: row 0 is post 11, and after the second page row 10 is post 1.
		Host.until(() -> rows(lv).getCount() == 10);
		assertEquals("本地消息11", text(lv, 0, R.id.content_tv));
		assertEquals("发帖人", text(lv, 0, R.id.creator_name_tv));
		assertEquals(city, textOf(main, R.id.city_btn));

		loadMore(lv);
		Host.until(() -> rows(lv).getCount() == 11);
		assertEquals("本地消息1", text(lv, 10, R.id.content_tv));
		loadMore(lv);
		// With all 11 rows loaded, a further footer tap finds nothing more and shows the end
		// toast.
		Host.until(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

		// a row opens its article
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		// The click position counts header views, so getHeaderViewsCount() + 1 is the second data
		// row, post 10.
		ArticleDetailActivity detail = Host.next();
		Host.until(() -> "本地消息10".equals(textOf(detail, R.id.content_tv)));

		post(b, city, "标", "新消息一", "");
		// A pull refresh reloads only the first page, so the count drops back from 11 to 10 with
		// the new post on top.
		pull(lv);
		Host.until(() -> "新消息一".equals(text(lv, 0, R.id.content_tv)));
		assertEquals(10, rows(lv).getCount());
		post(b, city, "标", "新消息二", "");
		// This broadcast action triggers the same reload without any touch.
		main.sendBroadcast(new Intent("com.helpbuild.updatemain"));
		Host.until(() -> "新消息二".equals(text(lv, 0, R.id.content_tv)));

		// server down: the list stays as it was
		StandIn.stop();
		try {
			pull(lv);
			// The failed refresh gets a second to land before the list is checked unchanged.
			pause(1000);
			assertEquals("新消息二", text(lv, 0, R.id.content_tv));
		} finally {
			StandIn.start();
		}

		// offline: the last first page from the cache
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			// A second home screen built with no network fills its list from the stored first
			// page, so it matches what the feed last showed.
			ListView cached = (ListView) home().findViewById(R.id.listView_main_message);
			assertTrue(rows(cached) instanceof TabMainAdapter2);
			assertEquals(10, rows(cached).getCount());
			assertEquals("新消息二", text(cached, 0, R.id.content_tv));
			assertEquals("发帖人", text(cached, 0, R.id.creator_name_tv));
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws: the introduce page decodes its cached file
	public void bannersComeWithTheFeedAreCachedAndOpenTheirIntroducePages() throws Exception {
		login(Users.register(Users.phone(), "读者"), unique("城"));
		TabMainActivity main = home();
		// The first banner's picture is expected as platform.jpg, in the directory
		// FileUtils.getExistsFilePath gives, once it is downloaded.
		File cached = new File(FileUtils.getExistsFilePath(main), "platform.jpg");
		Host.until(() -> cached.isFile() && drawn((ImageView) main.findViewById(R.id.main_vp_iv1)));
		// the pictures have the banner's own size: shown as they come, not recycled
		assertFalse(recycled((ImageView) main.findViewById(R.id.main_vp_iv1)));
		assertEquals("http://images.helpbuild.example/bz/images/platform.jpg", DemoApplication.photoaddres[0]);
		assertEquals(3, UserInfoBean.getGuanggao().length);

		// the introduce text comes from bnview; a failed request leaves it empty
		DemoApplication.onetitile = "";
		StandIn.stop();
		try {
			main.findViewById(R.id.main_vp_iv1).performClick();
			Activity failed = Host.next();
			pause(1000);
			assertEquals("", textOf(failed, R.id.imageView2));
		} finally {
			StandIn.start();
		}
		main.findViewById(R.id.main_vp_iv1).performClick();
		IntroduceActivity one = Host.next();
		// page(1) is the stored bnview text for banner 1: its first line is the title and the rest
		// is the body.
		Host.until(() -> page(1)[0].equals(textOf(one, R.id.imageView2)));
		assertEquals(page(1)[1], textOf(one, R.id.tv_jieshao_content));
		assertTrue(drawn((ImageView) one.findViewById(R.id.Imv_one)));
		one.findViewById(R.id.Imv_button).performClick();
		assertTrue(one.isFinishing());

		// the other two: their addresses differ in length from the first one's
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_vp_all);
		int[] pages = { R.id.main_vp_phshow2, R.id.main_vp_phshow3 };
		// Pager item i + 1 holds banner i + 2. With i = 0 the second banner shows and page(2)'s
		// title is expected; with i = 1, the third banner and page(3).
		for (int i = 0; i < 2; i++) {
			pager.setCurrentItem(i + 1);
			int id = pages[i];
			Host.until(() -> drawn((ImageView) main.findViewById(id)));
			assertFalse(recycled((ImageView) main.findViewById(id)));
			main.findViewById(id).performClick();
			Activity intro = Host.next();
			String title = page(i + 2)[0];
			Host.until(() -> title.equals(textOf(intro, R.id.imageView2)));
			assertTrue(drawn((ImageView) intro.findViewById(R.id.Imv_one)));
		}

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			// Offline, tapping a banner only shows the connect toast and starts no screen, so
			// Host.next has nothing to return.
			main.findViewById(R.id.main_vp_phshow3).performClick();
			assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
			assertNull(Host.next());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void eachCategoryOpensItsListWithTitleImagePagingAndRefresh() throws Exception {
		// Title images in TAGS order, so titles[i] is checked against the screen opened for
		// TAGS[i].
		int[] titles = { R.drawable.zhaobiao, R.drawable.zhaojiancai, R.drawable.zhaogongren, R.drawable.job,
				R.drawable.zhaohuodong, R.drawable.zhaogongcheng, R.drawable.zhaoloupan, R.drawable.wodeqianbao,
				R.drawable.news, R.drawable.zhaogongsi, R.drawable.need, R.drawable.bangzhuba };
		Bundle b = Users.register(Users.phone(), "发帖人");
		String word = unique("问");
		for (int i = 1; i <= 11; i++) {
			// Posted in 北京 while the reader is set to 杭州; the category list is expected to show
			// these posts all the same.
			post(b, "北京", "问", word + "-" + i, "");
		}
		login(Users.register(Users.phone(), "读者"), "杭州");
		TabMainActivity main = home();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview1);
		ClassificationActivity cl = null;
		// After the loop, cl is the screen for the last tag, 问, which is the tag the posts above
		// use.
		for (int i = 0; i < TAGS.length; i++) {
			grid.performItemClick(null, i, i);
			cl = Host.next();
			assertEquals(TAGS[i], cl.getIntent().getStringExtra("tag"));
			assertEquals(titles[i], shadowOf(((ImageView) cl.findViewById(R.id.iv_title)).getDrawable())
					.getCreatedFromResId());
		}
		ListView lv = (ListView) cl.findViewById(R.id.listView1);
		Host.until(() -> lv.getAdapter() != null && rows(lv).getCount() == 10);
		assertEquals(word + "-11", text(lv, 0, R.id.content_tv));
		loadMore(lv);
		Host.until(() -> rows(lv).getCount() > 10);
		assertEquals(word + "-1", text(lv, 10, R.id.content_tv));
		// Taps the footer up to 10 times, half a second apart, until the end toast shows; the
		// assert after the loop fails if it never does.
		for (int i = 0; i < 10 && !"没有更多数据了".equals(ShadowToast.getTextOfLatestToast()); i++) {
			loadMore(lv);
			pause(500);
		}
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// a refresh while the server is down leaves the list ready for the next one
		pullWithoutServer(lv);
		post(b, "北京", "问", word + "-新", "");
		pull(lv);
		Host.until(() -> (word + "-新").equals(text(lv, 0, R.id.content_tv)));
		// The refresh that follows the failed one works and resets the list to a first page of 10.
		assertEquals(10, rows(lv).getCount());

		// a row opens its article (S1: the news id under newpp_idd1, the author under news_id)
		lv.performItemClick(null, 2, 0);
		ArticleDetailActivity detail = Host.next();
		assertEquals(b.getString("id"), detail.getIntent().getStringExtra("news_id"));
		// Position 2 counts the header. Row 0 is now the new post, so the next row, post 11, is
		// the one opened.
		Host.until(() -> (word + "-11").equals(textOf(detail, R.id.content_tv)));
	}

	@Test
	public void articleDetailShowsThePostFavouritesFriendsProfileAndPictures() throws Exception {
		Bundle b = Users.register(Users.phone(), "作者乙");
		String city = unique("城");
		// The author is the stored login while uploading, because upload sends as the signed-in
		// user.
		login(b, city);
		// Two pic_ids joined by a comma form the post's picture list; the detail grid later has 2
		// items.
		String pics = upload() + "," + upload();
		post(b, city, "材", "出售钢材一批", pics);
		Bundle a = Users.register(Users.phone(), "读者甲");
		login(a, city);
		ListView lv = (ListView) home().findViewById(R.id.listView_main_message);
		// The unique city leaves this single post in the reader's feed.
		Host.until(() -> rows(lv).getCount() == 1);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		ArticleDetailActivity detail = Host.next();
		Host.until(() -> "出售钢材一批".equals(textOf(detail, R.id.content_tv)));
		assertEquals("作者乙", textOf(detail, R.id.user_name_tv));
		// Posted at 30.3, 120.1 and read from 30.2, 120.1: 0.1 degree of latitude is about 11.12
		// km.
		assertEquals("11.12 km", textOf(detail, R.id.km_tv));
		// Matches the "30" argument that post sends.
		assertEquals("30天后过期", textOf(detail, R.id.out_time_tv));
		assertEquals("加好友", textOf(detail, R.id.tv_add_friend));
		// Delete is hidden on someone else's post.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.delete_news_tv).getVisibility());
		ImageView fav = (ImageView) detail.findViewById(R.id.shouchang_iv);
		assertEquals(R.drawable.no_zan_icon, shadowOf(fav.getDrawable()).getCreatedFromResId());

		// Each tap flips the favourite, and the icon follows each answer.
		fav.performClick();
		Host.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.zan_icon, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		Host.until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.no_zan_icon, shadowOf(fav.getDrawable()).getCreatedFromResId());

		// add friend: the author sees the request among his new friends (S6)
		detail.findViewById(R.id.tv_add_friend).performClick();
		Host.until(() -> "已发送，等待对方确认 ^_^".equals(ShadowToast.getTextOfLatestToast()));
		// The author reads his friend requests, finds the one from the reader, and accepts it by
		// its id.
		Bundle requests = Users.call(rm -> rm.newFriends(b.getString("id"), b.getString("token")));
		ArrayList<?> list = requests.getParcelableArrayList("list");
		assertEquals(1, list.size());
		assertEquals(a.getString("id"), ((Map<?, ?>) list.get(0)).get("from_id"));
		String tid = (String) ((Map<?, ?>) list.get(0)).get("id");
		Users.call(rm -> rm.beVerify(b.getString("id"), b.getString("token"), tid));
		// as friends the button removes the friend and the screen closes
		ArticleDetailActivity again = Robolectric.buildActivity(ArticleDetailActivity.class, detail.getIntent())
				.setup().get();
		// A fresh detail screen built from the same intent reads the new friendship.
		Host.until(() -> "删除好友".equals(textOf(again, R.id.tv_add_friend)));
		again.findViewById(R.id.tv_add_friend).performClick();
		// Removing the friend finishes the screen at once; its toast arrives afterwards.
		assertTrue(again.isFinishing());
		Host.until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		ArticleDetailActivity third = Robolectric.buildActivity(ArticleDetailActivity.class, detail.getIntent())
				.setup().get();
		// A third instance sees the friendship gone and offers adding again.
		Host.until(() -> "加好友".equals(textOf(third, R.id.tv_add_friend)));

		// the author's profile
		detail.findViewById(R.id.user_logo_iv).performClick();
		OtherInfoActivity profile = Host.next();
		// The author's logo opens his profile with his id as fid.
		assertEquals(b.getString("id"), profile.getIntent().getStringExtra("fid"));
		Host.until(() -> "作者乙".equals(textOf(profile, R.id.mine_name_tv)));

		// a picture opens the viewer: swipe to the next one, pinch to zoom
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gridview1);
		assertEquals(2, grid.getAdapter().getCount());
		// A row view built fresh from the grid adapter is clicked to open the viewer at picture 0.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_iv).performClick();
		ImagesActivity viewer = Host.next();
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.guidePages);
		// The pager needs its second page created and the first picture drawn before the swipe.
		Host.until(() -> pages.getChildCount() > 1 && drawn((ImageView) pages.getChildAt(0).findViewById(R.id.dsgfgft)));
		swipe(pages);
		Host.until(() -> pages.getCurrentItem() == 1);
		GestureImageView image = (GestureImageView) pages.getChildAt(1).findViewById(R.id.dsgfgft);
		Host.until(() -> drawn(image));
		// The fingers start 100 px apart and end 600 px apart, so the scale must grow past 1.5
		// times its value before the pinch.
		float before = scale(image);
		pinch(image);
		assertTrue(scale(image) > before * 1.5f);
		// a sideways fling glides on after the finger is lifted
		fling(image);
		// Read right after the finger lifts; a second later the left edge must be more than 50 px
		// further left.
		float lifted = left(image);
		pause(1000);
		assertTrue(left(image) < lifted - 50);
	}

	@Test
	public void deletingOnesOwnPostRefreshesTheFeed() throws Exception {
		String city = unique("城");
		Bundle a = Users.register(Users.phone(), "我");
		post(a, city, "工", "较早的帖子", "");
		post(a, city, "工", "要删除的帖子", "");
		login(a, city);
		ListView lv = (ListView) home().findViewById(R.id.listView_main_message);
		Host.until(() -> rows(lv).getCount() == 2);
		// At the header count sits the first data row, the newer post, which is the one to delete.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		ArticleDetailActivity detail = Host.next();
		Host.until(() -> "要删除的帖子".equals(textOf(detail, R.id.content_tv)));
		// On one's own post the add-friend view is hidden instead.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_add_friend).getVisibility());
		detail.findViewById(R.id.delete_news_tv).performClick();
		Host.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(detail.isFinishing());
		// Deleting refreshes the feed down to the earlier post.
		Host.until(() -> rows(lv).getCount() == 1);
		assertEquals("较早的帖子", text(lv, 0, R.id.content_tv));

		// the deleted post's detail: the server's message
		Robolectric.buildActivity(ArticleDetailActivity.class, detail.getIntent()).setup();
		Host.until(() -> "该信息已删除".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentsListAPostsCommentsNewestFirstAndRefuseAnEmptyOne() throws Exception {
		String city = unique("城");
		Bundle b = Users.register(Users.phone(), "作者");
		post(b, city, "材", "求购水泥", "");
		Bundle c = Users.register(Users.phone(), "路人");
		Bundle a = Users.register(Users.phone(), "评论者");
		login(a, city);
		ListView feed = (ListView) home().findViewById(R.id.listView_main_message);
		Host.until(() -> rows(feed).getCount() == 1);
		// The post's id is taken from the feed's own row item, a NewsItem.
		String newsId = ((NewsItem) rows(feed).getItem(0)).getNews_id();
		// The earlier comment comes from a third account, through the API, before the reader opens
		// the post.
		Users.call(rm -> rm.setComment(c.getString("id"), c.getString("token"), newsId, "早来的评论"));
		feed.performItemClick(null, feed.getHeaderViewsCount(), 0);
		ArticleDetailActivity detail = Host.next();
		Host.until(() -> "求购水泥".equals(textOf(detail, R.id.content_tv)));
		detail.findViewById(R.id.comment_btn).performClick();
		ArticleCommentDetailActivity comments = Host.next();
		ListView lv = (ListView) comments.findViewById(R.id.listView1);
		// Waits for the header-wrapped adapter before reading rows, because rows casts to
		// HeaderViewListAdapter.
		Host.until(() -> lv.getAdapter() instanceof HeaderViewListAdapter && rows(lv).getCount() == 1);
		assertEquals("求购水泥", textOf(comments, R.id.news_content_tv));
		assertEquals("作者", textOf(comments, R.id.creator_name_tv));
		assertEquals("30天后过期", textOf(comments, R.id.tv_out_time));
		assertEquals("早来的评论", text(lv, 0, R.id.content_tv));

		// An empty input is refused with a toast before any request.
		comments.findViewById(R.id.comment_btn).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		EditText input = (EditText) comments.findViewById(R.id.content_et);
		input.setText("价格多少？");
		comments.findViewById(R.id.comment_btn).performClick();
		Host.until(() -> rows(lv).getCount() == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// After posting, the input is cleared and the new comment by the reader comes first.
		assertEquals("", input.getText().toString());
		assertEquals("价格多少？", text(lv, 0, R.id.content_tv));
		assertEquals("评论者", text(lv, 0, R.id.user_name_tv));
	}

	@Test
	public void searchSuggestsKeywordsFindsNewsWithPagingAndPeople() throws Exception {
		String word = unique("钢筋");
		String name = unique("张");
		Bundle b = Users.register(Users.phone(), name);
		for (int i = 1; i <= 11; i++) {
			post(b, "北京", "材", word + "材料" + i, "");
		}
		// A post in another category with the same word, which the 材 news search must leave out:
		// 11 results, not 12.
		post(b, "北京", "工", word + "工人", "");
		login(Users.register(Users.phone(), "读者"), "杭州");
		TabMainActivity main = home();
		((AdapterView<?>) main.findViewById(R.id.gridview1)).performItemClick(null, 1, 1);
		// Grid position 1 is 材, which is TAGS[1].
		ClassificationActivity cl = Host.next();
		cl.findViewById(R.id.search_btn).performClick();
		SearchActivity search = Host.next();
		assertEquals("材", search.getIntent().getStringExtra("tag"));
		// search_two_btn finds news and search_btn finds people; each refuses an empty field with
		// the same toast.
		search.findViewById(R.id.search_two_btn).performClick();
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());

		// news of the category (S11: the first page too)
		((EditText) search.findViewById(R.id.search_et)).setText(word);
		search.findViewById(R.id.search_two_btn).performClick();
		SearchResultActivity news = Host.next();
		ListView lv = (ListView) news.findViewById(R.id.listView1);
		Host.until(() -> lv.getAdapter() != null && rows(lv).getCount() == 10);
		assertEquals(word + "材料11", text(lv, 0, R.id.title_tv));
		loadMore(lv);
		Host.until(() -> rows(lv).getCount() == 11);
		loadMore(lv);
		Host.until(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// Position 1, just past the header, is the newest result, post 11.
		lv.performItemClick(null, 1, 0);
		ArticleDetailActivity detail = Host.next();
		Host.until(() -> (word + "材料11").equals(textOf(detail, R.id.content_tv)));
		// a refresh while the server is down leaves the list ready for the next one
		pullWithoutServer(lv);
		post(b, "北京", "材", word + "材料新", "");
		pull(lv);
		Host.until(() -> (word + "材料新").equals(text(lv, 0, R.id.title_tv)));

		// the word is now a suggestion for the category; a suggestion searches it
		cl.findViewById(R.id.search_btn).performClick();
		SearchActivity again = Host.next();
		AdapterView<?> keys = (AdapterView<?>) again.findViewById(R.id.gridView1);
		// Suggestions load later; the word searched above is expected among them.
		Host.until(() -> keys.getAdapter() != null && keys.getAdapter().getCount() > 0);
		int k = 0;
		// Walks the suggestions to the one whose name is the word, then clicks its position.
		while (!word.equals(((Map<?, ?>) keys.getAdapter().getItem(k)).get("name"))) {
			k++;
		}
		keys.performItemClick(null, k, k);
		SearchResultActivity suggested = Host.next();
		assertEquals(word, suggested.getIntent().getStringExtra("key"));

		// nothing found
		((EditText) again.findViewById(R.id.search_et)).setText(unique("没有"));
		again.findViewById(R.id.search_two_btn).performClick();
		// The empty result screen is taken here, so the next Host.next returns the people screen.
		Host.next();
		Host.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

		// people: a row opens the profile
		((EditText) again.findViewById(R.id.search_et)).setText(name);
		again.findViewById(R.id.search_btn).performClick();
		SearchResultUserActivity people = Host.next();
		ListView users = (ListView) people.findViewById(R.id.listView1);
		Host.until(() -> users.getAdapter() != null && rows(users).getCount() == 1);
		assertEquals(name, text(users, 0, R.id.tv_user_name));
		users.performItemClick(null, 1, 0);
		OtherInfoActivity profile = Host.next();
		assertEquals(b.getString("id"), profile.getIntent().getStringExtra("fid"));
		Host.until(() -> name.equals(textOf(profile, R.id.mine_name_tv)));

		// a search while the server is down; pulled up once it is back, the list comes
		StandIn.stop();
		// Declared outside the try so it stays in reach once the server has started again.
		SearchResultUserActivity failed;
		try {
			again.findViewById(R.id.search_btn).performClick();
			failed = Host.next();
			pause(1000);
		} finally {
			StandIn.start();
		}
		ListView none = (ListView) failed.findViewById(R.id.listView1);
		// Pushing the list up once the server is back makes it request again and fill in the one
		// person.
		pullUp(none);
		Host.until(() -> none.getAdapter() != null && rows(none).getCount() == 1);
		assertEquals(name, text(none, 0, R.id.tv_user_name));
	}

	/**
	 * TimeUtils, under the times chats show ("昨天", "前天", weekdays): the days back from today. Within
	 * 90 days there is always a month of a length other than this month's.
	 */
	@Test
	public void dayDifferenceCountsCalendarDaysAcrossMonths() {
		Calendar day = Calendar.getInstance();
		// Noon keeps each step of one day back on the intended date, even when a daylight-saving
		// change makes a day an hour shorter or longer.
		day.set(Calendar.HOUR_OF_DAY, 12);
		for (int back = 0; back <= 90; back++) {
			// back runs from 0 to 90, so newchajitian must give 0 for today and 90 for ninety days
			// ago.
			assertEquals(back, TimeUtils.newchajitian(day.getTimeInMillis()));
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
	}

	// ------------------------------------------------------------------ helpers

	private static String unique(String prefix) {
		// Six random digits after the prefix, from 100000 to 999999; for example 城123456.
		return prefix + (100000 + new Random().nextInt(900000));
	}

	private static void post(Bundle u, String city, String tag, String content, String pics) throws Exception {
		// Every post is placed at 30.3, 120.1. "30" is the expiry the detail shows as 30 days, and
		// pics is a comma-joined pic_id list or empty.
		Bundle r = Users.call(rm -> rm.setNews(u.getString("id"), u.getString("token"), content, "30.3", "120.1",
				city, "30", tag, pics));
		// A state other than 1 fails the test, with the server's message as the assertion text.
		assertEquals(r.getString("message"), 1, r.getInt("state"));
	}

	/** Signed in (as after a fresh start) with the given city as the user's area; lat/lng 30.2, 120.1. */
	private static void login(Bundle u, String city) {
		// Cleared first so no static state of an earlier user carries over into this login.
		UserInfoBean.userLogout();
		u.putString("city", city);
		Users.storeLogin(u);
	}

	/** Uploads a picture as the signed-in user, as the publish screen does; returns its pic_id. */
	private static String upload() throws Exception {
		// A one-slot array, because the listener lambda cannot assign a local variable.
		final String[] id = new String[1];
		UploadFile upload = new UploadFile();
		upload.setListener((ok, state, picId, message, logo) -> id[0] = picId);
		// A small 64 by 48 picture of a single colour is enough to upload.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		upload.uploadImg(RuntimeEnvironment.getApplication(), bitmap);
		Host.until(() -> id[0] != null);
		return id[0];
	}

	private static TabMainActivity home() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// HomePageActivity hosts its tabs as child activities, and its current one is the main
		// tab.
		return (TabMainActivity) home.getLocalActivityManager().getCurrentActivity();
	}

	private static String[] page(int bid) throws Exception {
		String all = new String(Files.readAllBytes(Paths.get("stubs/server/standin/data/bnview/" + bid + ".txt")),
				StandardCharsets.UTF_8);
		// Splits at the first newline: the title is before it and the body after it, both trimmed.
		int nl = all.indexOf('\n');
		return new String[] { all.substring(0, nl).trim(), all.substring(nl + 1).trim() };
	}

	private static ListAdapter rows(ListView lv) {
		// Rows are indexed in the wrapped adapter, so row 0 is the first data row whatever header
		// or footer views the list adds.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String text(ListView lv, int row, int id) {
		// The row view is built fresh with no convert view, so its text comes from the adapter's
		// data at that row.
		return ((TextView) rows(lv).getView(row, null, lv).findViewById(id)).getText().toString();
	}

	private static String textOf(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean drawn(ImageView iv) {
		// A picture counts as drawn only once its drawable has a positive intrinsic width.
		return iv != null && iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 0;
	}

	private static void pause(long millis) throws Exception {
		// Waits on the wall clock through Host.until, the same wait the tests use everywhere else.
		long end = System.currentTimeMillis() + millis;
		Host.until(() -> System.currentTimeMillis() >= end);
	}

	/** The XListView footer's tap, which loads the next page. */
	private static void loadMore(ListView lv) {
		HeaderViewListAdapter all = (HeaderViewListAdapter) lv.getAdapter();
		// The footer is the last item of the whole header-wrapped list, after all data rows, so
		// getCount() - 1 reaches it.
		all.getView(all.getCount() - 1, null, lv).performClick();
	}

	/** Pulls the list down while the server is down, and brings the server back. */
	private static void pullWithoutServer(ListView lv) throws Exception {
		StandIn.stop();
		try {
			pull(lv);
			pause(1000);
		} finally {
			StandIn.start();
		}
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView lv) {
		// Down at y = 100, a move to y = 600 after 50 ms, up at 100 ms: a 500 px drag handed
		// straight to onTouchEvent.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Pushes the list up past its end and lets go. */
	private static void pullUp(ListView lv) {
		// The mirror of pull, dragging from y = 600 to y = 100.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** One finger from right to left across the pager. */
	private static void swipe(View v) {
		// From x = 600, 10 moves of 50 px end at x = 100 after 100 ms.
		across(v, 600, 400, 10, 50);
	}

	/** One finger flicked a little from right to left, straight across. */
	private static void fling(View v) {
		// From x = 400, 3 moves of 20 px end at x = 340 after 30 ms, a short and quick flick.
		across(v, 400, 600, 3, 20);
	}

	/** One finger from (x, y) leftwards, step pixels every 10 ms for steps moves, then lifted. */
	private static void across(View v, int x, int y, int steps, int step) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			// Move i is at x - i * step at time i * 10 ms; the up comes 10 ms after the last move,
			// at the same spot.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + (steps + 1) * 10, MotionEvent.ACTION_UP, x - steps * step, y, 0));
	}

	/** Two fingers moving apart. */
	private static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		// Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the second
		// finger.
		int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(v, t, t, MotionEvent.ACTION_DOWN, 1, 50);
		touch(v, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | pointer, 2, 50);
		for (int i = 1; i <= 10; i++) {
			// gap grows by 25 per move, from 75 to 300, so the fingers end 600 px apart.
			touch(v, t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, 2, 50 + i * 25);
		}
		touch(v, t, t + 130, MotionEvent.ACTION_POINTER_UP | pointer, 2, 300);
		touch(v, t, t + 140, MotionEvent.ACTION_UP, 1, 300);
	}

	/** pointers fingers, the first at (360 - gap, 600), the second at (360 + gap, 600). */
	private static void touch(View v, long down, long time, int action, int pointers, int gap) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// With gap 50 the fingers sit at x = 310 and x = 410, around the middle of the 720 px
			// wide screen.
			coords[i].x = i == 0 ? 360 - gap : 360 + gap;
			coords[i].y = 600;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static boolean recycled(ImageView iv) {
		// The cast holds only while the view shows a BitmapDrawable.
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().isRecycled();
	}

	/** Where the picture's left edge is drawn. */
	private static float left(ImageView iv) {
		float[] values = new float[9];
		// Copied, so reading the values never changes the view's own matrix.
		new Matrix(iv.getImageMatrix()).getValues(values);
		// MTRANS_X is the x translation, the picture's left edge in view pixels.
		return values[Matrix.MTRANS_X];
	}

	private static float scale(ImageView iv) {
		float[] values = new float[9];
		new Matrix(iv.getImageMatrix()).getValues(values);
		// MSCALE_X is the horizontal scale factor.
		return values[Matrix.MSCALE_X];
	}
}
