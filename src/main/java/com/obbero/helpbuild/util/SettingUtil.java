/*
 * Reads and writes on/off switches in the app's private SharedPreferences. Each getter and setter
 * pair uses the same preferences file and key, so a value saved by one is what the other returns.
 * One-touch dial, voice and vibration each use their own file, while the group member remark and
 * new-message switches share the file named setting. Getters fall back to a fixed default when
 * nothing has been saved yet, and setters write with commit(), which blocks until the value is
 * stored.
 */
package com.obbero.helpbuild.util;

import android.content.Context;
import android.content.SharedPreferences;

/**  
 * function:语音和震动开关控制
  */
public class SettingUtil {
	/**
	 * @Title: getOnetouchDialState
	 * @Description: 获取一键拨打电话
	 * @param context
	 * @return boolean
	 * @throws
	 */
	public static boolean getOnetouchDialState(Context context) {
		// This defaults to false, unlike every other switch here, so one-touch dialling stays off
		// until saveOnetouchDialState(context, true) is called.
		SharedPreferences preferences = context.getSharedPreferences(
				"one_touch_dial", Context.MODE_PRIVATE);
		return preferences.getBoolean("one_touch_dial_state", false);
	}

	/**
	 * @Title: getVoiceState
	 * @Description: 获取语音开关状态
	 * @param context
	 * @return boolean
	 * @throws
	 */
	public static boolean getVoiceState(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("voice",
				Context.MODE_PRIVATE);
		// The file name and key are both voice and must stay matched with saveVoiceState, or the
		// getter would keep returning the default true.
		return preferences.getBoolean("voice", true);
	}
	/**
	 * 
	 *  get Vibration State 获取震动状态
	 *
	 */
	 public static boolean getVibrationState(Context context)
	    {
	        SharedPreferences preferences = context.getSharedPreferences("vibration", Context.MODE_PRIVATE);
	        // Pairs with saveVibrationState through the vibration file and key; the default is
	        // true.
	        return preferences.getBoolean("vibration", true);
	    }

	public static void saveOnetouchDialState(Context context, boolean isOpenOrClose) {
		SharedPreferences preferences = context.getSharedPreferences(
				"one_touch_dial", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("one_touch_dial_state", isOpenOrClose);
		// commit() writes synchronously on the calling thread and its boolean result is dropped,
		// so a failed write is not reported to the caller.
		editor.commit();
	}

	/**
	 * @Title: saveVoiceState
	 * @Description: 保存语音开关状态
	 * @param context
	 * @param isOpenOrClose
	 *            void
	 * @throws
	 */
	public static void saveVoiceState(Context context, boolean isOpenOrClose) {
		SharedPreferences preferences = context.getSharedPreferences("voice",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("voice", isOpenOrClose);
		editor.commit();
	}
	/**
	 * 
	 * saveVibrationState(保存震动状态)
	 *
	 */
	public static void saveVibrationState(Context context, boolean isOpenOrClose)
	{
		SharedPreferences preferences = context.getSharedPreferences("vibration", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("vibration", isOpenOrClose);
		editor.commit();
	}
	 
	// 群组界面 是否显示成员备注
	public static void setGroupMemberRemark(boolean isSwitch, Context context) {
		SharedPreferences shared = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean("groupMemberRemark", isSwitch);
		edit.commit();
	}

	public static boolean getGroupMemberRemark(Context context) {
		SharedPreferences shared = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Returns true when groupMemberRemark has never been written.
		return shared.getBoolean("groupMemberRemark", true);
	}

	// 新消息 是否提示
	public static void setNewMessage(boolean isSwitch, Context context) {
		SharedPreferences shared = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean("newMessage", isSwitch);
		edit.commit();
	}

	public static boolean getNewMessage(Context context) {
		SharedPreferences shared = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Also defaults to true, so new-message alerts count as on until something saves false
		// through setNewMessage.
		return shared.getBoolean("newMessage", true);
	}
}
