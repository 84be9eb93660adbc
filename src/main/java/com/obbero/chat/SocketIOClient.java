package com.obbero.chat;

import android.content.Context;

import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.view.model.UserInfoBean;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 聊天 socket：连接聊天服务器，发送事件
 */
public class SocketIOClient {

	private Context context;
	private Socket socket;

	public SocketIOClient(Context context, String url) {
		this.context = context.getApplicationContext();
		try {
			socket = IO.socket(url);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				DemoApplication.isConnect = true;
				// 重连后重新告诉服务器自己是谁
				if (DemoApplication.isAddMe) {
					UserInfoBean.addMe(SocketIOClient.this.context);
				}
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				DemoApplication.isConnect = false;
			}
		});
	}

	public void connect() {
		socket.connect();
	}

	/** 发送事件，数组的每一项是一个参数 */
	public void emit(String event, JSONArray args) throws JSONException {
		Object[] objects = new Object[args.length()];
		for (int i = 0; i < args.length(); i++) {
			objects[i] = args.get(i);
		}
		socket.emit(event, objects);
	}
}
