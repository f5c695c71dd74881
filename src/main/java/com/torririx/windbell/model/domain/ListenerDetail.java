/*
 * Holds a listener together with the current user's follow flag (is_attention), like flag
 * (is_attitudes), portrait, user card and two rank averages, and toggles the two flags. Each
 * toggle flips its flag and moves the matching count on the shared Listener up or down by one, so
 * the shown count changes at once. The CallBack variants then call onPrepare and updateFaver.
 * updateFaver posts both flags for this listener and the logged-in user with the session cookie,
 * toasts the server's msg, and reports onSuccess only when the reply's success field is true.
 */
package com.torririx.windbell.model.domain;

import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;

public class ListenerDetail implements Serializable {
	/**
	 * Listener whose attention and attitudes counts the toggles adjust; every toggle and
	 * updateFaver dereference it, so it must be set first.
	 */
	private Listener listener;

	private boolean is_attention;
	private boolean is_attitudes;
	private String portrait;
	private String userCard;
	private float attitude_rank_average;
	private float effect_rank_average; 
	
	public float getAttitude_rank_average() {
		return attitude_rank_average;
	}

	public void setAttitude_rank_average(float attitude_rank_average) {
		this.attitude_rank_average = attitude_rank_average;
	}

	public float getEffect_rank_average() {
		return effect_rank_average;
	}

	public void setEffect_rank_average(float effect_rank_average) {
		this.effect_rank_average = effect_rank_average;
	}

	/**
	 * Leaves listener null, so setListener is needed before any toggle.
	 */
	public ListenerDetail() {

	}

	public ListenerDetail(Listener listener) {
		this.listener = listener;
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isIs_attention() {
		return is_attention;
	}

	public void setIs_attention(boolean is_attention) {
		this.is_attention = is_attention;
	}

	public boolean isIs_attitudes() {
		return is_attitudes;
	}

	public void setIs_attitudes(boolean is_attitudes) {
		this.is_attitudes = is_attitudes;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getUserCard() {
		return userCard;
	}

	public void setUserCard(String userCard) {
		this.userCard = userCard;
	}

	/**
	 * Local-only toggle: false to true adds one to the listener's attention count, true to false
	 * subtracts one, e.g. count 5 becomes 6, and a second call brings it back to 5. No request is
	 * sent.
	 */
	public void setAttention() {
		is_attention = !is_attention;
		if (is_attention) {
			listener.setAttention_count(listener.getAttention_count() + 1);
		} else {
			listener.setAttention_count(listener.getAttention_count() - 1);
		}

	}

	/**
	 * Same local toggle as setAttention(), then onPrepare runs before updateFaver, so the request
	 * carries the already flipped flag.
	 */
	public void setAttention(final CallBack callBack) {
		is_attention = !is_attention;
		if (is_attention) {
			listener.setAttention_count(listener.getAttention_count() + 1);
		} else {
			listener.setAttention_count(listener.getAttention_count() - 1);
		}
		callBack.onPrepare();
		updateFaver(callBack);
	}

	/**
	 * Local-only counterpart of setAttention() for is_attitudes and the listener's attitudes
	 * count.
	 */
	public void setAttitudes() {
		is_attitudes = !is_attitudes;
		if (is_attitudes) {
			listener.setAttitudes_count(listener.getAttitudes_count() + 1);
		} else {
			listener.setAttitudes_count(listener.getAttitudes_count() - 1);
		}
	}

	/**
	 * Flips the like flag and count first, then onPrepare, then the request, in the same order as
	 * setAttention(CallBack).
	 */
	public void setAttitudes(final CallBack callBack) {
		is_attitudes = !is_attitudes;
		if (is_attitudes) {
			listener.setAttitudes_count(listener.getAttitudes_count() + 1);
		} else {
			listener.setAttitudes_count(listener.getAttitudes_count() - 1);
		}

		callBack.onPrepare();
		updateFaver(callBack);
	}

	/**
	 * Sends both flags in one request, whichever was toggled; object_id is the listener id and
	 * user_id comes from AppContext.getUserInfo(), which must be non-null.
	 */
	public void updateFaver(final CallBack callBack) {
		Favor favor = new Favor();
		favor.setIs_attention(is_attention);
		favor.setIs_attitudes(is_attitudes);

		favor.setObject_id(listener.getListener_id());
		favor.setUser_id(AppContext.getUserInfo().getUser_id());

		HttpHelper.doUpdateListenerFaver(favor, AppContext.getCookie(),
				new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String strResult) {
						super.onSuccess(strResult);
						try {
							JSONObject jsonObject = new JSONObject(strResult);
							ViewInject.toast(jsonObject.getString("msg"));
							// The msg toast runs before this check, so it shows on both outcomes;
							// a missing msg or success field throws JSONException and ends in
							// onFailure.
							if (jsonObject.getBoolean("success")) {
								callBack.onSuccess();
							} else {
								callBack.onFailure();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailure();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						callBack.onFailure();
					}

				});

	}

	@Override
	public String toString() {
		return "ListenerDetail [listener=" + listener + ", is_attention="
				+ is_attention + ", is_attitudes=" + is_attitudes + "]";
	}

	/**
	 * onPrepare is called synchronously before the request; onSuccess or onFailure follows when
	 * the reply is handled.
	 */
	public interface CallBack {
		public void onPrepare();

		public void onSuccess();

		public void onFailure();
	}
}
