/*
 * Drives the group screens and contact invitations as real signed-in users, with Host starting
 * each activity the app launches. Users.register makes fresh accounts through the app's request
 * chain. storeLogin or signIn decides which account the app acts as, so the order of signIn calls
 * decides which side of an invitation a step sees.
 */
package com.obbero.helpbuild.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.splash.SplashScreenActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The EaseMob group list and the contact invitations (new friends). */
@RunWith(StandInRunner.class)
public class EaseMobScreensTest {

	/** The title bar's views, which only XML onClick names: back first, the bar's action last. */
	private static View bar(Activity a, int child) {
		// Takes the first child of the list's parent as the title bar, so this relies on the
		// layout keeping the bar first beside the list.
		ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(R.id.list).getParent()).getChildAt(0);
		// A negative child picks the last view, so bar(groups, -1) is the bar's action.
		return bar.getChildAt(child < 0 ? bar.getChildCount() - 1 : child);
	}

	private static View row(ListView list, int position) {
		// Measuring at 720 x 5000 px and laying out makes the ListView build child views for its
		// rows, which an undrawn list lacks; getChildAt counts from the first visible row.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 5000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void groupsOpenTheGroupChatAndANamedNewGroupAppearsInTheListAndThePublicGroups() throws Exception {
		Users.storeLogin(Users.register(Users.phone(), "王工"));
		ActivityController<GroupsActivity> c = Robolectric.buildActivity(GroupsActivity.class).setup();
		GroupsActivity groups = c.get();
		ListView list = (ListView) groups.findViewById(R.id.list);
		int rows = list.getCount();
		// The last row is the create-group entry, and a new group is expected to appear just above
		// it.
		assertEquals("创建群聊", ((TextView) row(list, rows - 1).findViewById(R.id.name)).getText().toString());

		clickRow(list, rows - 1);
		NewGroupActivity newGroup = Host.next();
		newGroup.findViewById(R.id.save_btn).performClick();
		// An empty name only shows a toast and keeps the screen open.
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(newGroup.isFinishing());
		((EditText) newGroup.findViewById(R.id.edit_group_name)).setText("钢筋班组");
		newGroup.findViewById(R.id.save_btn).performClick();
		assertTrue(newGroup.isFinishing());

		// The list is expected to refresh on resume and show the new group.
		c.pause().resume();
		assertEquals(rows + 1, list.getCount());
		assertEquals("钢筋班组", ((TextView) row(list, rows - 1).findViewById(R.id.tv_groupName)).getText()
				.toString());
		clickRow(list, rows - 1);
		Intent chat = shadowOf(groups).peekNextStartedActivity();
		assertEquals(2, chat.getIntExtra("chatType", 0));
		ChatActivity chatActivity = Host.next();
		assertEquals("钢筋班组", ((TextView) chatActivity.findViewById(R.id.name)).getText().toString());

		bar(groups, -1).performClick();
		PublicGroupsActivity pub = Host.next();
		ListView pubList = (ListView) pub.findViewById(R.id.list);
		assertEquals(rows - 1, pubList.getCount());
		assertEquals("钢筋班组", ((TextView) row(pubList, rows - 2).findViewById(R.id.tv_groupName)).getText()
				.toString());
		bar(pub, 0).performClick();
		assertTrue(pub.isFinishing());
		bar(groups, 0).performClick();
		assertTrue(groups.isFinishing());
	}

	/** The last user signs out; this one signs in to the app and EaseMob as a stored login does (splash, reghx, IM login). */
	private static void signIn(Bundle user) throws Exception {
		UserInfoBean.userLogout();
		Users.storeLogin(user);
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// nextAfter waits up to 10 s for the splash screen to start its next activity, which must
		// be the home page.
		assertTrue(Host.nextAfter(10000) instanceof HomePageActivity);
	}

	private static ListView invitations() {
		return (ListView) Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get()
				.findViewById(R.id.list);
	}

	@Test
	public void anInvitationFromAnotherUserReachesTheInviteeWhenSignedInAndIsAccepted() throws Exception {
		Bundle a = Users.register(Users.phone(), "张工");
		Bundle b = Users.register(Users.phone(), "李工");
		// B publishes one post. IRelease then lists B's posts, and the first entry's id is the
		// post A opens.
		Users.call(rm -> rm.setNews(b.getString("id"), b.getString("token"), "招钢筋工", "30.2", "120.1", "杭州",
				"45", "1", ""));
		@SuppressWarnings("unchecked")
		HashMap<String, String> news = (HashMap<String, String>) Users.call(rm -> rm.IRelease(b.getString("id"),
				b.getString("token"), "30.2", "120.1", "1")).getParcelableArrayList("list").get(0);

		// A adds B from B's post
		signIn(a);
		Intent detail = new Intent().putExtra("newpp_idd1", news.get("id")).putExtra("news_id", b.getString("id"));
		ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup().get();
		TextView content = (TextView) article.findViewById(R.id.content_tv);
		// The post's text shows only after Host runs the request, so the add-friend tap waits for
		// it.
		Host.until(() -> "招钢筋工".equals(content.getText().toString()));
		article.findViewById(R.id.tv_add_friend).performClick();
		assertEquals("已发送请求", ShadowToast.getTextOfLatestToast());
		// A sent the invitation, so A's own list stays empty.
		assertEquals(0, invitations().getCount());

		// B signs in and sees A's invitation, and accepts it
		signIn(b);
		ListView list = invitations();
		assertEquals(1, list.getCount());
		// The inviter's name fills in only once it is loaded, so the test waits before reading the
		// row.
		Host.until(() -> "张工".equals(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString()));
		View inv = row(list, 0);
		ImageView avatar = (ImageView) inv.findViewById(R.id.avatar);
		assertEquals(R.drawable.default_header, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		assertEquals("加个好友呗", ((TextView) inv.findViewById(R.id.message)).getText().toString());
		Button state = (Button) inv.findViewById(R.id.user_state);
		state.performClick();
		assertEquals("已同意", state.getText().toString());
		// A freshly opened list still shows the accepted state, so the answer was stored and not
		// only shown on the button.
		assertEquals("已同意", ((Button) row(invitations(), 0).findViewById(R.id.user_state)).getText().toString());

		// the invitation is B's only
		signIn(a);
		assertEquals(0, invitations().getCount());
	}
}
