/*
 * Robolectric tests of the publish screen. The first test drives one post from start to finish
 * through the home page's tab 2. It checks that too short a text is refused and that the camera is
 * refused while external storage is not mounted. It then uploads one camera photo and eight album
 * pictures, deletes one, sets the days and picks a category, and finds the post in the feed, in
 * its category and in my posts. The second test swaps the upload host for a local HTTPS server
 * that answers HTML, and checks that the progress dialog still closes. Media.path is static state
 * that both tests set before an album pick is delivered.
 */
package com.obbero.helpbuild.view.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.main.db.NewsItem;
import com.obbero.helpbuild.view.mine.MyPublishActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Publishing from tab 2: the text check, pictures from camera and album uploaded over HTTPS, days, category. */
@RunWith(StandInRunner.class)
public class PublishTest {

	/** The phone's media store: a picked image's uri gives the path of its file. */
	public static class Media extends ContentProvider {
		/**
		 * Every query answers with this one path, whatever uri or id is asked for, so it must be
		 * set before the picker's result reaches the publish screen.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has one column, DATA, and one row; the projection, selection and order
			// are ignored.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the other operations do nothing.
			return true;
		}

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

	/** Keeps the user's login and starts the app afresh, so UserInfoBean's fields come from that login. */
	private static void login(Bundle u) {
		UserInfoBean.id = null;
		Users.storeLogin(u);
	}

	private static void photo(File file) throws Exception {
		// FileOutputStream throws FileNotFoundException when the folder is missing, and the
		// camera's output folder may not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A 40 x 30 PNG; PNG is lossless, so the quality of 100 has no effect.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static String toast() {
		// Null while no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the grid's add cell and one button of the popup it opens; returns the intent the tap started. */
	private static Intent addPicture(GridView grid, int button) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Without populateItems the grid has no child views under Robolectric, and getChildAt
		// would give null.
		shadowOf(grid).populateItems();
		// While there are fewer than nine pictures, the last cell is the add cell.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.pic_iv).performClick();
		PopupWindow pw = shadowOf(app).getLatestPopupWindow();
		pw.getContentView().findViewById(button).performClick();
		// Takes the intent off the queue; it is null when the tap started nothing, as when there
		// is no sd card.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The adapter holds null for the add cell, so only non-null items are counted: two pictures
	 * plus the add cell give getCount 3 but 2 here.
	 */
	private static int pictures(GridView grid) {
		int n = 0;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			n += grid.getAdapter().getItem(i) != null ? 1 : 0;
		}
		return n;
	}

	/** Delivers the picker's result and waits for the upload to show in the grid. */
	private static void upload(Activity publish, GridView grid, Intent request, Intent data) throws Exception {
		// Counted before the result is delivered, so the wait below ends only once this upload's
		// picture has arrived.
		int count = pictures(grid);
		shadowOf(publish).receiveResult(request, Activity.RESULT_OK, data);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must already be showing right after the result, before the upload
		// finishes.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Host.until(() -> pictures(grid) > count);
		assertFalse(progress.isShowing());
	}

	@Test
	public void aPostWithPicturesDaysAndCategoryReachesTheFeedAndItsCategory() throws Exception {
		login(Users.register(Users.phone(), "发布人"));
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.tab2_layout).performClick();
		// Tab content lives in the home page's LocalActivityManager; after the tab 2 click, its
		// current activity is the publish screen.
		Activity publish = home.getLocalActivityManager().getCurrentActivity();
		EditText content = (EditText) publish.findViewById(R.id.content_et);
		GridView grid = (GridView) publish.findViewById(R.id.images_gv);

		content.setText("出售二手钢管");
		publish.findViewById(R.id.publish_bt).performClick();
		// "出售二手钢管" has 6 characters, fewer than the 20 required, so publishing is refused.
		assertEquals("请输入大于20个字", toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, no activity is started, so addPicture gives null.
		assertNull(addPicture(grid, R.id.take_photo));
		assertEquals("没有sdCard", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// the camera writes the photo where the intent says
		Intent camera = addPicture(grid, R.id.take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's result carries no data, so the picture is written beforehand to the path in
		// EXTRA_OUTPUT, where the app reads it.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		upload(publish, grid, camera, null);

		Media.path = new File(publish.getCacheDir(), "album.png").getPath();
		photo(new File(Media.path));
		Robolectric.setupContentProvider(Media.class, "media");
		// Picks 1 to 8 give eight album pictures; with the camera photo that makes nine, the
		// grid's full count.
		for (int i = 1; i < 9; i++) {
			Intent album = addPicture(grid, R.id.from_album);
			assertEquals(Intent.ACTION_PICK, album.getAction());
			// The picked uri is the pick intent's data uri with the number appended, for example
			// .../1; Media answers every id with the same file.
			Intent picked = new Intent().setData(Uri.withAppendedPath(album.getData(), "" + i));
			// a picker may add extras of its own
			upload(publish, grid, album, i % 2 == 0 ? picked : picked.putExtra(Intent.EXTRA_LOCAL_ONLY, true));
		}
		// nine pictures: no add cell; removing one brings it back
		assertEquals(9, grid.getAdapter().getCount());
		// At nine pictures, item 8 is a picture, not the null add cell.
		assertTrue(grid.getAdapter().getItem(8) != null);
		String first = (String) grid.getAdapter().getItem(0);
		// Each grid item is the URL the upload host returned.
		assertTrue(first, first.startsWith("https://upload.example/uploads/"));
		shadowOf(grid).populateItems();
		grid.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		// After deleting the first picture, the count stays 9: eight pictures plus the add cell,
		// which comes back at index 8.
		assertEquals(9, grid.getAdapter().getCount());
		assertNull(grid.getAdapter().getItem(8));

		SeekBar days = (SeekBar) publish.findViewById(R.id.seekBar1);
		TextView num = (TextView) publish.findViewById(R.id.num_tv);
		// The seek bar starts at 45 days.
		assertEquals("45天", num.getText().toString());
		days.setProgress(80);
		// At 80 the fabu_main_tvyxq view is hidden; at 30 it shows again and num reads 30天.
		assertEquals(View.INVISIBLE, publish.findViewById(R.id.fabu_main_tvyxq).getVisibility());
		days.setProgress(30);
		assertEquals("30天", num.getText().toString());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.fabu_main_tvyxq).getVisibility());

		publish.findViewById(R.id.rl01).performClick();
		// peek leaves the intent queued for Host.next, and keeps it to pass back with the result
		// below.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity select = Host.next();
		ListView classes = (ListView) select.findViewById(R.id.lv_content);
		shadowOf(classes).performItemClick(1);
		assertTrue(select.isFinishing());
		// Robolectric does not route the select screen's result to the caller, so the code hands
		// it over by hand.
		shadowOf(publish).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		// 23 characters, more than 20, so this publish goes through.
		content.setText("出售二手钢管一批，规格齐全，价格面议，欢迎来电");
		publish.findViewById(R.id.publish_bt).performClick();
		Host.until(() -> "发布成功".equals(toast()));
		// After success the text is cleared and the grid holds only the add cell.
		assertEquals("", content.getText().toString());
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(Host.next() instanceof HomePageActivity);

		// the feed (tab 1) refreshes on the publish broadcast
		ListView feed = (ListView) home.getLocalActivityManager().getActivity("TabMainActivity")
				.findViewById(R.id.listView_main_message);
		String title = "出售二手钢管一批，规格齐全，价格面议，欢";
		// The title is the first 20 characters of the text, so "欢迎来电" loses all but "欢".
		Host.until(() -> feed.getAdapter().getCount() > 3 // refreshed: earlier posts may have come first
				&& title.equals(((NewsItem) feed.getAdapter().getItem(2)).getTitle()));
		NewsItem item = (NewsItem) feed.getAdapter().getItem(2);
		Bundle detail = Users.call(rm -> rm.newsDetail(UserInfoBean.id, "", "", item.getNews_id(), UserInfoBean.token));
		// out_time is the 30 days set on the seek bar, and pic counts 8: the deleted picture is
		// not sent.
		assertEquals("30", detail.getString("out_time"));
		assertEquals(8, detail.getParcelableArrayList("pic").size());

		// its category: 材 on the feed's header opens the class list
		GridView classGrid = (GridView) home.getLocalActivityManager().getActivity("TabMainActivity")
				.findViewById(R.id.gridview1);
		// Item 1 of the header grid.
		shadowOf(classGrid).performItemClick(1);
		ListView classList = (ListView) Host.next().findViewById(R.id.listView1);
		Host.until(() -> classList.getAdapter() != null && classList.getAdapter().getCount() > 2);
		assertEquals(item.getNews_id(), ((Map<?, ?>) classList.getAdapter().getItem(1)).get("id"));

		// and my posts
		ListView mine = (ListView) Robolectric.buildActivity(MyPublishActivity.class).setup().get()
				.findViewById(R.id.listView1);
		// Waits until my posts hold exactly three entries; this post is at index 1.
		Host.until(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 3);
		assertEquals(item.getNews_id(), ((Map<?, ?>) mine.getAdapter().getItem(1)).get("id"));
	}

	@Test
	public void anUploadReplyThatIsNotJsonClosesTheUploadDialog() throws Exception {
		login(Users.register(Users.phone(), "发布人"));
		// Built on its own, without the home page and its tabs.
		Activity publish = Robolectric.buildActivity(TabPublishActivity.class).setup().get();
		Media.path = new File(publish.getCacheDir(), "album.png").getPath();
		photo(new File(Media.path));
		Robolectric.setupContentProvider(Media.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The pick is started before the server swap; its result is delivered only once the portal
		// runs.
		Intent album = addPicture((GridView) publish.findViewById(R.id.images_gv), R.id.from_album);

		// a network's login page answers in place of the upload host
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The key store holds the key and certificate the portal serves over TLS.
		keys.load(new FileInputStream("target/standin.p12"), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Only server keys are given; null trust managers and a null random source take the
		// defaults.
		ssl.init(kmf.getKeyManagers(), null, null);
		// StandIn is stopped only for the length of the try; finally restarts it, so later tests
		// get it back even if an assertion fails.
		StandIn.stop();
		// A backlog of 0 takes the system default.
		HttpsServer portal = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		try {
			portal.setHttpsConfigurator(new HttpsConfigurator(ssl));
			portal.createContext("/", ex -> {
				byte[] html = "<html><body>请先登录网络</body></html>".getBytes("UTF-8");
				// The length is the byte count: each Chinese character takes three bytes in UTF-8,
				// so the string's length would be too short.
				ex.sendResponseHeaders(200, html.length);
				ex.getResponseBody().write(html);
				// Closing the exchange ends the response.
				ex.close();
			});
			portal.start();
			shadowOf(publish).receiveResult(album, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(album.getData(), "1")));
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			Host.until(() -> !progress.isShowing());
		} finally {
			// A delay of 0 stops the server at once.
			portal.stop(0);
			StandIn.start();
		}
	}
}
