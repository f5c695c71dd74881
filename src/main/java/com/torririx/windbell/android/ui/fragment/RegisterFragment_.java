/*
 * Subclass of RegisterFragment that binds its view fields and click handlers to the frag_register
 * layout. onCreate registers the fragment with its own view-change notifier. onViewCreated fires
 * onViewChanged, which looks up the views, sends four of them to widgetClick, and then calls
 * initWidget and initData. showTime and resetTime are overridden to post onto the main thread, so
 * the countdown thread can call them. builder() creates instances and passes on the builder's
 * arguments.
 */
package com.torririx.windbell.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torririx.windbell.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterFragment_ extends RegisterFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * A handler bound to the main looper, so calls from the timer thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public RegisterFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // This fragment's notifier is swapped in only while init_ runs, so the listener registered
        // there attaches to it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id)
    {
        // Returns null before the view exists and after onDestroyView.
        return contentView_ != null ? contentView_.findViewById(id) : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates frag_register when the superclass provides no view.
        if(contentView_ == null)
            contentView_ = inflater.inflate(R.layout.frag_register, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        // Dropping the view here makes later lookups return null instead of stale widgets.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment as the source of view lookups.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id)
    {
        return (T) findViewById(id);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        mEtNickName = (EditText)hasViews.internalFindViewById(R.id.reg_et_input_nickname);
        mEtRePassword = (EditText)hasViews.internalFindViewById(R.id.reg_et_input_repassword);
        mBtnGetVerification = (Button)hasViews.internalFindViewById(R.id.reg_btn_get_verification);
        mEtPassword = (EditText)hasViews.internalFindViewById(R.id.reg_et_input_password);
        mEtPhoneNum = (EditText)hasViews.internalFindViewById(R.id.reg_et_input_phoneNum);
        mTvAgree = (TextView)hasViews.internalFindViewById(R.id.reg_tv_agree);
        mCbAgree = (CheckBox)hasViews.internalFindViewById(R.id.reg_cb_agree);
        mBtnReg = (Button)hasViews.internalFindViewById(R.id.reg_btn_register);
        mEtVerification = (EditText)hasViews.internalFindViewById(R.id.reg_et_input_verification);
        mTvProtocol = (TextView)hasViews.internalFindViewById(R.id.reg_tv_user_protocol);
        // A click listener is attached only if the view was found in the layout.
        if(mBtnGetVerification != null)
            mBtnGetVerification.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    widgetClick(view);
                }

            });
        if(mTvAgree != null)
            mTvAgree.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    widgetClick(view);
                }

            });
        if(mTvProtocol != null)
            mTvProtocol.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    widgetClick(view);
                }

            });
        if(mBtnReg != null)
            mBtnReg.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    widgetClick(view);
                }

            });
        // initWidget needs the injected views. initData must run before any register tap, because
        // checkInput writes into the user it creates.
        initWidget();
        initData();
    }

    public void showTime(final int time)
    {
        // Posting moves the update off the timer thread. RegisterFragment_.super calls the parent
        // method, not this override, so there is no loop.
        handler_.post(new Runnable() {

            public void run()
            {
                RegisterFragment_.super.showTime(time);
            }
        });
    }

    public void resetTime()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                RegisterFragment_.super.resetTime();
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RegisterFragment>
    {

        public RegisterFragment build()
        {
            RegisterFragment_ fragment_ = new RegisterFragment_();
            // Passes on the arguments collected by the builder, so the fragment can read them
            // later.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
