/*
 * Fills the listener's profile text from the ListenerDetail passed in the hosting activity's
 * intent extra "listener", once views are bound. The text covers signature, introduction, type,
 * field, school, consultation duration and person count.
 */
package com.torririx.windbell.android.ui.fragment;

import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.ListenerDetail;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_listenerdetail_intro)
public class ListenerDetailIntroFragment extends CommonFragment {

    @ViewById(R.id.listenerdetail_intro_tv_signature)
    TextView mTvSignature;
    @ViewById(R.id.listenerdetail_intro_tv_intro)
    TextView mTvIntro;
    @ViewById(R.id.listenerdetail_intro_tv_identity)
    TextView mTvIdentity;
    @ViewById(R.id.listenerdetail_intro_tv_field)
    TextView mTvField;
    @ViewById(R.id.listenerdetail_intro_tv_school)
    TextView mTvSchool;
    @ViewById(R.id.listenerdetail_intro_tv_time)
    TextView mTvTime;
    @ViewById(R.id.listenerdetail_intro_tv_person)
    TextView mTvPerson;

    ListenerDetail mListenerDetail;

    @AfterViews
    protected void initWidget() {
        mListenerDetail = (ListenerDetail) getActivity().getIntent().getSerializableExtra("listener");
        Listener listener = mListenerDetail.getListener();
        // Concatenation with an empty string turns each value, whatever its type, into text for
        // setText.
        mTvSignature.setText("" + listener.getUser().getSignature());
        mTvIntro.setText("" + listener.getUserDetail().getIntroduce());
        mTvIdentity.setText("" + listener.getListener_type());
        mTvField.setText("" + listener.getListener_field());
        mTvSchool.setText(""+listener.getUserDetail().getSchool());
        // The suffixes label the duration and person-count figures.
        mTvTime.setText(listener.getConsult_duration() +"时长");
        mTvPerson.setText(listener.getConsult_person_time() + "人次");
    }
}
