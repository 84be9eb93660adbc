/*
 * Hosts three swipe pages, for recent chats, contacts and a dynamic feed, under three titles, with
 * red dots that mark unread content. Tapping a title moves the pager; a page change recolors the
 * titles and recomputes the dots. setPoints reads unread counts from the recent-contacts database
 * and two static strings on UserInfoBean. It runs on create, on resume, on each page change and on
 * each broadcast that ContactsReceiver handles. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.obbero.helpbuild.view.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.chat.RecentlyChatFragment;
import com.obbero.chat.db.DBUtils;
import com.obbero.chat.db.RecentlyContacts;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;

/**
 * 人脉：消息、联系人、动态三页，标题上的小红点表示有未读
 */
public class TabContactsActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView tv_chat, tv_contacts, tv_dongtai;
	private ImageView iv_chat_point, iv_contacts_point, iv_dongtai_point;
	private ViewPager viewpager;
	/**
	 * The order of titles matches the pager indices 0 to 2 that onClick and selectTitle use.
	 */
	private TextView[] titles;

	private RecentlyChatFragment recentlyChatFragment;
	private ContactsFragment contactsFragment;
	/**
	 * The order of this list sets each page index. The pager adapter hands back these prebuilt
	 * instances instead of creating new ones.
	 */
	private ArrayList<Fragment> fragments;
	private ContactsReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.tab_contacts);

		tv_chat = (TextView) findViewById(R.id.tv_chat);
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_dongtai = (TextView) findViewById(R.id.tv_dongtai);
		iv_chat_point = (ImageView) findViewById(R.id.iv_chat_point);
		iv_contacts_point = (ImageView) findViewById(R.id.iv_contacts_point);
		iv_dongtai_point = (ImageView) findViewById(R.id.iv_dongtai_point);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		titles = new TextView[] { tv_chat, tv_contacts, tv_dongtai };
		for (TextView tv : titles) {
			tv.setOnClickListener(this);
		}

		recentlyChatFragment = new RecentlyChatFragment();
		contactsFragment = new ContactsFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(recentlyChatFragment);
		fragments.add(contactsFragment);
		fragments.add(new DynamicFragment());
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTitle(position);
				setPoints();
			}
		});
		// The first page is selected without firing onPageSelected, so its title color and the
		// dots are set here.
		selectTitle(0);
		setPoints();

		receiver = new ContactsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_chat_list");
		filter.addAction("com.im.message");
		filter.addAction("new_message");
		// The first two actions refresh the chat list and "new_message" refreshes contacts; all
		// three recompute the dots.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chat:
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_contacts:
			viewpager.setCurrentItem(1);
			break;
		case R.id.tv_dongtai:
			viewpager.setCurrentItem(2);
			break;
		}
	}

	/** 当前页的标题为白色，其余为浅蓝 */
	private void selectTitle(int position) {
		for (int i = 0; i < titles.length; i++) {
			// For example, position 1 makes tv_contacts white and the other two 0xFFA6CDF2.
			titles[i].setTextColor(i == position ? Color.WHITE : 0xFFA6CDF2);
		}
	}

	/** 按未读消息数、新朋友和动态的未读标志显示三个小红点 */
	private void setPoints() {
		int unread = 0;
		for (RecentlyContacts rc : DBUtils.getInstance(this).queryRecentlyRecord()) {
			// strToInt turns blank or non-numeric counts into 0, so "3", "" and "2" add up to 5.
			unread += StringUtil.strToInt(rc.getUnReadNumber());
		}
		// INVISIBLE rather than GONE keeps the title layout from shifting when a dot appears.
		iv_chat_point.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
		iv_contacts_point.setVisibility(isNoRead(UserInfoBean.friend_no_read_info)
				? View.VISIBLE : View.INVISIBLE);
		iv_dongtai_point.setVisibility(isNoRead(UserInfoBean.action_no_read_info)
				? View.VISIBLE : View.INVISIBLE);
	}

	/** 服务器给出的未读数，未取到（空）或为 "0" 时没有未读 */
	private boolean isNoRead(String info) {
		// null, "" or "0" give false, and "5" gives true.
		return !StringUtil.isEmpty(info) && !"0".equals(info);
	}

	/** 打开新朋友后隐藏联系人的小红点 */
	public void setHidecontacts() {
		// This lasts only until the next setPoints, which reads friend_no_read_info again.
		iv_contacts_point.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPoints();
	}

	@Override
	protected void onDestroy() {
		// This pairs with registerReceiver in onCreate; leaving the receiver registered would leak
		// it with this activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class ContactsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("update_chat_list".equals(action) || "com.im.message".equals(action)) {
				if (recentlyChatFragment.isOpened) {
					recentlyChatFragment.updateList();
				}
			} else if ("new_message".equals(action)) {
				if (contactsFragment.isOpen) {
					contactsFragment.setNoRead();
				}
			}
			// The dots are recomputed for every handled action, even when the fragment flags
			// skipped the refresh.
			setPoints();
		}
	}
}
