/*
 * Turns each screen call into a service start and routes the reply back. A public method passes
 * its worker type and alternating name/value strings to request. request numbers the call, packs
 * everything into an Intent for PoCService together with a ResultReceiver, starts the service and
 * returns the number at once. When the worker answers, the receiver posts to the main thread, and
 * notifyListeners hands the id, code and Bundle to every listener registered at that moment.
 * Screens must add their listener before the reply arrives and remove it when they go away, since
 * the singleton holds on to it.
 */
package com.obbero.helpbuild.datadroid.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.obbero.cm.restfull.service.WorkerService;

import java.util.ArrayList;

/**
 * The one entry point of the screens to the server: each request method starts PoCService with
 * the worker type and the arguments under the extra names the worker reads, and returns the
 * request id. The reply (resultCode 0 with the worker's Bundle, or -1 with the error type) goes
 * to every registered listener on the main thread; each screen picks its own ids.
 */
public class PoCRequestManager {

	/**
	 * Extra name under which the worker type travels in the Intent; PoCService reads it under this
	 * same string.
	 */
	private static final String WORKER_TYPE = "com.foxykeep.datadroid.extras.workerType";

	/**
	 * Single instance for the process, created lazily by from.
	 */
	private static PoCRequestManager sInstance;

	/**
	 * The application context, so the long-lived singleton does not keep the first caller's
	 * activity alive.
	 */
	private final Context mContext;
	/**
	 * Bound to the main looper, so replies reach listeners on the UI thread whatever thread the
	 * receiver is called on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guarded by this object's lock; notifyListeners reads it only through a copy.
	 */
	private final ArrayList<OnRequestFinishedListener> mListenerList = new ArrayList<OnRequestFinishedListener>();
	// Screens compare ids with fields that stay 0, so ids start at 1.
	private int mLastRequestId;

	/**
	 * requestId is the value the request method returned. resultCode and payload are passed
	 * through exactly as the worker sent them.
	 */
	public interface OnRequestFinishedListener {
		void onRequestFinished(int requestId, int resultCode, Bundle payload);
	}

	private PoCRequestManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances. Only the first
	 * call's context is used; contexts passed later are ignored.
	 */
	public static synchronized PoCRequestManager from(Context context) {
		if (sInstance == null) {
			sInstance = new PoCRequestManager(context);
		}
		return sInstance;
	}

	public synchronized void addOnRequestFinishedListener(OnRequestFinishedListener listener) {
		// Screens add the same listener again on every onResume.
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	/**
	 * Removing a listener that is not in the list does nothing. A listener removed while
	 * notifyListeners is iterating still gets that reply, because the iteration runs over a copy.
	 */
	public synchronized void removeOnRequestFinishedListener(OnRequestFinishedListener listener) {
		mListenerList.remove(listener);
	}

	/**
	 * Synchronized so that the id increment and the Intent build happen atomically across threads.
	 * extras must hold name/value pairs: request(T, "id", "7", "token", "x") puts id=7 and
	 * token=x, and an odd count throws ArrayIndexOutOfBoundsException on the last name. After
	 * Integer.MAX_VALUE calls the id wraps to a negative number.
	 */
	private synchronized int request(int workerType, String... extras) {
		// Final and captured by the receiver, so the reply carries this call's id even after later
		// requests have moved the counter on.
		final int requestId = ++mLastRequestId;
		Intent intent = new Intent(mContext, PoCService.class);
		intent.putExtra(WORKER_TYPE, workerType);
		for (int i = 0; i < extras.length; i += 2) {
			// A repeated name overwrites the earlier value, and a null value is stored as null.
			intent.putExtra(extras[i], extras[i + 1]);
		}
		intent.putExtra(WorkerService.INTENT_EXTRA_RECEIVER, new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(final int resultCode, final Bundle resultData) {
				// Called on the sender's thread; the screens get it on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyListeners(requestId, resultCode, resultData);
					}
				});
			}
		});
		// startService returns before the work runs, so the id is returned first. Only listeners
		// present when the posted reply runs will see it.
		mContext.startService(intent);
		return requestId;
	}

	/**
	 * Runs on the main thread via mHandler. Every listener gets every reply, so each must ignore
	 * ids it did not start.
	 */
	private void notifyListeners(int requestId, int resultCode, Bundle payload) {
		ArrayList<OnRequestFinishedListener> listeners;
		synchronized (this) {
			// A copy, since a listener may remove itself.
			listeners = new ArrayList<OnRequestFinishedListener>(mListenerList);
		}
		for (OnRequestFinishedListener listener : listeners) {
			// An exception thrown by one listener escapes the posted Runnable on the main thread,
			// and the listeners after it are not called.
			listener.onRequestFinished(requestId, resultCode, payload);
		}
	}

	public int friendList(String id, String token) {
		return request(PoCService.WORKER_TYPE_FRIENDLIST, "id", id, "token", token);
	}

	public int getCode(String phone) {
		return request(PoCService.WORKER_TYPE_GETCODE, "phone", phone);
	}

	public int checkCode(String phone, String code) {
		return request(PoCService.WORKER_TYPE_CHECKCODE, "phone", phone, "code", code);
	}

	public int register(String ID, String type, String name, String nickname, String company,
			String duty, String city, String lng, String lat, String picture, String is_visible,
			String phone, String password, String call_phone) {
		// Extra names are case-sensitive and must match the worker's: this call uses "ID", while
		// most others use "id".
		return request(PoCService.WORKER_TYPE_REGISTER, "ID", ID, "type", type, "name", name,
				"nickname", nickname, "company", company, "duty", duty, "city", city, "lng", lng,
				"lat", lat, "picture", picture, "is_visible", is_visible, "phone", phone,
				"password", password, "call_phone", call_phone);
	}

	public int setDeviceToken(String id, String token, String device_token) {
		return request(PoCService.WORKER_TYPE_SETDEVICETOKEN, "id", id, "token", token,
				"device_token", device_token);
	}

	public int doLogin(String ID, String type, String pwd, String picture, String name, String lat,
			String lng) {
		return request(PoCService.WORKER_TYPE_DOLOGIN, "ID", ID, "type", type, "pwd", pwd,
				"picture", picture, "name", name, "lat", lat, "lng", lng);
	}

	public int getPwdCode(String phone) {
		return request(PoCService.WORKER_TYPE_GETPWDCODE, "phone", phone);
	}

	public int getNewPwd(String phone, String code, String pwd) {
		return request(PoCService.WORKER_TYPE_GETNEWPWD, "phone", phone, "code", code, "pwd", pwd);
	}

	public int newsList(String id, String lat, String lng, String token, String page, String area) {
		return request(PoCService.WORKER_TYPE_NEWSLIST, "id", id, "lat", lat, "lng", lng, "token",
				token, "page", page, "area", area);
	}

	public int classNewsList(String lat, String lng, String page, String tag) {
		return request(PoCService.WORKER_TYPE_CLASSNEWSLIST, "lat", lat, "lng", lng, "page", page,
				"tag", tag);
	}

	public int newsDetail(String id, String lat, String lng, String news_id, String token) {
		return request(PoCService.WORKER_TYPE_NEWSDETAIL, "id", id, "lat", lat, "lng", lng,
				"news_id", news_id, "token", token);
	}

	public int commentList(String id, String token, String news_id) {
		return request(PoCService.WORKER_TYPE_COMMENTLIST, "id", id, "token", token, "news_id",
				news_id);
	}

	public int keyList(String id, String token, String tag) {
		// The tag goes out under "tags", while searchList sends it under "tag".
		return request(PoCService.WORKER_TYPE_KEYLIST, "id", id, "token", token, "tags", tag);
	}

	public int searchList(String id, String token, String key, String page, String lat,
			String lng, String tag) {
		return request(PoCService.WORKER_TYPE_SEARCHLIST, "id", id, "token", token, "key", key,
				"page", page, "lat", lat, "lng", lng, "tag", tag);
	}

	public int setFriend(String id, String token, String fid) {
		return request(PoCService.WORKER_TYPE_SETFRIEND, "id", id, "token", token, "fid", fid);
	}

	public int unSetFriend(String id, String token, String fid) {
		return request(PoCService.WORKER_TYPE_UNSETFRIEND, "id", id, "token", token, "fid", fid);
	}

	public int setEnshrine(String id, String token, String news_id) {
		return request(PoCService.WORKER_TYPE_SETENSHRINE, "id", id, "token", token, "news_id",
				news_id);
	}

	public int unSetEnshrine(String id, String token, String news_id) {
		return request(PoCService.WORKER_TYPE_UNSETENSHRINE, "id", id, "token", token, "news_id",
				news_id);
	}

	public int setComment(String id, String token, String news_id, String content) {
		return request(PoCService.WORKER_TYPE_SETCOMMENT, "id", id, "token", token, "news_id",
				news_id, "content", content);
	}

	public int unSetComment(String id, String token, String comment_id) {
		return request(PoCService.WORKER_TYPE_UNSETCOMMENT, "id", id, "token", token,
				"comment_id", comment_id);
	}

	public int deleteNews(String id, String token, String news_id) {
		return request(PoCService.WORKER_TYPE_DELETENEWS, "id", id, "token", token, "news_id",
				news_id);
	}

	public int userInfo(String id, String token) {
		return request(PoCService.WORKER_TYPE_USERINFO, "id", id, "token", token);
	}

	public int otherInfo(String id, String token, String fid) {
		return request(PoCService.WORKER_TYPE_OTHERINFO, "id", id, "token", token, "fid", fid);
	}

	public int otherNewsList(String id, String token, String fid, String lat, String lng,
			String page) {
		return request(PoCService.WORKER_TYPE_OTHERNEWSLIST, "id", id, "token", token, "fid", fid,
				"lat", lat, "lng", lng, "page", page);
	}

	public int IRelease(String id, String token, String lat, String lng, String page) {
		return request(PoCService.WORKER_TYPE_IRELEASE, "id", id, "token", token, "lat", lat,
				"lng", lng, "page", page);
	}

	public int newsInfo(String id, String token, String lat, String lng) {
		return request(PoCService.WORKER_TYPE_NEWSINFO, "id", id, "token", token, "lat", lat,
				"lng", lng);
	}

	public int IComments(String id, String token, String lat, String lng) {
		return request(PoCService.WORKER_TYPE_ICOMMENTS, "id", id, "token", token, "lat", lat,
				"lng", lng);
	}

	public int IEnshrine(String id, String token, String lat, String lng, String page) {
		return request(PoCService.WORKER_TYPE_IENSHRINE, "id", id, "token", token, "lat", lat,
				"lng", lng, "page", page);
	}

	public int changeInfo(String id, String token, String lat, String lng, String city,
			String company, String duty, String is_visible, String logo_id, String name,
			String nickname) {
		return request(PoCService.WORKER_TYPE_CHANGEINFO, "id", id, "token", token, "lat", lat,
				"lng", lng, "city", city, "company", company, "duty", duty, "is_visible",
				is_visible, "logo_id", logo_id, "name", name, "nickname", nickname);
	}

	public int setVip(String id, String token, String content, String uid, String bid,
			String business_content) {
		// The user and business ids go under the upper-case names "UID" and "BID".
		return request(PoCService.WORKER_TYPE_SETVIP, "id", id, "token", token, "content",
				content, "UID", uid, "BID", bid, "business_content", business_content);
	}

	public int setNews(String id, String token, String content, String lat, String lng,
			String city, String days, String tag, String pic_id) {
		return request(PoCService.WORKER_TYPE_SETNEWS, "id", id, "token", token, "content",
				content, "lat", lat, "lng", lng, "city", city, "days", days, "tag", tag, "pic_id",
				pic_id);
	}

	public int addressBook(String id, String token, String users) {
		return request(PoCService.WORKER_TYPE_ADDRESSBOOK, "id", id, "token", token, "users",
				users);
	}

	public int newFriends(String id, String token) {
		return request(PoCService.WORKER_TYPE_NEWFRIENDS, "id", id, "token", token);
	}

	public int beVerify(String id, String token, String tid) {
		return request(PoCService.WORKER_TYPE_BEVERIFY, "id", id, "token", token, "tid", tid);
	}

	public int contactsNewsList(String id, String lat, String lng, String token, String page) {
		return request(PoCService.WORKER_TYPE_CONSTACTS_NEWSLIST, "id", id, "lat", lat, "lng",
				lng, "token", token, "page", page);
	}

	public int delVerify(String id, String token, String tid) {
		return request(PoCService.WORKER_TYPE_DELVERIFY, "id", id, "token", token, "tid", tid);
	}

	public int createGroup(String id, String token, String name, String users) {
		return request(PoCService.WORKER_TYPE_CREATEGROUP, "id", id, "token", token, "name", name,
				"users", users);
	}

	public int addGroup(String id, String token, String group_id, String users) {
		return request(PoCService.WORKER_TYPE_ADDGROUP, "id", id, "token", token, "group_id",
				group_id, "users", users);
	}

	public int exitGroup(String id, String token, String group_id, String uid) {
		return request(PoCService.WORKER_TYPE_EXITGROUP, "id", id, "token", token, "group_id",
				group_id, "uid", uid);
	}

	public int getGroupUsers(String id, String token, String group_id) {
		return request(PoCService.WORKER_TYPE_GETGROUPUSERS, "id", id, "token", token,
				"group_id", group_id);
	}

	public int startPic() {
		// No extras are given, so the loop in request runs zero times and only the worker type and
		// the receiver travel.
		return request(PoCService.WORKER_TYPE_STARTPIC);
	}

	public int addHelp(String id, String token, String content) {
		return request(PoCService.WORKER_TYPE_ADDHELP, "id", id, "token", token, "content",
				content);
	}

	public int getStatement() {
		return request(PoCService.WORKER_TYPE_GETSTATEMENT);
	}

	public int getBIZB(String id, String token) {
		return request(PoCService.WORKER_TYPE_GETBIZB, "id", id, "token", token);
	}

	public int searchUser(String id, String key, String lat, String lng, String page,
			String token) {
		return request(PoCService.WORKER_TYPE_SEARCHUSER, "id", id, "key", key, "lat", lat, "lng",
				lng, "page", page, "token", token);
	}

	/** GroupNameWorker sends the group id as "id", with no user id or token. */
	public int groupName(String groupId, String name) {
		return request(PoCService.WORKER_TYPE_GROUPNAME, "id", groupId, "name", name);
	}

	public int getNoReadInfo(String id, String token) {
		return request(PoCService.WORKER_TYPE_GETNOREADINFO, "id", id, "token", token);
	}

	public int androidVersion(String id, String token, String version) {
		return request(PoCService.WORKER_TYPE_ANDROIDVERSION, "id", id, "token", token, "version",
				version);
	}
}
