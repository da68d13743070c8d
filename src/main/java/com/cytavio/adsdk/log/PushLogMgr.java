/*
 * Reports user action logs to the server one at a time and keeps failed ones in a local store so
 * they can be sent later as a single batch. submitLog either fails at once when the network is
 * down or issues a SubmitLogRequest. Results come back through onRequestCompleted, which routes
 * single results to onSubmitLogCompleted and batch failures back into the store. uploadLog drains
 * the store into one SubmitBatchLogRequest. Listener callbacks are posted through a Handler, so
 * they run on the thread that created the manager.
 */
package com.cytavio.adsdk.log;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cytavio.adsdk.api.SubmitLogListener;
import com.cytavio.adsdk.api.SubmitLogResult;
import com.cytavio.adsdk.biz.request.BaseRequest;
import com.cytavio.adsdk.biz.request.RequestListener;
import com.cytavio.adsdk.biz.request.RequestMgr;
import com.cytavio.adsdk.biz.request.SubmitBatchLogRequest;
import com.cytavio.adsdk.biz.request.SubmitLogRequest;
import com.cytavio.adsdk.util.Log;
import com.cytavio.adsdk.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLogMgr implements RequestListener {
	private static final String TAG = "PushLogMgr";
	public static final int VIA_MARKET = 1;
	public static final int VIA_SUBSCRIBE = 2;
	public static final int VIA_SILENCE = 3;
	public static final int VIA_APP = 4;
	
	private static final int SUBMIT_LOG_COMPLETED = 1;
	
	/**
	 * Process-wide instance, null until createInstance is first called, so getInstance returns
	 * null before then.
	 */
	private static PushLogMgr pushLogMgr;
	private String mClientID;
	private SubmitLogListener mListener;
	private PushLogStore mLogStore;
	
	private PushLogMgr(Context context, String clientID) {
		mClientID = clientID;
		// The manager builds its own store instance rather than going through
		// PushLogStore.createInstance.
		mLogStore = new PushLogStore(context);
		
	}

	/**
	 * Only the first call builds the manager; later calls return it unchanged and ignore their
	 * context and clientID.
	 */
	public static PushLogMgr createInstance(Context context, String clientID) {
		if (pushLogMgr == null) {
			pushLogMgr = new PushLogMgr(context, clientID);
		}

		return pushLogMgr;
	}

	public static PushLogMgr getInstance() {
		return pushLogMgr;
	}
	
	public void setSubmitLogListener(SubmitLogListener listener) {
		mListener = listener;
	}
	
	/* *
	 * 上报用户行为日志
	 * */
	public void submitLog(ActionLog log) {
		Log.e(TAG, "type:" + log.getType() + ",via:" + log.getVia()
				+ ",resId:" + log.getResId() + ",pushId:"
				+ log.getPushId() + ",userId:"+log.getUserId());
		// 检测网络状态
		if (NetUtil.isNetDisconnected()) {
			// With no network no request is made, and the log is treated as a failed submit: a
			// listener gets a default result and a resendable log is stored.
			onSubmitLogCompleted(false, log, null);
		} else {
			doSubmitLog(log);
		}
	}
	
	/**
	 * Synchronized on the same monitor as both saveLog methods, so reading and clearing the store
	 * cannot interleave with a failed log being appended.
	 */
	public synchronized void uploadLog() {
		String value = mLogStore.getLog();
		// Nothing is sent when the store is empty or has never been written.
		if (value != null && !value.equals("")) {
			Log.d(TAG, "SAVED LOG="+value);
			// The store is cleared before the request is issued, without waiting for its result,
			// so a failed batch put back through onRequestCompleted case 6 is not cleared with it.
			mLogStore.removeLog();
			doSubmitBatchUserEvent(value);
			
			Log.d(TAG, "uploadLog finished");
		}
	}

	private void doSubmitLog(ActionLog log) {
		RequestMgr.getInstance().request(
				new SubmitLogRequest(mClientID, log, this));
	}
	
	private void doSubmitBatchUserEvent(String logStr) {
		RequestMgr.getInstance().request(
				new SubmitBatchLogRequest(mClientID, logStr, this));
	}
	
	private synchronized void saveLog(ActionLog log) {
		mLogStore.saveLog(log);
	}
	
	private synchronized void saveLog(String logStr) {
		mLogStore.saveLog(logStr);
	}

	@Override
	public void onRequestSucceeded(String response) {}

	@Override
	public void onRequestFailed(int respStatus) {}

	@Override
	public void onRequestException() {}
	
	@Override
	public void onRequestCompleted(boolean isSuccess, BaseRequest request) {
		// Type 5 is handled as a single-log request and type 6 as a batch, and any other type is
		// ignored. The three other listener callbacks are empty, so this is the only place results
		// are acted on.
		switch (request.getMethodType()) {
		case 5:
			SubmitLogRequest submitLogRequest = (SubmitLogRequest)request;
			onSubmitLogCompleted(isSuccess, submitLogRequest.getActionLog(),
					submitLogRequest.getResponse());
			break;
		case 6:
			// A failed batch string is appended back to the store as it is, after anything saved
			// since, so the next uploadLog retries it.
			if (!isSuccess) {
				SubmitBatchLogRequest submitBatchLogRequest = (SubmitBatchLogRequest)request;
				saveLog(submitBatchLogRequest.getLogStr());
			}
			break;
		}	
	}
	
	private void onSubmitLogCompleted(boolean isSuccess, ActionLog log, String responseStr) {
		// Notifying and saving are independent, so a failed resendable log is stored even when no
		// listener is set.
		if (log.isNeedNotify() && mListener != null) {
			SubmitLogResult result = genSubmitLogResult(isSuccess, responseStr);
 			
			SubmitLogResultPair resultPair = new SubmitLogResultPair();
			resultPair.log = log;
			resultPair.result = result;
			
			Message msg = new Message();
			msg.what = SUBMIT_LOG_COMPLETED;
			msg.obj = resultPair;
			myHandler.sendMessage(msg);
		}
		
		// Logs marked send-once are dropped on failure, and the others are stored for the next
		// batch upload.
		if (!log.isSendOnce()) {
			if (!isSuccess) {
				saveLog(log);
			}
		}
	}
	
	private SubmitLogResult genSubmitLogResult(boolean isSuccess, String responseStr) {
		SubmitLogResult result;
		// A failed request or a missing response yields a default SubmitLogResult instead of being
		// parsed.
		if (isSuccess && responseStr != null) {
			result = parseSubmitLogResult(responseStr);
		} else {
			result = new SubmitLogResult();
		}
		
		return result;
	}
	
	private SubmitLogResult parseSubmitLogResult(String responseStr) {
		SubmitLogResult result = new SubmitLogResult();
		try {
			JSONObject jsonObj = new JSONObject(responseStr);
			// Success means the response field result equals 1, and gold is optional. If parsing
			// throws, fields set so far are kept, so a missing result field leaves the default
			// result.
			result.setSuccess(1 == jsonObj.getInt("result"));
			if (jsonObj.has("gold")) {
				result.setGold(jsonObj.getInt("gold"));
			}
		} catch (JSONException ignore) {
			
		}
		
		return result;
	}
	
	/**
	 * Built with the no-argument constructor, the Handler is bound to the looper of the thread
	 * that constructs the manager, so that thread needs one.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SUBMIT_LOG_COMPLETED:
				// The listener is checked again because it may have been cleared after the message
				// was posted.
				if (mListener != null) {
					SubmitLogResultPair resultPair = (SubmitLogResultPair)msg.obj;
					ActionLog log = resultPair.log;
					mListener.onSubmitLogCompleted(resultPair.result,
							log.getType(), log.getResId(), log.getUserId());
				}
				break;
			}
		}
	};
	
	/**
	 * Carries the log and its parsed result together as the one object of a Message.
	 */
	private class SubmitLogResultPair {
		public ActionLog log;
		public SubmitLogResult result;
	}
}
