/*
 * Shows one image full screen, chosen from the host's bundle data. If "file_uri" names an existing
 * file, the image comes from ImageCache or is decoded off the UI thread by LoadLocalBigImgTask.
 * Otherwise, if "remotepath" is set, it is downloaded behind a spinner dialog, decoded to screen
 * size and cached under its local path. If neither applies, the default drawable is shown. Tapping
 * the image or pressing back finishes the host activity.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.torririx.windbell.R;
import com.torririx.windbell.easemob.task.LoadLocalBigImgTask;
import com.torririx.windbell.easemob.utils.ImageCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.kymjs.kjframe.widget.ScaleImageView;

@EFragment(R.layout.frag_show_big_image)
public class ShowBigImageFragment extends TitleBarFragment {
	
    @ViewById(R.id.show_big_image_img)
    ScaleImageView mImgBigPic;
    @ViewById(R.id.pb_load_local)
    ProgressBar loadLocalPb;

	private ProgressDialog pd;
	private Bitmap bitmap;
	private boolean isDownloaded;
	private int default_res = R.drawable.default_image;
	private String localFilePath;

	@AfterViews
	protected void initData() {
		setTitle("查看大图");
		String file_uri=getBundleData().getString("file_uri");
		String remotepath=getBundleData().getString("remotepath");
		String secret = getBundleData().getString("secret");
		// The local file wins only when its path is set and the file exists; a stale path falls
		// through to the remote path.
		if (file_uri != null && new File(file_uri).exists()) {
			DisplayMetrics metrics = new DisplayMetrics();
			outsideAty.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			bitmap = ImageCache.getInstance().get(file_uri);
			if (bitmap == null) {
                LoadLocalBigImgTask task = new LoadLocalBigImgTask(outsideAty, file_uri, mImgBigPic, loadLocalPb, 640, 960);
                // executeOnExecutor exists only from API 11, so older devices fall back to
                // execute(); on newer ones the thread pool lets the decode run in parallel with
                // other tasks.
                if (Build.VERSION.SDK_INT > 10) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    task.execute();
                }
			} else {
				mImgBigPic.setImageBitmap(bitmap);
			}
		} else if (remotepath != null) { //IM
		    Map<String, String> headers = new HashMap<String, String>();
		    // The share-secret header is sent only for a non-empty secret; otherwise the headers
		    // map stays empty.
		    if(!TextUtils.isEmpty(secret)){
		        headers.put("share-secret", secret);
            }
			downloadImage(remotepath, headers);
		}else{
			mImgBigPic.setImageResource(default_res);
		}
	}

	@Click(R.id.show_big_image_img)
	public void widgetClick(View v) {
		switch (v.getId()) {
			case R.id.show_big_image_img:
				outsideAty.finish();
				break;
		}
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		outsideAty.finish();
	}

	/**
	 * 根据网络地址获取对应的本地图片保存路径
	 */
	public String getLocalFilePath(String remoteUrl) {
		String localPath;
		if (remoteUrl.contains("/")) {
			localPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
					+ remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
		} else {
			localPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
		}
		return localPath;
	}


	/**
	 * The spinner cannot be dismissed by touching outside it, so it stays up until a callback
	 * dismisses it.
	 */
	void downloadImage(String remoteFilePath, Map<String, String> headers) {
		String downloadMsg = getResources().getString(R.string.Download_the_pictures);
		pd = new ProgressDialog(outsideAty);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(downloadMsg);
		pd.show();

		// Stored in a field before the download starts, because the callbacks read it later to
		// decode or delete the file.
		localFilePath = getLocalFilePath(remoteFilePath);

		EMCallBack callback = new EMCallBack() {

			@Override
			public void onSuccess() {

				// Views are updated only on the UI thread, so decoding and display are posted
				// there regardless of which thread calls back.
				outsideAty.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DisplayMetrics metrics = new DisplayMetrics();
						outsideAty.getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int screenWidth = metrics.widthPixels;
						int screenHeight = metrics.heightPixels;

						bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
						// A file that fails to decode shows the default image, and isDownloaded
						// stays false.
						if (bitmap == null) {
							mImgBigPic.setImageResource(default_res);
						} else {
							mImgBigPic.setImageBitmap(bitmap);
							// Cached under the local path, the same key form that file_uri lookups
							// use.
							ImageCache.getInstance().put(localFilePath, bitmap);
							isDownloaded = true;
						}
						if (pd!=null) {
							pd.dismiss();
						}

					}
				});
			}

			@Override
			public void onError(int error, String msg) {
				// Any partial file at the target path is removed so a later attempt does not find
				// a broken image.
				File file =new File(localFilePath);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				outsideAty.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						mImgBigPic.setImageResource(default_res);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				final String progressMsg = getResources().getString(R.string.Download_the_pictures_new);
				outsideAty.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// For example, progress 42 shows the progress text followed by "42%".
						pd.setMessage(progressMsg + progress + "%");
					}
				});
			}

		};

		EMChatManager.getInstance().downloadFile(remoteFilePath, localFilePath, headers, callback);

	}
}
