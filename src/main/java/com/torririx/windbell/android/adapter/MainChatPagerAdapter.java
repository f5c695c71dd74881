/*
 * Builds one complete page view per ListenerDetail up front and hands these prebuilt views to a
 * ViewPager. reFresh clears and rebuilds the whole list, then calls notifyDataSetChanged. Because
 * getItemPosition always answers POSITION_NONE, the pager discards every attached page and calls
 * instantiateItem again, which only attaches the stored view. Follow and like state live on the
 * ListenerDetail objects, which the click handlers read and change.
 */
package com.torririx.windbell.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.android.ui.ListenDetailActivity;
import com.torririx.windbell.common.Constant;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.ListenerDetail;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 首页对讲 Adapter
 */
public class MainChatPagerAdapter extends PagerAdapter {

    private List<View> pagers = new ArrayList<View>();
    private Activity mAty;
    /**
     * Index 1 is chosen when the matching flag is true and index 0 otherwise; mDrawableAttention
     * is indexed the same way.
     */
    private int[] mDrawableAdmit = new int[]{R.drawable.selector_btn_admit, R.drawable.list_chat_admit_after};
    private int[] mDrawableAttention = new int[]{R.drawable.selector_btn_attention, R.drawable.list_chat_attention_after};

    public MainChatPagerAdapter(Activity aty, List<ListenerDetail> listenersDetails) {
        mAty = aty;
        reFresh(listenersDetails);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged remove and re-instantiate every page, so the
        // pages rebuilt by fillView replace the old ones instead of being matched by position.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No inflation happens here because the page was already built in fillView, so position
        // must be below pagers.size().
        container.addView(pagers.get(position));
        return pagers.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void reFresh(List<ListenerDetail> listenersDetails) {
        fillView(listenersDetails);
        // fillView must finish before the notify call, since getCount and instantiateItem read
        // pagers directly.
        this.notifyDataSetChanged();
    }

    private void fillView(List<ListenerDetail> listenersDetails) {
        System.out.println("listenersDetails:" + listenersDetails);
        // Old pages are dropped first, so a refresh with an empty list leaves zero pages; a null
        // list throws in the loop.
        pagers.clear();

        for (final ListenerDetail c : listenersDetails) {
            View view = LayoutInflater.from(mAty).inflate(R.layout.item_list_chat, null);
            final ImageView iv_chat_img = (ImageView) view.findViewById(R.id.iv_chat_img);
            ImageView iv_person = (ImageView) view.findViewById(R.id.wall_detail_img_portrait);
            final TextView tv_name = (TextView) view.findViewById(R.id.item_list_wall_comment_tv_name);
            TextView tv_type = (TextView) view.findViewById(R.id.item_list_wall_comment_tv_type);
            TextView tv_chat_listen = (TextView) view.findViewById(R.id.tv_chat_listen);
            TextView tv_signature = (TextView) view.findViewById(R.id.tv_signature);
            final ImageView img_attention = (ImageView) view.findViewById(R.id.iv_attention);
            final ImageView img_admit = (ImageView) view.findViewById(R.id.iv_admit);
            // Every detail needs a non-null listener with a non-null user and userDetail, because
            // they are dereferenced below without checks.
            final Listener listener = c.getListener();
            final UserInfo user = listener.getUser();
            UserDetail userDetail = listener.getUserDetail();

            System.out.println("final UserDetail" + userDetail);
            tv_name.setText(user.getNick_name());
            System.out.println("user123:" + user);
            // A sex of 男 puts the man icon to the right of the name and 女 puts the female icon
            // there. Any other non-null value sets no icon, and a null value clears all compound
            // drawables.
            if (userDetail.getSex() != null) {
                if (userDetail.getSex().equals("男")) {
                    Drawable drawable = mAty.getResources().getDrawable(R.drawable.main_chat_man);
                    // setBounds is required because setCompoundDrawables draws nothing for a
                    // drawable that has no bounds.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
                    tv_name.setCompoundDrawables(null, null, drawable, null);
                }
                if (userDetail.getSex().equals("女")) {
                    Drawable drawable = mAty.getResources().getDrawable(R.drawable.main_chat_female);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
                    tv_name.setCompoundDrawables(null, null, drawable, null);
                }
            } else {
                Drawable drawable = mAty.getResources().getDrawable(R.drawable.main_chat_female);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
                tv_name.setCompoundDrawables(null, null, null, null);

            }


            tv_type.setText(listener.getListener_type());
            tv_chat_listen.setText("擅长领域:" + listener.getListener_field());
            tv_signature.setText(user.getSignature());
            // The initial icons reflect the flags as loaded; later changes go through the click
            // handlers below.
            img_attention.setImageResource(mDrawableAttention[c.isIs_attention() ? 1 : 0]);
            img_admit.setImageResource(mDrawableAdmit[c.isIs_attitudes() ? 1 : 0]);
            DisplayImageUtils.show(iv_person, c.getListener().getUser().getPortrait(), R.drawable.default_image, R.drawable.left_imag_person);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mAty.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            // The card image gets a minimum size as fractions of the screen: on a 1080 by 1920
            // screen that is 1032 px wide and 773 px tall after truncation.
            float rate_width = 0.95555556f;
            float rate_height = 0.4028716f;
            int current_Width = (int) (screenWidth * rate_width);
            int current_height = (int) (screenHeight * rate_height);
            iv_chat_img.setMinimumHeight(current_height);
            iv_chat_img.setMinimumWidth(current_Width);
            DisplayImageUtils.show(iv_chat_img, c.getListener().getUser().getCard_pic(), R.drawable.list_chat_imag, R.drawable.list_chat_imag);
            // The chat button opens ChatActivity for this page's Listener, which was captured when
            // the page was built.
            view.findViewById(R.id.iv_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进行聊天
                    ChatActivity.startActivity(mAty, listener);
                }
            });
            img_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onPrepare redraws the icon from the flag before the outcome is known, and
                    // onSuccess leaves it unchanged. onFailure calls the no-argument setAttention
                    // on the same detail and redraws, so the icon follows whatever state that
                    // leaves.
                    c.setAttention(new ListenerDetail.CallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {
                            c.setAttention();
                            img_attention.setImageResource(mDrawableAttention[c.isIs_attention() ? 1 : 0]);
                        }

                        @Override
                        public void onPrepare() {
                            img_attention.setImageResource(mDrawableAttention[c.isIs_attention() ? 1 : 0]);
                        }
                    });
                }
            });
            img_admit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same pattern as attention, driven by the attitudes flag and
                    // mDrawableAdmit.
                    c.setAttitudes(new ListenerDetail.CallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {
                            c.setAttitudes();
                            img_admit.setImageResource(mDrawableAdmit[c.isIs_attitudes() ? 1 : 0]);
                        }

                        @Override
                        public void onPrepare() {
                            img_admit.setImageResource(mDrawableAdmit[c.isIs_attitudes() ? 1 : 0]);
                        }
                    });

                }
            });

            // Taps not taken by a child with its own listener open the listener's detail screen by
            // user name, with Constant.REQUEST_CODE_REFRESHListener as the request code for mAty.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到相应听众详情界面
                    ListenDetailActivity.startActivity(mAty, user.getUser_name(), true, Constant.REQUEST_CODE_REFRESHListener);

                }
            });
            // Pages are stored in list order, so each page index equals its index in
            // listenersDetails.
            pagers.add(view);
        }
    }
}
