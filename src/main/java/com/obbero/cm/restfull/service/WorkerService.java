package com.obbero.cm.restfull.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A service that handles each started Intent in onHandleIntent on a pool of at most maxThreads
 * threads, and sends the outcome back to the ResultReceiver the Intent carries.
 */
public abstract class WorkerService extends Service {

	public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extras.receiver";

	private static final int SUCCESS_CODE = 0;
	private static final int ERROR_CODE = -1;

	/**
	 * The int under this key tells the listeners which failure it was; NetworkErrorLog shows
	 * "数据解析错误" for a data failure and nothing for a connection failure.
	 */
	private static final String RECEIVER_EXTRA_ERROR_TYPE = "com.foxykeep.datadroid.extras.error";
	private static final int ERROR_TYPE_CONNEXION = 1;
	private static final int ERROR_TYPE_DATA = 2;

	private final ThreadPoolExecutor mThreadPool;

	public WorkerService(int maxThreads) {
		// Core and max are both maxThreads and the queue is unbounded, so at most maxThreads
		// requests run while the rest wait. Idle threads end after 1 second.
		mThreadPool = new ThreadPoolExecutor(maxThreads, maxThreads, 1, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		mThreadPool.allowCoreThreadTimeOut(true);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					onHandleIntent(intent);
				} finally {
					// stopSelf(startId) stops the service only after the latest start, so an
					// earlier request that finishes does not stop it early.
					stopSelf(startId);
				}
			}
		});
		// A killed service is not restarted, so the Intents it had not handled are not
		// redelivered.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Requests already running still finish and reply.
		mThreadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Runs on a pool thread. */
	protected abstract void onHandleIntent(Intent intent);

	protected void sendSuccess(Intent intent, Bundle data) {
		// data may be null on success.
		sendResult(intent, data, SUCCESS_CODE);
	}

	protected void sendConnexionFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_CONNEXION);
	}

	protected void sendDataFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_DATA);
	}

	private void sendFailure(Intent intent, Bundle data, int errorType) {
		// A null Bundle is replaced, so a failure always carries its error type.
		if (data == null) {
			data = new Bundle();
		}
		data.putInt(RECEIVER_EXTRA_ERROR_TYPE, errorType);
		sendResult(intent, data, ERROR_CODE);
	}

	private void sendResult(Intent intent, Bundle data, int code) {
		ResultReceiver receiver = intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
		// An Intent without a receiver gets no reply.
		if (receiver != null) {
			receiver.send(code, data);
		}
	}
}
