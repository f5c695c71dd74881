/*
 * Wraps a Wall with picture and thumbnail lists and the current user's like flag, and toggles that
 * flag. A toggle flips is_attitudes and moves the wall's attitudes count by one so the count
 * changes at once. The CallBack variant then calls onPrepare and updateFaver, which posts the
 * flag, user id and wall id with the session cookie, toasts the server's msg and reports onSuccess
 * only when the reply's success field is true.
 */
package com.torririx.windbell.model.domain;

import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;

public class WallDetail implements Serializable {
	/**
	 * Every toggle and updateFaver dereference this, so it must be set first.
	 */
	private Wall wall;
	private List<String> orginal_pictures;
	private List<String> thumbnail_pictures;
	private boolean is_attitudes;

	public Wall getWall() {
		return wall;
	}

	public void setWall(Wall wall) {
		this.wall = wall;
	}

	public boolean isIs_attitudes() {
		return is_attitudes;
	}

	public void setIs_attitudes(boolean is_attitudes) {
		this.is_attitudes = is_attitudes;
	}

	public List<String> getOrginal_pictures() {
		return orginal_pictures;
	}

	public void setOrginal_pictures(List<String> orginal_pictures) {
		this.orginal_pictures = orginal_pictures;
	}

	public List<String> getThumbnail_pictures() {
		return thumbnail_pictures;
	}

	public void setThumbnail_pictures(List<String> thumbnail_pictures) {
		this.thumbnail_pictures = thumbnail_pictures;
	}

	@Override
	public String toString() {
		return "WallDetail [wall=" + wall + ", orginal_pictures="
				+ orginal_pictures + ", thumbnail_pictures="
				+ thumbnail_pictures + ", is_attitudes=" + is_attitudes + "]";
	}

	/**
	 * Local-only: false to true adds one to the wall's attitudes count, true to false subtracts
	 * one, e.g. 3 becomes 4 and back to 3 on a second call.
	 */
	public void setIs_attitudes() {
		is_attitudes = !is_attitudes;
		if (is_attitudes) {
			wall.setAttitudes_count(wall.getAttitudes_count() + 1);
		} else {
			wall.setAttitudes_count(wall.getAttitudes_count() - 1);
		}

	}

	/**
	 * Flips first, so the request carries the new flag; onPrepare runs before the request is
	 * started.
	 */
	public void setIs_attitudes(final CallBack callBack) {
		is_attitudes = !is_attitudes;
		if (is_attitudes) {
			wall.setAttitudes_count(wall.getAttitudes_count() + 1);
		} else {
			wall.setAttitudes_count(wall.getAttitudes_count() - 1);
		}
		callBack.onPrepare();
		updateFaver(callBack);
	}

	public void updateFaver(final CallBack callBack) {
		WallFavor favor = new WallFavor();
		favor.setIs_attitudes(is_attitudes);
		// AppContext.getUserInfo() must be non-null or this line throws.
		favor.setUser_id(AppContext.getUserInfo().getUser_id());
		favor.setWall_id(wall.getWall_id());

		HttpHelper.doUpdateWallCollection(favor, AppContext.getCookie(),
				new HttpHelper.CallBack() {
					@Override
					public void onSuccess(String strResult) {
						super.onSuccess(strResult);
						try {
							JSONObject jsonObject = new JSONObject(strResult);
							ViewInject.toast(jsonObject.getString("msg"));
							// The msg toast already ran; a missing msg or success field throws
							// JSONException, which ends in onFailure.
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
						// Transport failure: no toast, only onFailure.
						super.onFailure(errorNo, strMsg);
						callBack.onFailure();
					}

				});

	}

	/**
	 * onPrepare is called synchronously before the request; onSuccess or onFailure follows once
	 * the reply is handled.
	 */
	public interface CallBack {
		public void onPrepare();

		public void onSuccess();

		public void onFailure();
	}
}
