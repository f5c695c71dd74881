/*
 * Shows one wall post: a header with author, text, time, praise toggle, comment count and picture
 * grid, followed by a list of its comments. A caller opens it through startActivity, which passes
 * a WallDetail as the "walls" extra. initWidget reads that extra, builds the header through
 * listViewPreference and showWall, then loads the first comment page through fillUI and reFresh.
 * handleJson turns each response into mWallComments and the list adapter. The static CommentCount
 * and tvCommentCount carry the comment count across adds and deletes, and onBackPressed writes
 * that count back into the detail it returns to the caller.
 */
package com.torririx.windbell.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.kesar.library.utils.ClipBoardUtils;
import com.kesar.library.utils.DensityUtils;
import com.kesar.library.utils.KLog;
import com.kesar.library.utils.TimeUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.WallCommentAdapter;
import com.torririx.windbell.android.adapter.WallPicsGirdViewAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Wall;
import com.torririx.windbell.model.domain.WallComment;
import com.torririx.windbell.model.domain.WallDetail;
import com.torririx.windbell.widget.BottomPopupOption;
import com.torririx.windbell.widget.NineGridView;
import com.torririx.windbell.widget.NoTitleDialog;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.aty_wall_detail)
public class WallDetailActivity extends CommonActivity {
    /**
     * One request code serves both new comments and replies, so onActivityResult handles them in
     * the same branch.
     */
    private final static int TO_ADD_WALL_COMMENT = 582;//跳转到发表心情评论页
    /**
     * Assigned in showWall from the activity's own view tree, then updated by onActivityResult and
     * by the delete confirmation so the shown count follows CommentCount.
     */
    public static TextView tvCommentCount;
    @ViewById(R.id.wall_detail_Swipe_layout)
    SwipeRefreshLayout mSrl_SwipeRefreshLayout;

    @ViewById(R.id.wall_detail_lv_comments)
    ListView mLvComments;

    @ViewById(R.id.titlebar_text_title)
    TextView mTvTitle;

    /**
     * Comes from the "walls" intent extra and must be set before listViewPreference runs, because
     * the header, the comment requests and the result intent all read its wall.
     */
    WallDetail mWallDetail;
    WallCommentAdapter mAdapter;
    View header_layout;
    /**
     * Stays null until the first successful response, and the adapter is given this same list
     * object.
     */
    List<WallComment> mWallComments;

    /**
     * handleJson appends when this is above 1 and replaces when it is 1; reFresh always resets it
     * to 1.
     */
    int mCurrentPage = 1;
    int mPageSize = 10;
    /**
     * Grid column width in dp, converted to pixels with DensityUtils.dip2px before it reaches
     * NineGridView.
     */
    int columnWidth = 90;
    /**
     * Seeded from the wall in showWall, raised by one per successful comment result, lowered by
     * one per confirmed delete, and copied into the wall on back press.
     */
    public static int CommentCount = 0;

    /**
     * Runs after view injection; the order matters because listViewPreference needs mWallDetail,
     * and fillUI then fills the list under the finished header.
     */
    @AfterViews
    public void initWidget() {
        mTvTitle.setText("心情");

        mWallDetail = (WallDetail) getIntent().getSerializableExtra("walls");
        mSrl_SwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull gesture reloads page 1; the spinner is turned off in reFresh's onFinish callback.
        mSrl_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reFresh();
            }
        });

        listViewPreference();

        fillUI();
    }

    // 界面触发事件
    @Click({R.id.titlebar_img_back, R.id.titlebar_img_share, R.id.wall_detail_btn_comment})
    public void widgetClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.titlebar_img_back:
                onBackPressed();
                break;
            case R.id.titlebar_img_share:
                Intent dialogIntent = new Intent(getBaseContext(), DialogShareActivity.class)
                        .putExtra("activityName", "WallDetailActivity");
                break;
            case R.id.wall_detail_btn_comment:
                // The composer gets the wall id, and its result returns through onActivityResult
                // with TO_ADD_WALL_COMMENT.
                AddWallCommentActivity.startActivity(this, mWallDetail.getWall().getWall_id(), TO_ADD_WALL_COMMENT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A composer closed without RESULT_OK leaves the list and the count untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_ADD_WALL_COMMENT:
                    // 刷新评论列表
                    reFresh();
                    // The count is raised locally by one, while reFresh reloads the list
                    // asynchronously from the server.
                    CommentCount++;
                    tvCommentCount.setText(CommentCount + "");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        Intent backIntent = new Intent();
        // Always returns RESULT_OK with the current detail, so the caller can pick up a changed
        // praise state and comment count.
        mWallDetail.getWall().setComment_count(CommentCount);
        backIntent.putExtra("wall", mWallDetail);
        setResult(RESULT_OK, backIntent);
        super.onBackPressed();
    }

    void listViewPreference() {
        // The header is inflated without a parent and filled by showWall before being added, so it
        // already sits above the comments when handleJson sets the adapter.
        header_layout = LayoutInflater.from(this).inflate(
                R.layout.item_list_wall_detail_header, null);
        showWall(header_layout);
        mLvComments.addHeaderView(header_layout);
        mLvComments
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // ListView positions include header rows, so the header count is
                        // subtracted: with one header, tapping the first comment gives position 1
                        // and pos 0, while tapping the header gives -1, which the pos >= 0 check
                        // rejects.
                        int pos = position
                                - mLvComments.getHeaderViewsCount();
                        if (pos >= 0
                                && mWallComments != null
                                && mWallComments.size() > pos) {
                            // Compares the comment author's id with the logged-in user's id; only
                            // a match gets the sheet that includes delete.
                            if (mWallComments
                                    .get(pos)
                                    .getUser()
                                    .getUser_id()
                                    .equals(AppContext.getUserInfo()
                                            .getUser_id())) {
                                // 是自己的评论
                                showActionSheetWithDelete(mWallComments
                                        .get(pos));
                            } else {
                                showActionSheet(mWallComments.get(pos));
                            }
                        }
                    }
                });
    }

    void showWall(final View layout) {
        ImageView imgPortrait = (ImageView) layout
                .findViewById(R.id.wall_detail_img_portrait);
        TextView tvNick = (TextView) layout
                .findViewById(R.id.wall_detail_tv_nick);
        TextView tvTitle = (TextView) layout
                .findViewById(R.id.wall_detail_tv_title);
        TextView tvContent = (TextView) layout
                .findViewById(R.id.item_list_wall_comment_tv_content);
        TextView tvTime = (TextView) layout
                .findViewById(R.id.item_list_wall_comment_tv_time);
        final TextView tvDelete = (TextView) layout
                .findViewById(R.id.tv_delete);
        // The delete link is shown only when the logged-in user wrote the wall.
        if (mWallDetail.getWall().getUser().getUser_id().equals(AppContext.getUserInfo().getUser_id())) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoTitleDialog tipDialog = new NoTitleDialog(WallDetailActivity.this).setContent("确认删除这条心情吗？").setLeftStr("取消").setRightStr("确定").setClickListener(new NoTitleDialog.ClickListener() {
                        @Override
                        public void onRightClick() {
                            // Sends the wall id together with the session cookie from AppContext.
                            HttpHelper.doDeleteWall(mWallDetail.getWall().getWall_id(), AppContext.getCookie(), new HttpHelper.CallBack() {
                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    Toast.makeText(WallDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    // After a successful delete the screen closes, because the
                                    // wall no longer exists; OK without a wall makes the wall reload.
                                    setResult(RESULT_OK);
                                    finishWithAnim();
                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    super.onFailure(errorNo, strMsg);
                                    // On failure the screen stays open and only a toast is shown.
                                    Toast.makeText(WallDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                      @Override
                      public void onLeftClick() {

                      }
                  });
                  tipDialog.show();

              }
          });
        } else {
            tvDelete.setVisibility(View.GONE);
        }
        // These two views are looked up on the activity rather than on the header layout passed
        // in, unlike the other views in this method.
        final CheckBox tvPraiseCount = (CheckBox) findViewById(R.id.wall_detail_cb_praise_count);
        tvCommentCount = (TextView) findViewById(R.id.wall_detail_tv_comment_count);
        NineGridView gvPics = (NineGridView) layout
                .findViewById(R.id.item_list_wall_gv_pics);

        final Wall wall = mWallDetail.getWall();

        DisplayImageUtils.show(imgPortrait, wall.getUser().getPortrait(),
                R.drawable.left_imag_person, R.drawable.left_imag_person);
        tvTitle.setText(wall.getTitle());
        tvNick.setText(wall.getUser().getNick_name());
        tvContent.setText(wall.getContent());
        tvTime.setText(TimeUtils.getRencentTime(wall.getCreate_time()));
        // The running count starts from the server value each time the header is built.
        CommentCount = wall.getComment_count();
        tvCommentCount.setText(wall.getComment_count() + "");
        tvPraiseCount.setText(wall.getAttitudes_count() + "");
        // The listener is cleared before setChecked and attached again afterwards, so setting the
        // initial praise state does not fire a praise request.
        tvPraiseCount.setOnCheckedChangeListener(null);
        tvPraiseCount.setChecked(mWallDetail.isIs_attitudes());
        tvPraiseCount
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The detail object handles the toggle; in both callbacks the label is
                        // read again from the wall's attitudes count, so it shows whatever count
                        // the detail leaves in the wall, and onFailure first calls the no-argument
                        // setIs_attitudes.
                        mWallDetail.setIs_attitudes(new WallDetail.CallBack() {

                            @Override
                            public void onSuccess() {
                                // 点赞成功，更改数量UI
                                tvPraiseCount.setText(wall
                                        .getAttitudes_count() + "");
                            }

                            @Override
                            public void onPrepare() {
                            }

                            @Override
                            public void onFailure() {
                                // 点赞失败，更改mWall点赞数量
                                mWallDetail.setIs_attitudes();
                                tvPraiseCount.setText(wall
                                        .getAttitudes_count() + "");

                            }
                        });
                    }
                });

        // The grid appears only when both the original and the thumbnail lists are non-null and
        // non-empty; it shows thumbnails, and a tap opens the viewer with both lists and the
        // tapped index.
        if (mWallDetail.getOrginal_pictures() != null && !mWallDetail.getOrginal_pictures().isEmpty() && mWallDetail.getThumbnail_pictures() != null && !mWallDetail.getThumbnail_pictures().isEmpty()) {
            gvPics.setVisibility(View.VISIBLE);
            gvPics.setAdapter(
                    new WallPicsGirdViewAdapter(this, mWallDetail.getThumbnail_pictures()),
                    DensityUtils.dip2px(getBaseContext(), columnWidth));
            gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShowMultiPicsActivity.startActivity(WallDetailActivity.this, mWallDetail.getOrginal_pictures(), mWallDetail.getThumbnail_pictures(), position);
                }
            });

        } else {
            gvPics.setVisibility(View.GONE);
        }


    }

    void fillUI() {
        reFresh();
    }

    void reFresh() {
        // Resetting to page 1 makes handleJson replace the list instead of appending to it.
        mCurrentPage = 1;
        HttpHelper.doGetWallCommentsPagedList(new HttpHelper.PageBean(mCurrentPage, mPageSize), mWallDetail.getWall().getWall_id(), AppContext.getCookie(),
                new HttpHelper.CallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        handleJson(t);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mSrl_SwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Expects a JSON object with a boolean "success", a "wallComments" array string and a "msg"
     * string; a JSONException, such as a missing key, is printed and skips the remaining steps.
     */
    void handleJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.getBoolean("success")) {
                // fastjson parses the "wallComments" string into WallComment objects.
                List<WallComment> comments = JSONArray.parseArray(
                        object.getString("wallComments"),
                        WallComment.class);

                // For example, with 10 comments loaded and page 2 returning 10 more, the list
                // grows to 20; on page 1 the new list replaces the old one.
                if (mCurrentPage > 1) {
                    if (mWallComments == null) {
                        mWallComments = comments;
                    } else {
                        mWallComments.addAll(comments);
                    }
                } else {
                    mWallComments = comments;
                }
                // The first success creates the adapter and binds it to the list view; later
                // successes pass the current list to the existing adapter through refresh and
                // setmDatas.
                if (mAdapter == null) {
                    mAdapter = new WallCommentAdapter(mLvComments, mWallComments);
                    mLvComments.setAdapter(mAdapter);
                } else {
                    mAdapter.refresh(mWallComments);
                    mAdapter.setmDatas(mWallComments);
                }
            } else {
                // A failure before any adapter exists shows the server "msg" as a single row using
                // the no-data layout; once an adapter exists, a failure leaves the list as it is.
                if (mAdapter == null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            this,
                            R.layout.item_listview_nodata,
                            new String[]{object.getString("msg")});
                    mLvComments.setAdapter(adapter);
                } else {
                    // 异常,暂时不处理
                }
            }

            // "msg" is read after both branches, so a response without it throws only after the
            // list has been updated.
            KLog.debug(object.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Item 0 starts a reply and item 1 copies the comment text; the dialog is dismissed before
     * either action runs.
     */
    void showItemDialog(final WallComment comment) {
        String[] items = {"回复", "复制"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        // Passing the comment's user makes the composer a reply to that user; its
                        // result returns under the same request code and so also raises the count.
                        AddWallCommentActivity.startActivity(WallDetailActivity.this, mWallDetail.getWall().getWall_id(), comment.getUser(), TO_ADD_WALL_COMMENT);
                        break;
                    case 1:
                        ClipBoardUtils.copy(
                                comment.getContent(),
                                getBaseContext());
                        ToastUtils.show(
                                WallDetailActivity.this.getBaseContext(),
                                "复制成功");
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Action sheet for other users' comments: item 0 replies and item 1 copies the text to the
     * clipboard.
     */
    public void showActionSheet(final WallComment comment) {
        final BottomPopupOption bottomPopupOption = new BottomPopupOption(this);
        bottomPopupOption.setItemText("回复", "复制");
        bottomPopupOption.showPopupWindow();
        bottomPopupOption
                .setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {

                    @Override
                    public void onItemClick(int itemPosition) {
                        bottomPopupOption.dismiss();
                        switch (itemPosition) {
                            case 0:
                                AddWallCommentActivity.startActivity(WallDetailActivity.this, mWallDetail.getWall().getWall_id(), comment.getUser(), TO_ADD_WALL_COMMENT);
                                break;
                            case 1:
                                ClipBoardUtils.copy(comment.getContent(),
                                        getBaseContext());
                                ToastUtils.show(getBaseContext(), "复制成功");
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Action sheet for the user's own comments: the same reply and copy items, plus item 2, which
     * deletes after a confirmation dialog.
     */
    public void showActionSheetWithDelete(final WallComment comment) {
        final BottomPopupOption bottomPopupOption = new BottomPopupOption(this);
        bottomPopupOption.setItemText("回复", "复制", "删除");
        bottomPopupOption.showPopupWindow();
        bottomPopupOption
                .setItemClickListener(new BottomPopupOption.onPopupWindowItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        bottomPopupOption.dismiss();
                        switch (position) {
                            case 0:
                                AddWallCommentActivity.startActivity(WallDetailActivity.this, mWallDetail.getWall().getWall_id(), comment.getUser(), TO_ADD_WALL_COMMENT);
                                break;
                            case 1:
                                ClipBoardUtils.copy(comment.getContent(),
                                        getBaseContext());
                                ToastUtils.show(getBaseContext(), "复制成功");
                                break;
                            case 2: {
                                NoTitleDialog tipDialog = new NoTitleDialog(WallDetailActivity.this).setContent("确认删除这条评论吗？").setLeftStr("取消").setRightStr("确定").setClickListener(new NoTitleDialog.ClickListener() {
                                    @Override
                                    public void onRightClick() {
                                        // The comment is removed through the adapter, then the
                                        // count and its label go down by one.
                                        mAdapter.deleteComment(comment);
                                        CommentCount--;
                                        tvCommentCount.setText(CommentCount + "");
                                    }

                                    @Override
                                    public void onLeftClick() {

                                    }
                                });
                                tipDialog.show();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Starts the screen without expecting a result, so the detail returned on back press goes
     * nowhere.
     */
    public static void startActivity(Activity aty, WallDetail wallDetail) {
        Intent detail = new Intent(aty, WallDetailActivity_.class);
        detail.putExtra("walls", wallDetail);
        aty.startActivity(detail);
        SkipActivtyAnimUtils.skip(aty);
    }

    /**
     * With this overload the caller gets RESULT_OK from onBackPressed with the updated detail
     * under "wall", or RESULT_OK with no extras after the wall is deleted.
     */
    public static void startActivity(Activity aty, WallDetail wallDetail, int requestCode) {
        Intent detail = new Intent(aty, WallDetailActivity_.class);
        detail.putExtra("walls", wallDetail);
        aty.startActivityForResult(detail, requestCode);
        SkipActivtyAnimUtils.skip(aty);
    }
}
