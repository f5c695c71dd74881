/*
 * Looks up listeners by the name typed in the search box and opens a chat with the one tapped.
 * Each edit with text sends a search request through HttpHelper; a reply with success true is
 * parsed in handleJson, which replaces the listeners list and refreshes the adapter, while success
 * false shows the no-result text. The item click handler reads the same listeners field, so a
 * tapped row maps to whichever list was parsed last.
 */
package com.torririx.windbell.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.SearchListenerAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.SearchListener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Description: 查找听众的Activity
 */
@EActivity(R.layout.aty_search)
public class SearchListenerActivity extends CommonActivity {

    @ViewById(R.id.search_et)
    EditText mEtSearch;
    @ViewById(R.id.search_lv_result)
    ListView mLvResult;
    @ViewById(R.id.search_tv)
    TextView mTv;
    @ViewById(R.id.search_tv_noresult)
    TextView mTvNoResult;

    SearchListenerAdapter searchListenerAdapter;
    List<SearchListener> listeners;

    @AfterViews
    public void initWidget() {
        // The watcher is a field initialised when the activity object is built, so it already
        // exists when this runs after the views are bound.
        mEtSearch.addTextChangedListener(mTWSearch);
        listViewPreference();
    }

    void listViewPreference() {
        mLvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listeners, the list last assigned in handleJson, which is the
                // list the adapter was refreshed with.
                ChatActivity.startActivity(SearchListenerActivity.this, listeners.get(position).getListener());
            }
        });
    }

    TextWatcher mTWSearch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e("message", s.toString().trim());
            // A blank or all-space box hides the list and shows the no-result text without sending
            // a request.
            if (s.toString().trim().equals("") || s.toString().trim() == null) {
                mTv.setVisibility(View.GONE);
                mTvNoResult.setVisibility(View.VISIBLE);
                mLvResult.setVisibility(View.GONE);
            } else {
                // Every edit with text sends its own request; replies are applied in the order
                // they arrive, and none is checked against the text now in the box.
                searchListener(mEtSearch.getText().toString());
            }
        }
    };

    @Click(R.id.titlebar_img_back)
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_img_back:
                onBackPressed();
                break;
        }
    }

    void searchListener(String name) {
        HttpHelper.doSearchListener(name, AppContext.getCookie(), new HttpHelper.CallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("json", result);
                    // A reply with success false switches to the no-result text; success true goes
                    // on to handleJson with the raw text.
                    if (jsonObject.getBoolean("success")) {
                        handleJson(result);
                    } else {
                        mTv.setVisibility(View.GONE);
                        mTvNoResult.setVisibility(View.VISIBLE);
                        mLvResult.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed request only logs; the views keep whatever state the last reply left.
                super.onFailure(errorNo, strMsg);
                Log.e("erro", errorNo + strMsg);
            }

        });
    }

    void handleJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // dataList holds a JSON array text parsed into SearchListener objects; assigning the
            // field also changes what item clicks read.
            listeners = JSONArray.parseArray(jsonObject.getString("dataList"), SearchListener.class);
            // A null list leaves the views unchanged; an empty list still shows the list view with
            // no rows and hides the no-result text.
            if (listeners != null) {
                // The adapter is built once around the first parsed list; later replies pass their
                // new list to refresh.
                if (searchListenerAdapter == null) {
                    searchListenerAdapter = new SearchListenerAdapter(mLvResult, listeners);
                    mLvResult.setAdapter(searchListenerAdapter);
                    mTv.setVisibility(View.VISIBLE);
                    mTvNoResult.setVisibility(View.GONE);
                    mLvResult.setVisibility(View.VISIBLE);
                    searchListenerAdapter.refresh(listeners);
                } else {
                    mTv.setVisibility(View.VISIBLE);
                    mTvNoResult.setVisibility(View.GONE);
                    mLvResult.setVisibility(View.VISIBLE);
                    searchListenerAdapter.refresh(listeners);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }


}
