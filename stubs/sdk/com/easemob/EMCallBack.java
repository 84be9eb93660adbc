/*
 * Stand-in for the EaseMob SDK's com.easemob.EMCallBack (the IM cloud no registry serves): the
 * callback of an asynchronous EaseMob call, with the three methods the app's callers implement.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
