/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in user of a platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String userName;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
