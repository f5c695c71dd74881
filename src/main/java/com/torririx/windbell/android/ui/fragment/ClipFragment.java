/*
 * Lets the user crop a local image and upload it as either a portrait or a user card. initData
 * shows a progress dialog and loads the image named by the bundle's "path" on a background thread,
 * sized to the screen. It then hands the image to the ClipImageLayout on the UI thread. The button
 * picks the upload by the bundle's "type": getClipPic saves the crop as a JPEG file, and
 * HttpHelper uploads it with the user id and cookie. On success, the server's image path goes back
 * to the calling activity as a "path" extra with RESULT_OK.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kesar.library.utils.FileUtils;
import com.kesar.library.utils.ImageUtils;
import com.kesar.library.utils.KLog;
import com.kesar.library.utils.ScreenUtils;
import com.kesar.library.utils.UUIDUtils;
import com.kesar.library.widget.clip.ClipImageLayout;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 裁剪图片
 */
@EFragment(R.layout.frag_clip_headimg)
public class ClipFragment extends TitleBarFragment {

    @ViewById(R.id.clip_image_layout)
    ClipImageLayout mClipImageLayout;

    ProgressDialog mLoadingDialog;

    /**
     * Holds the decoded full image; this fragment recycles it in onDestroy.
     */
    Bitmap mBitmap;


    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }


    @Override
    public void onDestroy() {
        // Recycled before super.onDestroy to free the bitmap memory when the page goes away;
        // nulling it prevents a second recycle.
        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

    @AfterViews
    protected void initData() {
        showDialog();
        loadImage();
    }

    @Background
    void loadImage() {
        String imagePath = getBundleData().getString("path");
        // An empty path, or a path to a file that does not exist, ends loading here with a toast.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            ToastUtils.show(outsideAty.getBaseContext(), "图片路径错误");
        } else {
            // 加载成一个屏幕大小的图片
            try {
                Point p = ScreenUtils.getScreenSize(outsideAty.getBaseContext());
                KLog.debug(p.x + "x" + p.y);
                // Decoded against the screen's width and height; for example, a 1080x1920 screen
                // requests a 1080x1920 target. The debug lines log the requested and the actual
                // sizes.
                mBitmap = ImageUtils.getLocalBitmap(imagePath, p.x, p.y);
                KLog.debug(mBitmap.getWidth() + "x" + mBitmap.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result and an exception while decoding both leave mBitmap null and end with a
            // failure toast.
            if (mBitmap == null) {
                ToastUtils.show(outsideAty.getBaseContext(), "图片加载失败");
            } else {
                showImage();
            }
        }
    }

    @UiThread
    void showImage() {
        // Closes the dialog opened in initData once the image is ready.
        dismissDialog();
        mClipImageLayout.setBitmap(mBitmap);
    }

    @Click(R.id.clip_image_btn)
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.clip_image_btn:
                // Any type other than "Portrait" goes to the user-card upload.
                if (getBundleData().getString("type").equals("Portrait")) {
                    uploadPortrait();
                    Log.i("widgetClick:","uploadPortrait");
                }else{
                    uploadUserCard();
                    Log.i("widgetClick:","uploadUserCard");
                }
                break;
        }

    }

    @Background
    void uploadPortrait() {
        // The upload runs on a background thread, and showDialog is posted to the UI thread.
        showDialog();
        String thumbnailPortrait = getClipPic();
        // A null path means saving the crop failed, so no upload is attempted.
        if (thumbnailPortrait == null) {
            dismissDialog();
            showToast("图片裁剪失败");
            return;
        }
        HttpHelper.doUploadUserPortrait(AppContext.getUserInfo().getUser_id(), new File(thumbnailPortrait), AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    if (object.getBoolean("success")) {
                        // The server's stored portrait path goes back to the caller under the
                        // "path" extra before the page closes.
                        String path = object.getString("thumbnail_portrait");
                        Intent intent = new Intent();
                        intent.putExtra("path", path);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        onBackClick();
                    }
                    // The server message is toasted whether or not the upload succeeded.
                    showToast(object.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // Closes the dialog after the request ends, on success or failure.
                dismissDialog();
            }
        });
    }

    @Background
    void uploadUserCard() {
        showDialog();
        String thumbnailUserCard = getClipPic();
        if (thumbnailUserCard == null) {
            dismissDialog();
            showToast("图片裁剪失败");
            return;
        }
        HttpHelper.doUploadUserCard(AppContext.getUserInfo().getUser_id(), new File(thumbnailUserCard), AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    if (object.getBoolean("success")) {
                        // Same flow as the portrait upload, but the returned path is read from
                        // "card_pic".
                        String path = object.getString("card_pic");
                        Intent intent = new Intent();
                        intent.putExtra("path", path);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        onBackClick();
                    }
                    showToast(object.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Overridden with UiThread so the background upload methods can show toasts.
     */
    @Override
    @UiThread
    public void showToast(String text) {
        ToastUtils.show(outsideAty.getBaseContext(), text);
    }

    public final static int IMAGE_CLIP = 0x145;
    public final static int IMAGE_CARD_CLIP = 0x146;

    String getClipPic() {
        // Crops the area currently framed by ClipImageLayout, saves it under a random UUID name in
        // the image cache folder and recycles the crop. Returns the file path, or null if any save
        // step throws.
        Bitmap bitmap = mClipImageLayout.clipRect();
        String path = null;
        String fileName = UUIDUtils.getUUID() + ".jpg";
        try {
            File dir = FileUtils.getSaveFolder("/WindBell/imageCache");
            path = dir.getAbsolutePath() + File.separator + fileName;
            ImageUtils.saveOrginalImage(bitmap, path);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            KLog.debug("图片裁剪失败");
            path = null;
        }
        return path;
    }

    /**
     * Same steps as getClipPic: crop, save as a UUID-named JPEG in the cache folder, then return
     * the path or null.
     */
    String getClipPho(){
        Bitmap bitmap = mClipImageLayout.clipRect();
        String path = null;
        String fileName = UUIDUtils.getUUID() + ".jpg";
        try {
            File dir = FileUtils.getSaveFolder("/WindBell/imageCache");
            path = dir.getAbsolutePath() + File.separator + fileName;
            ImageUtils.saveOrginalImage(bitmap, path);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            KLog.debug("图片裁剪失败");
            path = null;
        }
        return path;
    }

    @UiThread
    void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(outsideAty);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("请稍后中...");
        }
        mLoadingDialog.show();
    }


    @UiThread
    void dismissDialog() {
        // Dismisses only a dialog that is showing and keeps the instance, so the next showDialog
        // reuses it.
        if (mLoadingDialog != null)
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
    }

}
