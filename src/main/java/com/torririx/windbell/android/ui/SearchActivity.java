/*
 * Searches stored chat messages for the text typed in the search box and lists each match with the
 * details of the user it belongs to. Every edit with text clears the shared searchMessages list
 * and asks the chat SDK for messages matching the keyword. Each match whose inner body text
 * contains the keyword starts a user-detail request, and each successful reply appends one entry
 * and redraws. Results therefore arrive one at a time, in reply order, and showView switches
 * between the result list and the no-result text by how many entries the list holds.
 */
package com.torririx.windbell.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMKeywordSearchInfo;
import com.torririx.windbell.R;
import com.torririx.windbell.android.adapter.SearchMessageAdapter;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.easemob.Attribute;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.SearchMessage;
import com.torririx.windbell.model.domain.UserDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.aty_search)
public class SearchActivity extends CommonActivity implements TextWatcher {

    @ViewById(R.id.search_et)
    EditText mEtSearch;
    @ViewById(R.id.search_lv_result)
    ListView mLvResult;
    @ViewById(R.id.search_tv)
    TextView mTv;
    @ViewById(R.id.search_tv_noresult)
    TextView mTvNoResult;

    /**
     * Created on the first non-empty redraw and then kept; later searches refresh it with the same
     * searchMessages list.
     */
    SearchMessageAdapter searchMessageAdapter;
    List<SearchMessage> searchMessages;

    @AfterViews
    public void initWidget() {
        // The activity itself is the watcher, so afterTextChanged below runs after every edit of
        // the box.
        mEtSearch.addTextChangedListener(this);
        listViewPreference();
    }

    void listViewPreference() {

    }

    @Click(R.id.titlebar_img_back)
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_img_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty or all-space box shows the no-result text and hides the list without searching;
        // the list contents stay as they were.
        if (s.toString().trim().equals("")|| s.toString().trim() == null) {
            mTv.setVisibility(View.GONE);
            mTvNoResult.setVisibility(View.VISIBLE);
            mLvResult.setVisibility(View.GONE);
            return;
        } else {
            // Passes the untrimmed text, the same string the reply handler later compares with the
            // box; typing "ab" then "abc" makes the late "ab" replies add nothing.
            doSearch(s.toString());
        }
    }

    void doSearch(String keyword) {
        // The list is created on the first search only, and emptied and redrawn for each search.
        if (searchMessages == null) {
            searchMessages = new ArrayList<SearchMessage>();
        }
        searchMessages.clear();
        // Called right after clearing, so the no-result text shows until the first user-detail
        // reply adds an entry.
        showView();

        // A null map adds nothing, so the no-result text set just above stays.
        Map<String, EMKeywordSearchInfo> map = EMChatManager.getInstance().getKeywordInfoList(keyword);
        if (map != null) {
            for (Map.Entry<String, EMKeywordSearchInfo> entry : map.entrySet()) {
                // end is the body text length; substring(5, end - 1) drops the first five
                // characters and the last one, and only this inner text is checked for the keyword
                // and kept as the shown content.
                int end = entry.getValue().getMessage().getBody().toString().length();
                if (entry.getValue().getMessage().getBody().toString().substring(5, end - 1).contains(keyword)) {

                    // The listener user name read from the message attributes is what the
                    // user-detail request looks up.
                    Attribute attribute = Attribute.parseEMMessage(entry.getValue().getMessage());
                    String content = entry.getValue().getMessage().getBody().toString().substring(5, end - 1);
                    long time = entry.getValue().getMessage().getMsgTime();
                    doGetUserDetail(attribute.getListener_username(), time, content, keyword);
                }
            }
        }

    }

    /**
     * time and content are final so the callback can read them after this method returns. A reply
     * that comes when the box no longer holds keyword adds nothing.
     */
    void doGetUserDetail(String user_name, final long time, final String content, final String keyword) {
        HttpHelper.doGetUserDetail(user_name, AppContext.getCookie(), new HttpHelper.CallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject object = JSON.parseObject(result);
                // A reply without success true, or one whose user parses to null, adds nothing.
                if (object.getBoolean("success") && keyword.equals(mEtSearch.getText().toString())) {
                    UserDetail userDetail = JSON
                            .parseObject(object.getString("user"), UserDetail.class);
                    if (userDetail != null) {
                        SearchMessage searchMessage = new SearchMessage();
                        searchMessage.setUserDetail(userDetail);
                        searchMessage.setContent(content);
                        searchMessage.setTime(time);
                        // Appending to the shared list and then calling showView gives the adapter
                        // one more row per successful reply.
                        searchMessages.add(searchMessage);
                        showView();
                    }
                }
            }
        });
    }

    void showView() {
        if (searchMessages == null || searchMessages.size() == 0) {
            mTv.setVisibility(View.GONE);
            mTvNoResult.setVisibility(View.VISIBLE);
            mLvResult.setVisibility(View.GONE);
        } else {
            // Both branches show the list and refresh it; only the first builds the adapter around
            // searchMessages and attaches it to the ListView.
            if (searchMessageAdapter == null) {
                searchMessageAdapter = new SearchMessageAdapter(mLvResult, searchMessages);
                mLvResult.setAdapter(searchMessageAdapter);
                mTv.setVisibility(View.VISIBLE);
                mTvNoResult.setVisibility(View.GONE);
                mLvResult.setVisibility(View.VISIBLE);
                searchMessageAdapter.refresh(searchMessages);
            } else {
                mTv.setVisibility(View.VISIBLE);
                mTvNoResult.setVisibility(View.GONE);
                mLvResult.setVisibility(View.VISIBLE);
                searchMessageAdapter.refresh(searchMessages);
            }
        }
    }
}
