/*
 * Base fragment that reports failed requests. When a PoCRequestManager request finishes with
 * result code -1, it passes the payload's error type to NetworkErrorLog, or shows a toast when
 * there is no payload.
 */
package com.obbero.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;

/**
 * 聊天页面的 Fragment 基类：请求失败时统一提示
 */
public class BaseFragment extends Fragment implements
		PoCRequestManager.OnRequestFinishedListener {

	protected View rootView;
	protected PoCRequestManager mRequestManager;

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == -1) {
			if (payload != null) {
				// This is the key that WorkerService's failure path writes. A payload without it
				// yields -1.
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getActivity(), errorType);
			} else {
				Toast.makeText(getActivity(), "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
