/*
 * Orders recent contacts newest first by comparing the messageDate strings, which matches numeric
 * order only for digit strings of equal length.
 */
package com.obbero.chat;

import com.obbero.chat.db.RecentlyContacts;

import java.util.Comparator;

/**
 * 最近联系人按消息时间排序，最新的在前
 */
public class TimeComparator implements Comparator<RecentlyContacts> {

	@Override
	public int compare(RecentlyContacts lhs, RecentlyContacts rhs) {
		return rhs.getMessageDate().compareTo(lhs.getMessageDate());
	}
}
