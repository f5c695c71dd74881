/*
 * Shows the comments on one article, whose id arrives as the "info_id" intent extra, and lets the
 * signed-in user post, reply to, copy or delete them. Once the views are bound, initWidget wires
 * the input watcher, pull-to-refresh and row clicks, then loads the list. Every load goes through
 * refresh(), which requests a page from the server and hands the JSON to showCommentList to build
 * a new adapter. A successful post, an OK return from AddInfoCommentActivity and a pull-down all
 * end in refresh(). Row clicks read mUserCommentInfos by position, so it must hold the list the
 * current adapter was built from.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.utils.ClipBoardUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.UserCommentAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.KeyBoardUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.InfoCommentVo;
import com.torririx.windbell.model.domain.UserCommentInfo;
import com.torririx.windbell.widget.BottomPopupOption;
import com.torririx.windbell.widget.NoTitleDialog;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯评论 activity.
 */
@EActivity(R.layout.aty_usercomment)
public class UserCommentlActivity extends CommonActivity {
    /**
     * Input box for a new comment. reply() posts its text, and the watcher below switches the two
     * input layouts as it changes.
     */
    @ViewById(R.id.et_usercommnet)
    TextView et_usercommnet;

    @ViewById(R.id.listview_comment)
    ListView mList;

    /**
     * Comments from the last successful parse in showCommentList. Row-click positions index
     * straight into this list.
     */
    List<UserCommentInfo> mUserCommentInfos;
    /**
     * init list params
     */
    int pageNo = 1;
    /**
     * pageNo and pageSize are never changed in this class, so every refresh asks for page 1 with a
     * page size of 10.
     */
    int pageSize = 10;
    /**
     * Rebuilt by showCommentList for each list it gets. The delete confirmation calls it, and
     * deleteComments redraws it.
     */
    UserCommentAdapter adapter;

    @ViewById(R.id.tv_userReply)
    TextView tv_userReply;
    /**
     * ll_et_comment_gray and ll_et_comment are toggled as a pair by the text watcher, so one is
     * visible at a time.
     */
    @ViewById(R.id.ll_et_comment_gray)
    LinearLayout ll_et_comment_gray;
    @ViewById(R.id.ll_et_comment)
    LinearLayout ll_et_comment;
    @ViewById(R.id.usercomment_Swipe_layout)
    SwipeRefreshLayout mSrl_SwipeRefreshLayout;
    /**
     * One request object reused for every post. reply() fills in author, article and content
     * before each send, and its reply_comment_id decides which branch reply() takes.
     */
    InfoCommentVo infoCommentVo;

    @AfterViews
    public void initWidget() {
        infoCommentVo = new InfoCommentVo();
        et_usercommnet.addTextChangedListener(new TextWatcher() {

            // Last text passed to onTextChanged. afterTextChanged reads it instead of its own
            // argument.
            CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                // This only warns: each change that leaves 150 or more characters shows the toast
                // again.
                if (temp.length() >= 150) {
                    showToast("字数限制在150字");
                }
                if (s.toString() != null) {
                    ll_et_comment_gray.setVisibility(View.GONE);
                    ll_et_comment.setVisibility(View.VISIBLE);
                } else {
                    ll_et_comment_gray.setVisibility(View.VISIBLE);
                    ll_et_comment.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp is already set here because the framework calls onTextChanged before
                // afterTextChanged for each edit.
                if (temp.length() >= 150) {
                    showToast("字数限制在150字");
                }
                if (s.toString() != null) {
                    ll_et_comment_gray.setVisibility(View.GONE);
                    ll_et_comment.setVisibility(View.VISIBLE);
                } else {
                    ll_et_comment_gray.setVisibility(View.VISIBLE);
                    ll_et_comment.setVisibility(View.GONE);
                }

            }
        });
        // 设置刷新时动画的颜色，可以设置4个
        mSrl_SwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSrl_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reload runs 2000 ms later on a Handler made on the UI thread, so refresh()
                // and setRefreshing(false) run on the main thread. The spinner stops as soon as
                // refresh() returns, not when the server's reply is handled.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refresh();

                        mSrl_SwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);

            }

        });
        // The row click listener is registered before the first load, so rows are clickable as
        // soon as they appear.
        listViewPreference();
        // Initial load of the comment list.
        refresh();
    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity; a result
        // set after that point is not delivered to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
        // The input is cleared only after the keyboard is hidden, and only when it holds text.
        KeyBoardUtils.getInstance().hideKeyboard(UserCommentlActivity.this, new KeyBoardUtils.OnResultHidden() {
            @Override
            public void onDone() {
                if (!TextUtils.isEmpty(et_usercommnet.getText())) {
                    et_usercommnet.setText("");
                }
            }
        });
    }

    /**
     * The back icon, send button and reply button share this handler, branching on the view id.
     */
    @Click({R.id.iv_back, R.id.tv_usercomment, R.id.tv_userReply})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // This returns the same RESULT_OK as a back press, so a caller that used the
                // requestCode launcher sees OK from either way out.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_userReply:
                // This screen stays open; coming back OK from this 583 launch reloads the list.
                AddInfoCommentActivity.startActivity(this, getIntent().getExtras().getString("info_id"),
                        Constant.REQUEST_CODE_DESTROY, -1);
                break;
            case R.id.tv_usercomment:
                // reply() reads the typed text, so it must run before the keyboard callback clears
                // the box. The callback also puts back the hint that reply() blanked.
                reply();
                KeyBoardUtils.getInstance().hideKeyboard(UserCommentlActivity.this, new KeyBoardUtils.OnResultHidden() {
                    @Override
                    public void onDone() {
                        et_usercommnet.setText("");
                        et_usercommnet.setHint("请输入评论");
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK returns reload. The reply popups launch with REQUEST_CODE_REFRESH and the
     * reply button with REQUEST_CODE_DESTROY, and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CODE_REFRESH:
                case Constant.REQUEST_CODE_DESTROY:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the typed text as a comment on this article, or toasts when the box is empty. Both
     * branches set the signed-in user as author, the "info_id" extra as article and the text as
     * content before sending, and reload the list on success. The branch with a non-null
     * reply_comment_id also logs that id and then nulls comment_user_id on the shared object. The
     * next post sets that field again.
     */
    void reply() {
        if (TextUtils.isEmpty(et_usercommnet.getText())) {
            showToast("请输入内容");
        } else {
            if (infoCommentVo.getReply_comment_id() != null) {
                infoCommentVo.setComment_user_id(AppContext.getUserInfo().getUser_id());
                infoCommentVo.setInfo_id(getIntent().getExtras().getString("info_id"));
                infoCommentVo.setContent(et_usercommnet.getText().toString());
                System.err.println(infoCommentVo.getReply_comment_id());
                HttpHelper.doAddInfoComment(infoCommentVo, AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        refresh();
                    }
                });
                infoCommentVo.setComment_user_id(null);
            } else {
                infoCommentVo.setComment_user_id(AppContext.getUserInfo().getUser_id());
                infoCommentVo.setInfo_id(getIntent().getExtras().getString("info_id"));
                infoCommentVo.setContent(et_usercommnet.getText().toString());
                HttpHelper.doAddInfoComment(infoCommentVo, AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        refresh();
                    }
                });
            }
        }
        // The hint is blanked whether or not anything was sent.
        et_usercommnet.setHint("");
    }

    /**
     * Registers the row click handler that chooses which popup menu to show for a comment.
     */
    void listViewPreference() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose author id is the signed-in user's id, either the same object or
                // equal, gets the menu with delete. Any other row gets reply and copy only.
                if (!(mUserCommentInfos.get(position).getComment_user().getUser_id() == AppContext.getUserInfo().getUser_id())
                        && !(mUserCommentInfos.get(position).getComment_user().getUser_id()
                        .equals(AppContext.getUserInfo().getUser_id()))) {
                    popupDialog(mUserCommentInfos.get(position));
                } else {
                    popupDialogWithDelete(mUserCommentInfos.get(position));
                }
            }
        });
    }

    /**
     * Popup for the user's own comment. Positions passed to onItemClick follow the order of
     * setItemText: 0 reply, 1 copy, 2 delete.
     */
    void popupDialogWithDelete(final UserCommentInfo userCommentInfo) {
        final BottomPopupOption bottomPopupOption = new BottomPopupOption(this);
        bottomPopupOption.setItemText("回复", "复制", "删除");
        bottomPopupOption.showPopupWindow();
        bottomPopupOption.setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {
            @Override
            public void onItemClick(int position) {
                bottomPopupOption.dismiss();
                switch (position) {
                    case 0:
                        // Opens the reply editor with this comment's article id, author nick name
                        // and comment id. The REQUEST_CODE_REFRESH code makes an OK return reload
                        // the list.
                        AddInfoCommentActivity.startActivity(UserCommentlActivity.this, userCommentInfo.getInfo_id(),
                                Constant.REQUEST_CODE_REFRESH, userCommentInfo.getComment_user().getNick_name(),
                                userCommentInfo.getComment_id());
                        break;
                    case 1:
                        // Copies the comment body to the clipboard and confirms with a toast.
                        ClipBoardUtils.copy(userCommentInfo.getContent(), getBaseContext());
                        ToastUtils.show(getBaseContext(), "复制成功");
                        break;
                    case 2:
                        // Deletion needs confirmation: the right button goes ahead, and the left
                        // button only closes the dialog.
                        new NoTitleDialog(UserCommentlActivity.this).setContent("确认删除这条评论吗？").setLeftStr("取消")
                                .setRightStr("确定").setClickListener(new NoTitleDialog.ClickListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                // The adapter carries out the delete. This screen does not call
                                // refresh() here.
                                adapter.deleteComment(userCommentInfo);
                            }
                        }).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Popup for other users' comments, with 0 reply and 1 copy. The actions match the first two
     * items of popupDialogWithDelete.
     */
    void popupDialog(final UserCommentInfo userCommentInfo) {
        final BottomPopupOption bottomPopupOption = new BottomPopupOption(this);
        bottomPopupOption.setItemText("回复", "复制");
        bottomPopupOption.showPopupWindow();
        bottomPopupOption.setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {
            @Override
            public void onItemClick(int position) {
                bottomPopupOption.dismiss();
                switch (position) {
                    case 0:
                        AddInfoCommentActivity.startActivity(UserCommentlActivity.this, userCommentInfo.getInfo_id(),
                                Constant.REQUEST_CODE_REFRESH, userCommentInfo.getComment_user().getNick_name(),
                                userCommentInfo.getComment_id());
                        break;
                    case 1:
                        ClipBoardUtils.copy(userCommentInfo.getContent(), getBaseContext());
                        ToastUtils.show(getBaseContext(), "复制成功");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 刷新列表
     */
    void refresh() {
        // Sends the article id, the current user id, the page (1, 10) and the session cookie. Only
        // a successful callback reaches showCommentList.
        HttpHelper.doGetInfoCommentsPagedList(

                getIntent().getExtras().getString("info_id"), AppContext.getUserInfo().getUser_id(),
                new HttpHelper.PageBean(pageNo, pageSize), AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        showCommentList(t);
                    }
                });
    }

    /**
     * The adapter is replaced for every list, an empty one too, so it shows what row clicks index.
     * A null list, or success false, leaves the previous rows on screen. A missing key throws
     * JSONException, which is only logged.
     */
    void showCommentList(String json) {
        final JSONObject j;
        try {
            j = new JSONObject(json);
            if (j.getBoolean("success")) {
                // fastjson turns the "info_comments" string into UserCommentInfo objects.
                mUserCommentInfos = JSONArray.parseArray(j.getString("info_comments"), UserCommentInfo.class);
                if (mUserCommentInfos != null) {
                    // The adapter also gets the ListView and the article id from the intent
                    // extras.
                    adapter = new UserCommentAdapter(mList, mUserCommentInfos, getIntent().getExtras().getString("info_id"));
                    mList.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转此界面
     *
     * @param aty
     */
    public static void startActivity(Activity aty, String info_id, int requestCode) {
        // Launch for a result. Both exits of this screen return RESULT_OK under the caller's
        // requestCode. Both launchers set "info_id", so getIntent().getExtras() is non-null
        // everywhere this class reads it.
        Intent intent = new Intent(aty.getBaseContext(), UserCommentlActivity_.class);
        intent.putExtra("info_id", info_id);
        aty.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转此界面
     *
     * @param aty
     */
    public static void startActivity(Activity aty, String info_id) {
        // Same launch without a result, so the caller is not told when this screen closes.
        Intent intent = new Intent(aty.getBaseContext(), UserCommentlActivity_.class);
        intent.putExtra("info_id", info_id);
        aty.startActivity(intent);
    }

    /**
     * Asks the server to delete one comment by id. On success it only calls notifyDataSetChanged,
     * with no reload. A false success flag shows a network-error toast.
     */
    private void deleteComments(String comment_id) {
        HttpHelper.doDeleteInfoComment(comment_id, AppContext.getCookie(), new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject object = new JSONObject(t);
                            if (object.getBoolean("success")) {
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast("网络异常");
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
        );
    }
}
