/*
 * Shows a list of AttentMeInfo rows in a ListView inside a swipe-refresh layout. After the views
 * are bound, initWidget sets the refresh colours, attaches item listeners that only toast the
 * position, and fills the list. The rows come from test, which builds five local sample entries
 * instead of loading them from anywhere.
 */
package com.torririx.windbell.android.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.AttentMeAdapter;
import com.torririx.windbell.model.domain.AttentMeInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.aty_attentme)
public class AttentMeActivity extends CommonActivity {

    /**
     * UI
     */
    @ViewById(R.id.wall_detail_lv_comments)
    ListView mList;
    @ViewById(R.id.myattention_Swipe_layout)
    SwipeRefreshLayout mSrl_SwipeRefreshLayout;
    /**
     * DATA
     */
    private AttentMeAdapter adapter;

    @Click(R.id.titlebar_btn_back)
    public void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_btn_back:
            onBackPressed();
            break;
        }
    }

    @AfterViews
    public void initWidget() {
        mSrl_SwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                                                        android.R.color.holo_orange_light, android.R.color.holo_red_light);
        listViewPreference();
        fillUI();
    }

    /**
     * 设置列表项点击与长按监听
     */
    private void listViewPreference() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showToast("点击：" + position);
            }
        });
        // Returns false, so the long press is reported as unhandled after its toast.
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showToast("长按：" + position);
                return false;
            }
        });
    }

    private void fillUI() {
        test();
    }

    private void test() {
        // Builds five sample rows with ids 0 to 4; rows 1, 3 and 4 each get their own type and
        // date, while rows 0 and 2 fall to the default branch.
        List<AttentMeInfo> datas = new ArrayList<AttentMeInfo>();
        for (int i = 0; i < 5; i++) {
            AttentMeInfo data = new AttentMeInfo();
            data.setAttentme_id("" + i);
            data.setAttentme_nickname("昵称" + i);
            if (i == 1) {
                data.setAttentme_type("专家级聆听者");
                data.setAttentme_time("9-30");
            } else if (i == 3) {
                data.setAttentme_type("志愿级聆听者");
                data.setAttentme_time("8-30");
            } else if (i == 4) {
                data.setAttentme_type("心理系专业学生聆听者");
                data.setAttentme_time("9-30");
            } else {
                data.setAttentme_type("达人志愿者聆听者");
                data.setAttentme_time("9-23");
            }
            datas.add(data);
        }
        // The adapter receives the ListView as well as the data, and replaces any adapter set
        // before.
        adapter = new AttentMeAdapter(mList, datas);
        mList.setAdapter(adapter);
    }
}
