/*
 * Keys for sending a device token together with the user id and user token.
 */
package com.obbero.helpbuild.bean;

public class SetDeviceTokenBean {
	/* 关于servlet 返回值常用key */
	public final static String KEY_ID = "id";
	public final static String KEY_TOKEN = "token";
	public final static String KEY_DEVICE_TOKEN = "device_token";

}
