/*
 * Lets the user compose a post with a title, body text and up to nine pictures, then submits it.
 * Picture paths live in mPicPaths, which ends with an empty-string placeholder that the grid shows
 * as the add tile until nine real pictures are present. Picking from the camera or album returns
 * through onActivityResult into addImagePath, and delete taps go through removeImagePath. On
 * submit, checkInput fills the shared wall object. When pictures are attached they are uploaded
 * first, and the server's returned picture strings replace the local paths before the post itself
 * is sent by uploadData.
 */
package com.torririx.windbell.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kesar.library.utils.AddImageUtils;
import com.kesar.library.utils.DateUtils;
import com.kesar.library.utils.FileUtils;
import com.kesar.library.utils.KeyBoardUtils;
import com.kesar.library.widget.ExpandGridView;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.CommonAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.StringUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Wall;
import com.torririx.windbell.widget.BottomPopupOption;
import com.torririx.windbell.widget.NoTitleDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表帖子
 */
@EActivity(R.layout.aty_edit_wall)
public class EditWallActivity extends CommonActivity {

	@ViewById(R.id.edit_wall_et_title)
	EditText mEtTitle;

	@ViewById(R.id.edit_wall_et_content)
	EditText mEtContent;

	@ViewById(R.id.tv_wall_et_title)
	TextView mTvTitle;

	@ViewById(R.id.tv_wall_et_content)
	TextView mTvContent;

	@ViewById(R.id.edit_wall_gv_pic)
	ExpandGridView mGvPic;

	@ViewById(R.id.edit_wall_tv_send)
	Button mBtnSend;

	/**
	 * Created lazily by showDialog and reused for later submits.
	 */
	ProgressDialog mLoadingDialog;

	GirdViewPicAdapter mAdapter;
	/**
	 * Holds real picture paths in order plus at most one placeholder, which is kept last while
	 * fewer than nine pictures exist.
	 */
	List<String> mPicPaths = new ArrayList<String>();

	final String emptyStr = "";

	/**
	 * Created on the first valid submit and reused afterwards, so a retry overwrites the same
	 * object's fields.
	 */
	Wall wall;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera or album results are ignored, so no placeholder bookkeeping happens.
		if (resultCode == RESULT_OK) {
			doSelectedPic(requestCode, data);
		}
	}
	
	@AfterViews
	public void initWidget() {
		mBtnSend.setTextColor(getResources().getColor(R.color.edit_wall_btn_send));
		// Starts the list with only the placeholder, so the grid first shows just the add tile.
		mPicPaths.add(emptyStr);
		mAdapter = new GirdViewPicAdapter(this, mPicPaths);
		mGvPic.setAdapter(mAdapter);
		mGvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the placeholder tile opens the picker. Tapping a real picture does nothing
				// here, since deletion has its own button.
				if (emptyStr.equals(mPicPaths.get(position))) {
					hideSoftKeyboard(mGvPic);
					showActionSheet();
				}
			}
		});
		mEtTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the characters left out of 15, for example 12 after typing "abc". The
				// count goes negative once the text passes 15.
				mTvTitle.setText(15 - s.toString().length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining count out of 200. The send button colour is recomputed only here, so
				// edits to the title alone leave the colour unchanged.
				mTvContent.setText(200 - s.toString().length() + "");
				
				if (mEtContent.getText().toString().length() > 0 && mEtTitle.getText().toString().length() > 0) {
					mBtnSend.setTextColor(getResources().getColor(R.color.app_color));
				} else {
					mBtnSend.setTextColor(getResources().getColor(R.color.edit_wall_btn_send));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Click({ R.id.titlebar_btn_back, R.id.edit_wall_tv_send })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:
			onBackPressed();
			break;
		case R.id.edit_wall_tv_send:
			doSubmit();
			break;
		}
	}

	void doSubmit() {
		if (checkInput()) {
			// Runs before any request so the send button is disabled while uploads are in flight.
			showDialog();
			if (isHasPics()) {
				// Strips the placeholder so only real paths are joined into the request.
				List<String> picPaths = new ArrayList<String>();
				for (String picPath : mPicPaths) {
					if (!picPath.equals(emptyStr)) {
						picPaths.add(picPath);
					}
				}

				// The joined string goes into both picture fields. uploadDataWithPics later splits
				// the original-pictures field back into a list.
				String picsStr = StringUtils.listToString(picPaths);
				wall.setThumbnail_pictures(picsStr);
				wall.setOrginal_pictures(picsStr);

				uploadDataWithPics(wall);
			} else {
				// A retried post drops the pictures of an earlier submit.
				wall.setThumbnail_pictures(null);
				wall.setOrginal_pictures(null);
				uploadData(wall);
			}
		}
	}

	/**
	 * 检查用户输入是否合法
	 */
	boolean checkInput() {
		// Returns false and shows a toast for whichever of title or content is empty first. Only
		// when both are present does it fill wall and return true.
		boolean flag = false;
		String title = mEtTitle.getText().toString();
		String content = mEtContent.getText().toString();
		if (TextUtils.isEmpty(title)) {
			showToast("标题不能为空");
		} else if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
		} else {
			if (wall == null) {
				wall = new Wall();
			}
			wall.setTitle(title);
			wall.setContent(content);

			// The creation time is refreshed on every submit attempt, not kept from the first one.
			wall.setCreate_time(DateUtils.DateToString(new Date(), DateUtils.DateStyle.YYYY_MM_DD_HH_MM_SS));
			wall.setUser(AppContext.getUserInfo());

			flag = true;
		}
		return flag;
	}

	/**
	 * Makes a two-step upload: pictures first, then the post. The post is only sent after the
	 * server reports success for the pictures.
	 */
	void uploadDataWithPics(final Wall wall) {

		List<String> picPaths = StringUtils.stringToList(wall.getOrginal_pictures());
		HttpHelper.doUploadWallPics(picPaths, AppContext.getCookie(), new HttpHelper.CallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t);
					if (object.getBoolean("success")) {
						// Server-returned picture strings replace the local file paths before the
						// post is sent.
						wall.setOrginal_pictures(object.getString("orginal_pictures"));
						wall.setThumbnail_pictures(object.getString("thumbnail_pictures"));
						uploadData(wall);
					}
					// The server message is shown whether or not the upload succeeded.
					showToast(object.getString("msg"));
					mBtnSend.setTextColor(getResources().getColor(R.color.edit_wall_btn_send));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Re-enables the send button and hides the progress dialog once this request ends.
				dismissDialog();
			}
		});
	}

	void uploadData(Wall wall) {
		HttpHelper.doAddWall(wall, AppContext.getCookie(), new HttpHelper.CallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t);
					// On success the caller gets RESULT_OK and this screen closes. Otherwise the
					// message is shown and the user can resubmit.
					if (object.getBoolean("success")) {
						setResult(RESULT_OK);
						finish();
					}
					showToast(object.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissDialog();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation instead of closing. The right button only dismisses the dialog.
		new NoTitleDialog(this).setContent(R.string.dialog_edit_wall_title)
				.setLeftStr(R.string.dialog_edit_wall_secede).setRightStr(R.string.dialog_new_reply_cancel)
				.setClickListener(new NoTitleDialog.ClickListener() {

					@Override
					public void onRightClick() {
					}

					@Override
					public void onLeftClick() {
						// Leaving without posting reports RESULT_CANCELED to the caller.
						setResult(RESULT_CANCELED);
						finishWithAnim();
					}
				})
				.show();
	}

	/**
	 * 显示选择图片的方式
	 */
	public void showActionSheet() {
		final BottomPopupOption bottomPopupOption = new BottomPopupOption(this);
		bottomPopupOption.setItemText("拍照", "相册");
		bottomPopupOption.showPopupWindow();
		bottomPopupOption.setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				bottomPopupOption.dismiss();
				// Position 0 launches the camera with a cache directory for the photo, and
				// position 1 opens the album. Both results return through onActivityResult.
				switch (itemPosition) {
				case 0:
					AddImageUtils.takePhoto(EditWallActivity.this, "/WindBell/imageCache");
					break;
				case 1:
					AddImageUtils.fromAlbum(EditWallActivity.this);
					break;
				}
			}
		});
	}

	void doSelectedPic(int requestCode, Intent data) {
		switch (requestCode) {
		// picked from the album
		case 581:
			String picPath = FileUtils.Uri2FilePath(getBaseContext(), data.getData());
			addImagePath(picPath);
			break;
		// taken with the camera
		case 324:
			try {
				// A camera result is handled only when no intent data comes back and the photo
				// file is known. Its path is then taken from the photo file.
				if (data == null && AddImageUtils.getPhotoFile() != null) {
					String path = AddImageUtils.getPhotoFile().toString();
					addImagePath(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 添加图片
	 */
	void addImagePath(String path) {
		// The size is read before the placeholder is removed. With 8 pictures plus the
		// placeholder, size is 9, the new path becomes the ninth picture, and no placeholder is
		// re-added. With 3 pictures plus the placeholder, size is 4, and the list ends as 4
		// pictures plus the placeholder.
		int size = mPicPaths.size();

		// Once nine real pictures are present, further picks are dropped silently.
		if (!isFullPics()) {
			mPicPaths.remove(emptyStr);
			mPicPaths.add(path);
			if (size != 9) {
				mPicPaths.add(emptyStr);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除图片
	 */
	void removeImagePath(String data) {
		int size = mPicPaths.size();
		// When the grid is full, the placeholder is appended first, so removing one picture leaves
		// 8 plus the add tile.
		if (size == 9 && !emptyStr.equals(mPicPaths.get(size - 1))) {
			mPicPaths.add(emptyStr);
		}

		// Removes the first entry equal to data, so with duplicate paths only one copy is dropped.
		mPicPaths.remove(data);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 判断是否已经添加图片
	 */
	boolean isHasPics() {
		// False for an empty list or one holding only the placeholder. True once any real path is
		// present.
		return !(mPicPaths.isEmpty() || (mPicPaths.size() == 1 && mPicPaths.get(0).equals(emptyStr)));
	}

	/**
	 * 判断是否存满9张
	 */
	boolean isFullPics() {
		int size = mPicPaths.size();
		// Full means at least nine entries with a real path last, meaning no add tile remains.
		return size > 8 && !emptyStr.equals(mPicPaths.get(size - 1));
	}

	void showDialog() {
		// Blocks repeated taps on send until dismissDialog re-enables the button.
		mBtnSend.setClickable(false);
		KeyBoardUtils.hideKeyboard(this);

		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(EditWallActivity.this);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setMessage("提交中...");
		}
		mLoadingDialog.show();
	}

	void dismissDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		mBtnSend.setClickable(true);
	}

	class GirdViewPicAdapter extends CommonAdapter<String> {

		public GirdViewPicAdapter(Context cxt, List<String> datas) {
			super(cxt, datas, R.layout.item_gv_pic_delete);
		}

		@Override
		public View convert(View convertView, String data) {
			ImageView imageView = (ImageView) convertView.findViewById(R.id.gv_pic_img_pic);
			ImageView delete = (ImageView) convertView.findViewById(R.id.gv_pic_img_delete);
			// Because grid views are recycled, the placeholder tile must hide the delete button
			// and clear its listener, or a stale delete could fire.
			if (emptyStr.equals(data)) {
				Glide.with(EditWallActivity.this).load(R.drawable.btn_sendphoto_n).into(imageView);
				delete.setVisibility(View.GONE);
				delete.setOnClickListener(null);
			} else {
				Glide.with(EditWallActivity.this).load(data).into(imageView);
				delete.setVisibility(View.VISIBLE);
				// The tag carries this picture's path to the shared delete listener.
				delete.setTag(data);
				delete.setOnClickListener(deleteImageOnClickListener);
			}

			return convertView;
		}
	}

	View.OnClickListener deleteImageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			new NoTitleDialog(EditWallActivity.this).setContent("要删除这张图片嘛").setLeftStr(R.string.dialog_new_reply_sure)
					.setRightStr(R.string.dialog_new_reply_cancel).setClickListener(new NoTitleDialog.ClickListener() {

						@Override
						public void onRightClick() {
						}

						@Override
						public void onLeftClick() {
							// The tag is turned back into the path string that removeImagePath
							// matches against mPicPaths.
							removeImagePath(v.getTag() + "");
						}
					}).show();
		}
	};


	public void hideSoftKeyboard(View view) {
		// Hides the soft keyboard from the given view's window before the picture chooser pops up.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
