/*
 * Wraps SessionApi calls for a team chat session: opening it, paging its history, reading its
 * order status and closing it. Opening and closing send a JSON body built here, including the
 * user's uid, next to a map that holds only the common parameters. The status, open and close
 * calls take the caller's Observer. History loading keeps the reply and delivers it to the
 * SessionCallback when the stream completes.
 */
package cn.lannenia.calculate.main.message.presenter;

import android.content.Context;

import rx.Observer;

import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.main.message.upload.SessionApi;
import cn.lannenia.calculate.main.message.view.SessionCallback;
import cn.lannenia.calculate.model.bean.message.CloseSessionBean;
import cn.lannenia.calculate.model.bean.message.OpenSessionBean;
import cn.lannenia.calculate.model.bean.message.SessionBean;
import cn.lannenia.calculate.model.bean.message.SessionStatusBean;
import cn.lannenia.calculate.util.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter
 */

public class SessionPresenter {

	private Context context;

	private SessionCallback view;

	private SessionApi api;

	public SessionPresenter(Context context, SessionCallback callback) {
		this.context = context;
		this.view = callback;
		this.api = new SessionApi(context);
	}

	/**
	 * 开启聊天
	 */
	public void openSession(long masterId, long orderId, Observer<OpenSessionBean> callback) {
		JSONObject json = new JSONObject();
		try {
			json.put("master_id", masterId);
			json.put("order_id", orderId);
			json.put("uid", UserManager.getInstance(context).getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, Object> map = new HashMap<>();
		CommonParams.addCommonParams(context, map);
		api.openSession(map, json.toString(), callback);
	}

	/**
	 * 加载历史聊天记录
	 */
	public void loadSessionMessages(String teamId, final int page, int size) {
		Map<String, Object> map = new HashMap<>();
		map.put("team_id", teamId);
		map.put("uid", UserManager.getInstance(context).getUid());
		map.put("page", page);
		map.put("size", size);
		CommonParams.addCommonParams(context, map);
		api.getSessionMessages(map, new Observer<SessionBean>() {

			// Keeps the onNext value for onCompleted, where page == 1 is passed to showSession as
			// the first-page flag. If nothing was emitted, completion shows nothing and does not
			// clear the session.
			SessionBean sessionBean;

			@Override
			public void onCompleted() {
				if (sessionBean != null && view != null) {
					view.showSession(sessionBean, page == 1);
				}
			}

			@Override
			public void onError(Throwable e) {
				if (view != null) {
					// Only an error clears the session view; a completion with no data leaves it
					// as it is.
					view.clearSession();
				}
			}

			@Override
			public void onNext(SessionBean sessionBean) {
				onSuccess(sessionBean);
			}

			public void onSuccess(SessionBean sessionBean) {
				this.sessionBean = sessionBean;
			}
		});
	}

	/**
	 * 获取当前会话接单状态
	 */
	public void loadSessionStatus(String teamId, Observer<SessionStatusBean> callback) {
		// Unlike the other calls here, this request carries no uid, only team_id and the common
		// parameters.
		Map<String, Object> map = new HashMap<>();
		map.put("team_id", teamId);
		CommonParams.addCommonParams(context, map);
		api.getSessionStatus(map, callback);
	}

	/**
	 * 发送消息告知服务端关闭会话
	 *
	 * @param refund
	 *            是否需要退款
	 * @param refundReason
	 *            退款原因
	 */
	public void closeSession(String teamId, boolean refund, String refundReason, Observer<CloseSessionBean> callback) {
		JSONObject json = new JSONObject();
		try {
			json.put("team_id", teamId);
			json.put("refund", refund);
			json.put("refund_reason", refundReason);
			json.put("uid", UserManager.getInstance(context).getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, Object> map = new HashMap<>();
		CommonParams.addCommonParams(context, map);
		api.closeSession(map, json.toString(), callback);
	}
}
