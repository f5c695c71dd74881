/*
 * Builds chat list row views for text, image, voice and command messages, choosing the received or
 * sent layout from the message direction. init must run with the hosting Activity before any
 * create method, because every call shares the stored activity and inflater held by the one
 * singleton instance. Received rows take the peer portrait from the message's "attribute" JSON,
 * and sent rows show the current user's portrait. Image rows go through showImageView, which
 * builds a missing thumbnail and opens the big-image page on click. Images still in transfer
 * register a download callback that refreshes the ChatActivity.
 */
package com.torririx.windbell.easemob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.torririx.windbell.R;
import com.torririx.windbell.android.listeners.VoicePlayClickListener;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.android.ui.fragment.EvaluateFragment;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.ImageUtils;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.UserInfo;

import java.io.File;

import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 处理显示不同的类型的消息列表
 */
@Deprecated
public class IMShowChatManager {

    /**
     * Activity passed to init. Voice rows and the image download callback cast it to ChatActivity,
     * so those paths need the host to be one.
     */
    private Activity mAty;

    /**
     * Inflater from the same activity. It stays null until init runs, so a create call made before
     * init throws on its first inflate.
     */
    private LayoutInflater mInflater;

    /**
     * Private, so the only instance is the one built by SingleTon.
     */
    private IMShowChatManager() {
    }

    /**
     * Returns the shared instance. The holder class creates it the first time this is called.
     */
    public static IMShowChatManager getInstance() {
        return SingleTon.manager;
    }

    /**
     * Replaces both fields, so every later call builds views against whichever activity was passed
     * last.
     */
    public void init(Activity aty) {
        mAty = aty;
        mInflater = LayoutInflater.from(aty);
    }

    /**
     * The body is cast to TextMessageBody, so only text messages may be passed; any other body
     * type throws ClassCastException before a view is built.
     */
    public View createTextMessagesView(EMMessage message) {
        TextMessageBody body = (TextMessageBody) message.getBody();
        View convertView = null;
        if (message.direct == EMMessage.Direct.RECEIVE) {
            /*收到消息*/
            try {
                convertView = mInflater.inflate(R.layout.item_list_chat_received_text, null);
                RoundImageView imgPortrait = (RoundImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                // getStringAttribute throws when the "attribute" property is absent. The catch
                // below absorbs that, and the row is still returned with its text but with no
                // portrait set.
                Attribute attribute = Attribute.createFromJson(message.getStringAttribute("attribute"));
                if (attribute != null) {
                    DisplayImageUtils.show(imgPortrait, attribute.getFrom_portrait(),
                            R.drawable.titlebar_person, R.drawable.titlebar_person);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            /*发出消息*/
            convertView = mInflater.inflate(R.layout.item_list_chat_sent_text, null);
            RoundImageView imgPortrait = (RoundImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
            UserInfo user = AppContext.getUserInfo();
            if (user != null) {
                DisplayImageUtils.show(imgPortrait, AppContext.getUserInfo().getPortrait(),
                        R.drawable.titlebar_person, R.drawable.titlebar_person);
            }
        }
        // Covers the case where the received branch fails before inflate finishes; the method then
        // returns null without setting any text.
        if (convertView != null) {
            TextView mTvContent = (TextView) convertView.findViewById(R.id.item_chat_message_tv_chatcontent);
            mTvContent.setText(body.getMessage());
        }
        return convertView;
    }

    /**
     * Received rows fill the image only when the body reports a local URL. Sent rows always
     * display from the local path and keep the remote URL only as the click fallback.
     */
    public View createImageMessages(EMMessage message) {
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        View convertView;
        if (message.direct == EMMessage.Direct.RECEIVE) {
            // 接收的消息，非本地拍摄的，收到都是服务器上的图片，
            //无需判定是否发送成功，所以图片不用重新发送
            convertView = mInflater.inflate(R.layout.item_list_chat_received_pic, null);

            if (body.getLocalUrl() != null) {
                String remotePath = body.getRemoteUrl();
                String filePath = ImageUtils.getImagePath(remotePath);
                String thumbRemoteUrl = body.getThumbnailUrl();

                // If the thumbnail URL is empty but the remote URL "r" is set, the thumbnail path
                // is derived from "r" instead.
                if (TextUtils.isEmpty(thumbRemoteUrl) && !TextUtils.isEmpty(remotePath)) {
                    thumbRemoteUrl = remotePath;
                }

                // Cache path for the thumbnail. showImageView creates a file there when none
                // exists yet.
                String thumbnailPath = ImageUtils.getThumbnailImagePathFromUrl(thumbRemoteUrl);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.item_chat_message_img);

                // While the transfer is in progress, only a placeholder is shown and downloadImage
                // registers the refresh callback. Every other status goes straight to
                // showImageView, with the remote URL as the click fallback.
                if (message.status == EMMessage.Status.INPROGRESS) {
                    // 如果图片正在接收时，设置默认图片，开始接收图片，
                    //  在接收完毕后会自动更新UI显示
                    imageView.setImageResource(R.drawable.default_image);
                    // 下载图片内容
                    downloadImage(message);
                } else {
                    // 如果图片已经接收到本地，设置本地图片显示
                    showImageView(imageView, thumbnailPath,
                            filePath, remotePath, message);
                }

            }

            // 显示聊天伙伴的头像
            try {
                // The peer portrait is optional. If the attribute property is missing, the
                // exception is printed and the image part of the row is kept.
                Attribute attribute = Attribute.createFromJson(message.getStringAttribute("attribute"));
                if (attribute != null) {
                    RoundImageView imgPortrait = (RoundImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                    DisplayImageUtils.show(imgPortrait, attribute.getFrom_portrait(),
                            R.drawable.titlebar_person, R.drawable.titlebar_person);
                }
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        } else {
            convertView = mInflater.inflate(R.layout.item_list_chat_sent_pic, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_chat_message_img);
            // The sent image's local path serves as both the full image and the key from which the
            // thumbnail path is derived.
            String filePath = body.getLocalUrl();
            /*大图缓存在本地，filepath为本地的图片path，只用指定相对于缓存目录位置*/
            String thumbnailPath = ImageUtils.getThumbnailImagePathFromUrl(filePath);
            // A missing local file gets the image's remote URL, which the big-image page receives
            // on click to download it.
            if (filePath != null && new File(filePath).exists()) {
                // Null remote dir is enough here: the local file exists, so the click handler
                // takes the file_uri branch and never reads the remote dir.
                showImageView(imageView, thumbnailPath, filePath, null, message);
            } else {
                showImageView(imageView, thumbnailPath, filePath, body.getRemoteUrl(), message);
            }
            /*显示发送者的头像*/
            RoundImageView imgPortrait = (RoundImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
            if (AppContext.getUserInfo() != null) {
                DisplayImageUtils.show(imgPortrait, AppContext.getUserInfo().getPortrait(),
                        R.drawable.titlebar_person, R.drawable.titlebar_person);
            }
        }
        return convertView;
    }

    /**
     * The adapter goes to each VoicePlayClickListener so playback can update the list. mAty must
     * be a ChatActivity, because the listeners and the playing check below both cast it.
     */
    public View createVoiceMessages(EMMessage message, BaseAdapter adapter) {
        VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
        View convertView;
        if (message.direct == EMMessage.Direct.RECEIVE) {/**收到消息*/
            convertView = mInflater.inflate(R.layout.item_list_chat_received_record, null);

            try {
                Attribute attribute = Attribute.createFromJson(message.getStringAttribute("attribute"));
                if (attribute != null) {
                    RoundImageView imgPortrait = (RoundImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                    DisplayImageUtils.show(imgPortrait, attribute.getFrom_portrait(),
                            R.drawable.titlebar_person, R.drawable.titlebar_person);
                }
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        } else {/**发出的消息*/
            convertView = mInflater.inflate(R.layout.item_list_chat_sent_record, null);
            // 显时头像
            RoundImageView imgPortrait = (RoundImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
            if (AppContext.getUserInfo() != null) {
                DisplayImageUtils.show(imgPortrait, AppContext.getUserInfo().getPortrait(),
                        R.drawable.titlebar_person, R.drawable.titlebar_person);
            }
        }
        // 显示消息体的内容
        // 内容显示不同长度时布局，语音长度增加
        TextView tv_record_time = (TextView) convertView.findViewById(R.id.item_chat_message_tv_recorder_time);
        ImageView img_record = (ImageView) convertView.findViewById(R.id.item_chat_message_v_recorder_anim);

        // For lengths of zero or less, the duration text is hidden and the frame gets no listener,
        // so only the icon starts playback.
        int len = voiceBody.getLength();
        if (len > 0) {
            FrameLayout fl = (FrameLayout) convertView.findViewById(R.id.item_chat_message_fl_recorder_length);
            fl.getLayoutParams().width += fl.getLayoutParams().width + len * 3;
            // Shows whole seconds followed by a double quote; for example, a length of 5 shows 5".
            tv_record_time.setText(voiceBody.getLength() + "\"");
            tv_record_time.setVisibility(View.VISIBLE);
            fl.setOnClickListener(new VoicePlayClickListener(message,
                    img_record, null, adapter,
                    (ChatActivity) mAty));
        } else {
            tv_record_time.setVisibility(View.INVISIBLE);
        }
        // The icon always gets its own listener, so playback can start from it even when the
        // length is zero.
        img_record.setOnClickListener(new VoicePlayClickListener(message,
                img_record, null, adapter,
                (ChatActivity) mAty));
        // When a row is rebuilt while its message is the one playing, the direction-specific play
        // animation restarts, so the playing indicator survives list rebuilds. Any other row gets
        // the static icon.
        if (((ChatActivity) mAty).playMsgId != null
                && ((ChatActivity) mAty).playMsgId.equals(message.getMsgId())
                && VoicePlayClickListener.isPlaying) {
            AnimationDrawable voiceAnimation;
            if (message.direct == EMMessage.Direct.RECEIVE) {
                img_record.setImageResource(R.drawable.record_left_play_anim);
            } else {
                img_record.setImageResource(R.drawable.record_right_play_anim);
            }
            // getDrawable must return an AnimationDrawable for this cast, which requires the
            // resource set just above to be an animation drawable.
            voiceAnimation = (AnimationDrawable) img_record.getDrawable();
            voiceAnimation.start();
        } else {
            if (message.direct == EMMessage.Direct.RECEIVE) {
                img_record.setImageResource(R.drawable.record_adj_left);
            } else {
                img_record.setImageResource(R.drawable.record_adj_right);
            }
        }
        return convertView;
    }

    /**
     * Row shown when a listening session ends. The text depends on the parsed Attribute, the
     * current user's role and the message's listened flag, not on the command body.
     */
    public View createCMDMessages(final EMMessage message) {
        CmdMessageBody body = (CmdMessageBody) message.getBody();
        View convertView;
        if (message.direct == EMMessage.Direct.RECEIVE) {/**收到的消息*/
            convertView = mInflater.inflate(R.layout.item_list_chat_received_finish, null);
        } else {/**发出的消息*/
            convertView = mInflater.inflate(R.layout.item_list_chat_sent_finish, null);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.mTvTitle);
        TextView tvContent = (TextView) convertView.findViewById(R.id.item_chat_message_tv_chatcontent);

        // When parsing yields null, the title and content stay unset and the row gets no click
        // handler.
        final Attribute attribute = Attribute.parseEMMessage(message);

        if (attribute != null) {
            // The listener sees a thank-you text. The speaker sees either an "evaluated" note or a
            // prompt to evaluate.
            if (AppContext.isMe(attribute.getListener_username())) {/*为听者－－评价消息*/
                tvTitle.setText("聆听结束啦");
                tvContent.setText("十分感谢有爱\n的妹纸/汉纸啦");
            } else {/*为说者－－收到评价消息*/
                // The listened flag decides whether the evaluation has already happened. Once it
                // is set, the row has no click listener, so it cannot be evaluated twice from
                // here.
                if (message.isListened()) {
                    tvTitle.setText("已评价");
                    tvContent.setText("感谢亲的\n信任与支持~");
                } else {
                    tvTitle.setText("聆听结束啦");
                    tvContent.setText("赶紧戳我评价\n这个有爱的妹纸/汉纸吧");

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the evaluation page with the listener id, this message's id
                            // and the session id. message and attribute are final so the anonymous
                            // listener can capture them.
                            EvaluateFragment.startFragment(mAty, attribute.getListener_id(), message.getMsgId(), attribute.getSession_id());
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * 设置图片下载完成后的回调，下载成功后刷新聊天界面
     */
    private void downloadImage(EMMessage message) {
        // Only attaches a callback to the body. Progress and error are ignored; on success the
        // whole chat view is refreshed through ChatActivity.
        FileMessageBody msgbody = (FileMessageBody) message.getBody();
        msgbody.setDownloadCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                ChatActivity activity = (ChatActivity) mAty;
                activity.reFreshView();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });

    }

    /**
     * load image into image view
     */
    private void showImageView(ImageView iv, String thumbernailPath, final String localFilePath, final String remoteDir,
                               final EMMessage message) {
        // A missing cached thumbnail is made from the local full-size file. If decoding fails, the
        // full-size path is displayed directly; on success, the path returned by saveToSdCard is
        // shown.
        if (!new File(thumbernailPath).exists()) {
            Bitmap bitmap = ImageUtils.decodeScaleImageFromFile(localFilePath);
            if (bitmap == null) {
                ViewInject.toast("图片");
                thumbernailPath = localFilePath;
            } else {
                //缩略图保存地址
                thumbernailPath = ImageUtils.saveToSdCard(bitmap, thumbernailPath);
            }
        }
        // The same placeholder appears while loading and when loading fails.
        DisplayImageUtils.show(iv, thumbernailPath, R.drawable.default_image, R.drawable.default_image);
        iv.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看大图：本地文件存在时传本地路径，否则传远程目录和secret
                Bundle data = new Bundle();
                // Existence is checked at click time, not when the row is built, so a file that
                // appears later is opened locally. Otherwise the secret and the remote dir let the
                // big-image page fetch it.
                File file = new File(localFilePath);
                if (file.exists()) {
                    data.putString("file_uri", localFilePath);
                } else {
                    data.putString("secret", ((ImageMessageBody) message.getBody()).getSecret());
                    data.putString("remotepath", remoteDir);
                }
                // Opens the big-image page inside a title-bar host activity, passing along the
                // bundle built above.
                SkipFragmentActivity.postShowWith(mAty, TitleBarActivity_.class, FragmentPages.Show_Big_Image, data);
            }
        });

    }

    /**
     * 单例持有者
     */
    static final class SingleTon {
        /**
         * Created once, when SingleTon is first loaded by getInstance; the JVM runs class
         * initialization only once.
         */
        public static final IMShowChatManager manager = new IMShowChatManager();
    }
}
