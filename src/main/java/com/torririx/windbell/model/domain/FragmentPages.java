/*
 * Maps integer page codes to fragment classes, so a caller can pick a page by number and get back
 * the class to show. Each constant pairs one code with one fragment class. The codes run from 1
 * through 19 with no gaps or repeats, so the first match in getPageByValue is the only match. A
 * new page needs an unused code, because a duplicate would leave the later constant unreachable
 * through the lookup.
 */
package com.torririx.windbell.model.domain;

import com.torririx.windbell.android.ui.fragment.AnnouncementDetailFragment_;
import com.torririx.windbell.android.ui.fragment.ApplyFormFragment_;
import com.torririx.windbell.android.ui.fragment.ApplyProtocolFragment_;
import com.torririx.windbell.android.ui.fragment.ClipFragment_;
import com.torririx.windbell.android.ui.fragment.EvaluateFragment_;
import com.torririx.windbell.android.ui.fragment.ForgetPwdFragment_;
import com.torririx.windbell.android.ui.fragment.MainCircleFragment_;
import com.torririx.windbell.android.ui.fragment.MyEvaluateFragment_;
import com.torririx.windbell.android.ui.fragment.MyListenerFragment_;
import com.torririx.windbell.android.ui.fragment.NewCircleFragment_;
import com.torririx.windbell.android.ui.fragment.NoticeAnnouncementFragment_;
import com.torririx.windbell.android.ui.fragment.NoticeApplyListenerFragment_;
import com.torririx.windbell.android.ui.fragment.NoticeArticleFragment_;
import com.torririx.windbell.android.ui.fragment.NoticeCircleFragment_;
import com.torririx.windbell.android.ui.fragment.NoticeFeedBackFragment_;
import com.torririx.windbell.android.ui.fragment.NoticeFragment_;
import com.torririx.windbell.android.ui.fragment.NoticeWallFragment_;
import com.torririx.windbell.android.ui.fragment.RegisterFragment_;
import com.torririx.windbell.android.ui.fragment.ShowBigImageFragment_;

public enum FragmentPages {
    Register_Page(1, RegisterFragment_.class),
    ForgetPwd_Page(2, ForgetPwdFragment_.class),
    Show_Big_Image(3, ShowBigImageFragment_.class),
    New_Circle_Page(4,NewCircleFragment_.class),
    Apply_Listener_Page(5,ApplyProtocolFragment_.class),
    Evaluation_Listener_Page(6,EvaluateFragment_.class),
    Clip_Image_Page(7,ClipFragment_.class),
    Notice_Page(8,NoticeFragment_.class),
    MyListener_Page(9,MyListenerFragment_.class),
    MyEvaluate_Page(10,MyEvaluateFragment_.class),
    Wall_Notice_Page(11,NoticeWallFragment_.class),
    Article_Notice_Page(12,NoticeArticleFragment_.class),
    Announcement_Notice_Page(13,NoticeAnnouncementFragment_.class),
    ApplyListener_Notice_Page(14,NoticeApplyListenerFragment_.class),
    FeedBack_Notice_Page(15,NoticeFeedBackFragment_.class),
    Circle_Notice_Page(16,NoticeCircleFragment_.class),
    AnnouncementDetail_Page(17,AnnouncementDetailFragment_.class),
    Main_Circle_Page(18,MainCircleFragment_.class),
    ApplyForm_Page(19,ApplyFormFragment_.class)
    ;

    /**
     * Numeric code used in place of the constant, e.g. 8 for Notice_Page.
     */
    private int value;
    /**
     * Fragment class for this code, typed Class<?> so every page type fits one field.
     */
    private Class<?> clazz;

    private FragmentPages(int value, Class<?> clazz) {
        this.clazz = clazz;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Class<?> getClazz(){
        return clazz;
    }

    /**
     * Linear scan over values(), which builds a fresh array on each call. Example: 12 returns
     * NoticeArticleFragment_.class, while 0 or 20 matches nothing and returns null, so callers
     * must handle null.
     */
    public static Class<?> getPageByValue(int page){
        for(FragmentPages v : values()){
            if(v.getValue() == page){
                return v.getClazz();
            }
        }
        return null;
    }
}
