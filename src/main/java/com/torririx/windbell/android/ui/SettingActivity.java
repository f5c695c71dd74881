/*
 * Settings screen: shows the app's cache size and version, and sends taps on its items to password
 * change, message reminders, cache cleaning, sharing, feedback, update check, the about page and
 * logout. The cache size is read through PackageManager's getPackageSizeInfo, found by reflection;
 * the figures arrive later in PkgSizeObserver, which stores them in the activity's fields and
 * posts the cache size to the UI thread. Cleaning the cache after confirmation runs the same query
 * again, so the label updates once the new figures come back. The download method fetches an APK
 * with the KJHttp client set up in initData and opens the system installer once the file is saved.
 */
package com.torririx.windbell.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kesar.library.utils.KLog;
import com.pgyersdk.feedback.PgyFeedback;
import com.torririx.windbell.AppApplication;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppConfig;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.DataCleanHelper;
import com.torririx.windbell.helper.PgyHelper;
import com.torririx.windbell.widget.NoTitleDialog;

import java.io.File;
import java.lang.reflect.Method;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.FileUtils;

@EActivity(R.layout.aty_setting)
public class SettingActivity extends CommonActivity {

    String TAG = getClass().getSimpleName();
    /**
     * HTTP client with no response caching, created in initData and used by download.
     */
    KJHttp kjh;
    String app_url, version_num;

    @ViewById(R.id.setting_tv_new_version)
    TextView mTvNewVersion;

    @ViewById(R.id.setting_tv_cache)
    TextView mTvCache;

    ProgressDialog mLoadingDialog;
    /**
     * The four sizes are in bytes, written by PkgSizeObserver's callback and read on the UI
     * thread; they are zero until the first callback arrives.
     */
    long cachesize;  // 获取缓存信息
    long datasize;  // 获取数据信息
    long codesize;  // 获取应用信息
    long totalsize; // 获取总的大小信息

    @AfterViews
    public void initData() {
        // Both @AfterViews methods run once the views are bound; this one only prepares the HTTP
        // client.
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; // 不缓存
        kjh = new KJHttp(config);
    }

    @AfterViews
    public void initWidget() {
        try {
            // A failed size query is printed and ignored, leaving the cache label as the layout
            // set it.
            queryPackageSize(getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // AppConfig.HasNewVersion picks between the newer version named in AppConfig and the
        // installed one read by getVersionName.
        if (AppConfig.HasNewVersion) {
            mTvNewVersion.setText("有新版本V" + AppConfig.VersionName);
        } else {
            mTvNewVersion.setText("当前版本V" + getVersionName());
        }
    }

    @Click({2131558524, 2131558743, 2131558731, 2131558732, 2131558737, 2131558741, 2131558738, 2131558735, 2131558736,
            2131558733})
    public void widgetClick(View v) {
        // A click whose id has no case below does nothing.
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                onBackPressed();
                break;
            case R.id.setting_item_tv_change_pwd:
                startActivityWithAnim(ChangePasswordActivity_.class);
                break;
            case R.id.setting_item_tv_msg_remind:
                startActivityWithAnim(MessageRemindActivity_.class);
                break;
            case R.id.setting_item_tv_clean_cache:
                doCleanCache();
                break;
            case R.id.setting_item_tv_goto_share:
                Intent intent = new Intent(getBaseContext(), DialogGoShareActivity_.class);
                startActivity(intent);
                break;
            case R.id.setting_item_tv_suggestion_feedback:
                PgyFeedback.getInstance().showDialog(this);
                break;
            case R.id.setting_rl_version_update:
                doVersionUpdateByPgyer();
                break;
            case R.id.setting_item_tv_about_windbell:
                Intent intentAbout = new Intent(getBaseContext(), AboutWindBellActivity_.class);
                // The about page gets the installed version name under the "versionName" key.
                intentAbout.putExtra("versionName",getVersionName());
                startActivity(intentAbout);
                break;
            case R.id.btn_log_off:
                // Logs out (the main frame opens the login screen) and finishes this one so Back
                // cannot return here.
                AppApplication.getInstance().logout();
                finish();
                break;
        }
    }

    // 蒲公英检测新版本
    void doVersionUpdateByPgyer() {
        PgyHelper.updateVersion(this, new PgyHelper.CallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                // Only failure gives feedback here, a toast saying the app is already the latest
                // version; success does nothing in this screen.
                ToastUtils.show(getBaseContext(), "已经是最新版本");
            }
        });
    }

    // 获取当前版本号
    String getVersionName() {
        // Stays empty when the package lookup fails, so callers get an empty version name rather
        // than null.
        String versionName = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 任务描述：下载最新的APK，并安装
     *
     * @param url 下载链接
     */
    void download(String url) {
        // Downloads only when external storage is mounted; otherwise a toast asks the user to
        // insert an SD card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Files go in a WindBell folder at the root of external storage.
            final File folder = FileUtils.getSaveFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindBell");
            File tempFile = new File(folder + "/WindBell.apk.tmp");
            // Removes a leftover WindBell.apk.tmp in that folder before the download starts.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            kjh.download(folder + "/WindBell.apk", url,
                    new HttpCallBack() {
                        @Override
                        public void onLoading(long count, long current) {
                            // Runs on every progress report, so the toast is shown repeatedly
                            // while the download goes on.
                            super.onLoading(count, current);
                            ToastUtils.show(getBaseContext(), "正在为你下载新版本");
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            ToastUtils.show(getBaseContext(), "下载失败");
                            KLog.debug("errorNo: " + errorNo + "  strMsg: "
                                    + strMsg);
                        }

                        @Override
                        public void onSuccess(byte[] t) {
                            super.onSuccess(t);
                            ToastUtils.show(getBaseContext(), "下载完成");
                            // Installs from the final path given to download, not from the
                            // temporary file name.
                            installAPK(new File(folder + "/WindBell.apk"));
                        }

                        // 跳出安装APP界面
                        void installAPK(File file) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // A file URI with the APK MIME type lets the system package installer
                            // handle the view intent.
                            intent.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            startActivity(intent);
                        }

                    });
        } else {
            ToastUtils.show(getBaseContext(), "没有sdcard，请安装上在试");
        }
    }

    // 确认后清除缓存
    void doCleanCache() {
        // The left button confirms and cleans; the right one only closes the dialog.
        new NoTitleDialog(this).setContent("清除所有缓存信息？").setLeftStr("确定").setRightStr("取消")
                .setClickListener(new NoTitleDialog.ClickListener() {
                    @Override
                    public void onLeftClick() {
                        cleanCache();
                        // The toast shows at once, while the new cache size reaches the label
                        // later through PkgSizeObserver.
                        Toast.makeText(getBaseContext(), "清除缓存成功", Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "cleanCache()");
                    }

                    @Override
                    public void onRightClick() {

                    }
                }).show();
    }

    // 缓存清除
    void cleanCache() {
        // Querying again after deleting makes the observer report the reduced cache size and
        // refresh the label.
        DataCleanHelper.cleanCache(getApplicationContext());
        try {
            queryPackageSize(getPackageName());
            Log.i(TAG, "cleanCache()queryPackageSize");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    public void queryPackageSize(String pkgName) throws Exception {
        // A null package name does nothing and throws nothing.
        if (pkgName != null) {
            PackageManager pm = getPackageManager();
            Method getPackageSizeInfoMethod = null;// 通过反射机制获得该隐藏在PackageManager类中的方法getPackageSizeInfo
            Method[] methods = PackageManager.class.getMethods();
            // Scans every public PackageManager method and keeps the last one named
            // getPackageSizeInfo; parameters are not checked, so the invoke below works only if
            // that method takes a package name and an observer.
            for (Method method : methods) {
                if ("getPackageSizeInfo".equals(method.getName())) {
                    getPackageSizeInfoMethod = method;
                }
            }
            if (getPackageSizeInfoMethod != null) {
                try {
                    // 调用该函数，并且给其分配参数 ，待调用流程完成后会回调PkgSizeObserver类的函数
                    getPackageSizeInfoMethod.invoke(pm, pkgName, new PkgSizeObserver());
                } catch (Exception ex) {
                    Log.e(TAG, "NoSuchMethodException");
                    ex.printStackTrace();
                    // Rethrown after logging so the callers' catch blocks see the failure.
                    throw ex;
                }
            }
        }
    }

    // aidl文件形成的Bindler机制服务类
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {

        /**
         * Called back through Binder rather than on the UI thread, which is why the label update
         * is posted with runOnUiThread.
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            cachesize = pStats.cacheSize;
            datasize = pStats.dataSize;
            codesize = pStats.codeSize;
            // The three sizes are summed, for example 2048 + 4096 + 10000 gives 16144 bytes.
            totalsize = cachesize + datasize + codesize;

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A negative cache size leaves the label as it was.
                    if (cachesize >= 0) {
                        mTvCache.setText(formatFileSize(cachesize));
                    }
                }

            });
            Log.i(TAG, "缓存onGetStatsCompleted" + formatFileSize(cachesize));
            Log.i(TAG, "缓存cachesize--->" + cachesize + " datasize---->" + datasize + " codeSize---->" + codesize);
        }
    }

    /**
     * Formats a size in bytes.
     *
     * @param size
     * @return A size indicates file or memory in the text format according to
     * its real size
     */
    String formatFileSize(long size) {
        // Delegates to the platform Formatter, which turns the byte count into short text with a
        // unit for this context.
        return (Formatter.formatFileSize(this, size));
    }

    void showDialog() {
        // One dialog is created on first use and reused; touches outside it do not cancel it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("注销中...");
        }
        mLoadingDialog.show();
    }

    void dismissDialog() {
        // Dismisses only a dialog that exists and is showing, so calling this at any other time
        // does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
