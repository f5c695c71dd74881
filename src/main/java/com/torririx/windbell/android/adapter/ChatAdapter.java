/*
 * Binds one chat conversation's messages to list rows, with eight row kinds: text, image, voice
 * and session-end notices, each in a sent and a received variant. getItemViewType picks the kind,
 * createItemView inflates that kind's layout once and caches its views in a ViewHolder, and
 * convert fills the holder for each message. Sending and downloading run through the chat SDK's
 * callbacks. Those callbacks, plus a per-message Timer for sent images, hop back to the UI thread
 * to update the holder or to call notifyDataSetChanged, which rebinds rows from the messages'
 * current status. refreshMoreFormServer prepends older history taken from the local database.
 */
package com.torririx.windbell.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.EMLog;
import com.kesar.library.utils.KLog;
import com.kesar.library.utils.TimeUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.listeners.VoicePlayClickListener;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.android.ui.SkipFragmentActivity;
import com.torririx.windbell.android.ui.TitleBarActivity_;
import com.torririx.windbell.android.ui.fragment.EvaluateFragment;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.DisplayImageUtils;
import com.torririx.windbell.common.utils.ImageUtils;
import com.torririx.windbell.common.utils.ListenSessionUtils;
import com.torririx.windbell.easemob.Attribute;
import com.torririx.windbell.easemob.task.LoadImageTask;
import com.torririx.windbell.easemob.utils.ImageCache;
import com.torririx.windbell.model.domain.FragmentPages;
import com.torririx.windbell.model.domain.UserInfo;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * The row kind is an int from 0 to 7; even numbers are sent rows and the next odd number is the
 * matching received row. getItemViewType, getItemTypeCount, createItemView and convert must all
 * agree on this numbering.
 */
public class ChatAdapter extends MultiItemsAdapter<EMMessage> {
    /**
     * The same conversation supplies the first message list, every reFresh() reload and the older
     * pages loaded by refreshMoreFormServer.
     */
    private EMConversation mConversation;// EMConversation
                                         // 是一个会话的管理类，提供消息读取方法
    private Map<String, Timer> timers = new Hashtable<String, Timer>();

    /**
     * The base class is handed the conversation's current message list, and from then on convert
     * reads the inherited data list with positions matching what is displayed.
     */
    public ChatAdapter(Activity activity, EMConversation conversation) {
        super(activity, conversation.getAllMessages());
        mConversation = conversation;
    }


    /**
     * 获取所有该会话，从本地数据库
     */
    public void reFresh() {
        // Reloads the list from the conversation, so messages added to the conversation since the
        // last load become visible.
        reFresh(mConversation.getAllMessages());
    }

    @Override
    public View createItemView(int viewType) {
        // Each case must fill every holder field that the matching case in convert reads; fields a
        // layout lacks stay null. For example, the received-text holder has no pb or staus_iv, and
        // only the received-voice holder has unread_voice. An unknown type returns null, and
        // convert then returns that null untouched.
        View convertView = null;
        switch (viewType) {
            case 0:////发送文字
                convertView = inflater.inflate(R.layout.row_sent_message, null);
                ViewHolder txtHolder = new ViewHolder();
                txtHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                txtHolder.tvContent = (TextView) convertView.findViewById(R.id.item_chat_message_tv_chatcontent);
                txtHolder.tvTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_time);
                txtHolder.pb = (ProgressBar) convertView.findViewById(R.id.item_chat_message_pb);
                txtHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                convertView.setTag(txtHolder);
                break;
            case 1:////接收文字
                // Received text rows get a name label, which showNickName fills for group chats,
                // but they get no progress bar or status icon, since nothing is sent from them.
                convertView = inflater.inflate(R.layout.row_received_message, null);
                ViewHolder txtReceiveHolder = new ViewHolder();
                txtReceiveHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                txtReceiveHolder.tvContent = (TextView) convertView.findViewById(R.id.item_chat_message_tv_chatcontent);
                txtReceiveHolder.tvName = (TextView) convertView.findViewById(R.id.item_chat_message_tv_userid);
                txtReceiveHolder.tvTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_time);
                convertView.setTag(txtReceiveHolder);
                break;
            case 2:////发送图片
                convertView = inflater.inflate(R.layout.row_sent_picture, null);
                ViewHolder imageHolder = new ViewHolder();
                imageHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                // Image rows add percentage, a text label for upload or download progress.
                // handleSendImageMsg and showDownloadImageProgress write it as "NN%".
                imageHolder.imgContent = (ImageView) convertView.findViewById(R.id.item_chat_message_img);
                imageHolder.tvName = (TextView) convertView.findViewById(R.id.item_chat_message_tv_userid);
                imageHolder.tvTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_time);
                imageHolder.pb = (ProgressBar) convertView.findViewById(R.id.item_chat_message_pb);
                imageHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                imageHolder.percentage = (TextView) convertView.findViewById(R.id.percentage);
                convertView.setTag(imageHolder);
                break;
            case 3:////接收图片
                convertView = inflater.inflate(R.layout.row_received_picture, null);
                ViewHolder imageReceiveHolder = new ViewHolder();
                imageReceiveHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                imageReceiveHolder.imgContent = (ImageView) convertView.findViewById(R.id.item_chat_message_img);
                imageReceiveHolder.tvName = (TextView) convertView.findViewById(R.id.item_chat_message_tv_userid);
                imageReceiveHolder.tvTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_time);
                imageReceiveHolder.pb = (ProgressBar) convertView.findViewById(R.id.item_chat_message_pb);
                imageReceiveHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                imageReceiveHolder.percentage = (TextView) convertView.findViewById(R.id.percentage);
                convertView.setTag(imageReceiveHolder);
                break;
            case 4:////发送语音
                convertView = inflater.inflate(R.layout.item_list_chat_sent_record, null);
                ViewHolder voiceHolder = new ViewHolder();
                // Voice rows keep the duration label, the animated speaker icon and the
                // FrameLayout whose width is stretched to the clip length in convert.
                voiceHolder.tvRecordTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_recorder_time);
                voiceHolder.imgRecord = (ImageView) convertView.findViewById(R.id.item_chat_message_v_recorder_anim);
                voiceHolder.fLayout = (FrameLayout) convertView.findViewById(R.id.item_chat_message_fl_recorder_length);
                voiceHolder.tvName = (TextView) convertView.findViewById(R.id.item_chat_message_tv_userid);
                voiceHolder.tvTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_time);
                voiceHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                voiceHolder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                voiceHolder.pb = (ProgressBar) convertView.findViewById(R.id.item_chat_message_pb);
                convertView.setTag(voiceHolder);
                break;
            case 5:////接收语音
                convertView = inflater.inflate(R.layout.item_list_chat_received_record, null);
                ViewHolder voiceReceiveHolder = new ViewHolder();
                voiceReceiveHolder.tvRecordTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_recorder_time);
                voiceReceiveHolder.imgRecord = (ImageView) convertView.findViewById(R.id.item_chat_message_v_recorder_anim);
                voiceReceiveHolder.fLayout = (FrameLayout) convertView.findViewById(R.id.item_chat_message_fl_recorder_length);
                voiceReceiveHolder.tvName = (TextView) convertView.findViewById(R.id.item_chat_message_tv_userid);
                voiceReceiveHolder.tvTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_time);
                voiceReceiveHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                // Only received voice rows have the unread dot. It is passed to
                // VoicePlayClickListener and shown or hidden from isListened() in convert.
                voiceReceiveHolder.unread_voice = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
                convertView.setTag(voiceReceiveHolder);
                break;
            case 6:////发送听友已离开
                convertView = inflater.inflate(R.layout.item_list_chat_sent_finish, null);
                // Both session-end layouts fill the same four fields, so convert handles types 6
                // and 7 the same way.
                ViewHolder finishHolder = new ViewHolder();
                finishHolder.tvTitle = (TextView) convertView.findViewById(R.id.mTvTitle);
                finishHolder.tvContent = (TextView) convertView.findViewById(R.id.item_chat_message_tv_chatcontent);
                finishHolder.tvTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_time);
                finishHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                convertView.setTag(finishHolder);
                break;
            case 7:////接收听友已离开
                convertView = inflater.inflate(R.layout.item_list_chat_received_finish, null);
                ViewHolder finishReceiveHolder = new ViewHolder();
                finishReceiveHolder.tvTitle = (TextView) convertView.findViewById(R.id.mTvTitle);
                finishReceiveHolder.tvContent = (TextView) convertView.findViewById(R.id.item_chat_message_tv_chatcontent);
                finishReceiveHolder.tvTime = (TextView) convertView.findViewById(R.id.item_chat_message_tv_time);
                finishReceiveHolder.imgPortrait = (ImageView) convertView.findViewById(R.id.item_chat_message_iv_userhead);
                convertView.setTag(finishReceiveHolder);
                break;
        }
        return convertView;
    }

    @Override
    public View convert(View convertView, EMMessage data, int position, final int viewType) {
        // Every branch below reads the holder from the view's tag. A null view passes straight
        // through unbound.
        if (convertView != null) {
            String time = TimeUtils.getChatTime(new Date(data.getMsgTime()));
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tvTime.setText(time);
            // Because list rows are recycled, the time label must be set to VISIBLE or GONE on
            // every bind, never left as it was.
            if (isShowTime(mDatas, position)) {
                holder.tvTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }
            switch (viewType) {
                case 0://发送文字
                    TextMessageBody txtBody = (TextMessageBody) data.getBody();
                    UserInfo user = AppContext.getUserInfo();
                    if (user != null) {
                        DisplayImageUtils.show(holder.imgPortrait, user.getPortrait(), R.drawable.titlebar_person, R.drawable.titlebar_person);
                    }
                    holder.tvContent.setText(txtBody.getMessage());
                    // The row's progress bar and failure icon follow the message status. For any
                    // status other than these three, meaning one not yet sent, binding the row
                    // itself starts the send.
                    switch (data.status) {
                        case SUCCESS: // 发送成功
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.GONE);
                            break;
                        case FAIL: // 发送失败
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.VISIBLE);
                            break;
                        case INPROGRESS: // 发送中
                            holder.pb.setVisibility(View.VISIBLE);
                            holder.staus_iv.setVisibility(View.GONE);
                            break;
                        default:// 发送消息
                            // sendMsgInBackground shows the spinner, and its callback later
                            // rebinds the list through updateSendedView, so the row comes back
                            // through this switch with SUCCESS or FAIL.
                            sendMsgInBackground(data, holder);
                            break;
                    }
                    break;
                case 1://接收文字
                    // The sender's portrait is read from the message's attribute payload. When
                    // parsing returns null, the portrait view keeps whatever it showed before.
                    Attribute attribute = Attribute.parseEMMessage(data);
                    if (attribute != null) {
                        DisplayImageUtils.show(holder.imgPortrait, attribute.getFrom_portrait(), R.drawable.titlebar_person, R.drawable.titlebar_person);
                    }
                    TextMessageBody receTxtBody = (TextMessageBody) data.getBody();
                    holder.tvContent.setText(receTxtBody.getMessage());
                    // Only fills and shows the name for group chats; in other chats the label is
                    // left as the layout or an earlier bind set it.
                    showNickName(holder.tvName, data);//显示聊天群昵称
                    break;

                case 2:////发送图片
                    // As for sent text, with no user info the layout's default head stays.
                    if (AppContext.getUserInfo() != null) {
                        DisplayImageUtils.show(holder.imgPortrait, AppContext.getUserInfo().getPortrait(), R.drawable.titlebar_person, R.drawable.titlebar_person);
                    }
                    // Shows the thumbnail, then either reflects the upload status or starts the
                    // upload, the same way sent text does.
                    handleSendImageMsg(data, holder);
                    break;

                case 3:////接收图片
                    Attribute pictureAttribute = Attribute.parseEMMessage(data);
                    if (pictureAttribute != null) {
                        DisplayImageUtils.show(holder.imgPortrait, pictureAttribute.getFrom_portrait(), R.drawable.titlebar_person, R.drawable.titlebar_person);
                    }
                    // Shows a placeholder and hooks download progress while the message is
                    // INPROGRESS; otherwise it loads the thumbnail.
                    handleReceiveImageMsg(data, holder);
                    break;
                case 4://发送语音
                {
                    final VoiceMessageBody voiceBody = (VoiceMessageBody) data.getBody();
                    if (AppContext.getUserInfo() != null) {
                        DisplayImageUtils.show(holder.imgPortrait, AppContext.getUserInfo().getPortrait(), R.drawable.titlebar_person, R.drawable.titlebar_person);
                    }
                    int len = voiceBody.getLength();
                    // A zero or negative length hides the duration label and leaves the bubble
                    // width and the bubble's click listener untouched; the icon below stays
                    // tappable in every case.
                    if (len > 0) {
                        ViewGroup.LayoutParams params = holder.fLayout.getLayoutParams();
                        // The bubble grows by 3 px per second of audio on top of twice its height.
                        // For example, a height of 40 and a 10-second clip give 40*2 + 10*3 = 110
                        // px.
                        params.width = params.height * 2 + len * 3;
                        holder.tvRecordTime.setText(voiceBody.getLength() + "\"");
                        holder.tvRecordTime.setVisibility(View.VISIBLE);
                        holder.fLayout.setOnClickListener(new VoicePlayClickListener(data, holder.imgRecord, null, this, (ChatActivity) mCxt));
                    } else {
                        holder.tvRecordTime.setVisibility(View.INVISIBLE);
                    }
                    // The speaker icon gets its own listener so that tapping it plays the clip
                    // even when the bubble was given none.
                    holder.imgRecord.setOnClickListener(new VoicePlayClickListener(data, holder.imgRecord, null, this, (ChatActivity) mCxt));
                    // 正在播放的语音显示播放动画
                    if (((ChatActivity) mCxt).playMsgId != null
                            && ((ChatActivity) mCxt).playMsgId.equals(data.getMsgId()) && VoicePlayClickListener.isPlaying) {
                        // The row whose id equals the activity's playMsgId while the player
                        // reports playing restarts the frame animation, so a recycled or rebound
                        // row keeps animating. Every other row is reset to the static icon.
                        holder.imgRecord.setImageResource(R.drawable.record_right_play_anim);
                        AnimationDrawable voiceAnimation = (AnimationDrawable) holder.imgRecord.getDrawable();
                        voiceAnimation.start();
                    } else {
                        holder.imgRecord.setImageResource(R.drawable.record_adj_right);
                    }
                    switch (data.status) {
                        case SUCCESS:
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.GONE);
                            break;
                        case FAIL:
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.VISIBLE);
                            break;
                        case INPROGRESS:
                            holder.pb.setVisibility(View.VISIBLE);
                            holder.staus_iv.setVisibility(View.GONE);
                            break;
                        default:
                            sendMsgInBackground(data, holder);
                            break;
                    }
                }
                break;
                case 5://接收语音
                {
                    VoiceMessageBody body = (VoiceMessageBody) data.getBody();
                    Attribute receiveAttribute = Attribute.parseEMMessage(data);
                    if (receiveAttribute != null) {
                        DisplayImageUtils.show(holder.imgPortrait, receiveAttribute.getFrom_portrait(), R.drawable.titlebar_person, R.drawable.titlebar_person);
                    }
                    int len = body.getLength();
                    // One listener is shared by the bubble and the icon. It is also given the
                    // unread dot, which it can update when the clip is played.
                    VoicePlayClickListener voicePlayClickListener = new VoicePlayClickListener(data, holder.imgRecord, holder.unread_voice, this, (ChatActivity) mCxt);
                    if (len > 0) {
                        ViewGroup.LayoutParams params = holder.fLayout.getLayoutParams();
                        // Same width rule as sent voice; for example, a height of 40 and a
                        // 5-second clip give 80 + 15 = 95 px.
                        params.width = params.height * 2 + len * 3;
                        holder.tvRecordTime.setText(body.getLength() + "\"");
                        holder.tvRecordTime.setVisibility(View.VISIBLE);
                        holder.fLayout.setOnClickListener(voicePlayClickListener);
                    } else {
                        holder.tvRecordTime.setVisibility(View.INVISIBLE);
                    }

                    holder.imgRecord.setOnClickListener(voicePlayClickListener);

                    if (((ChatActivity) mCxt).playMsgId != null && ((ChatActivity) mCxt).playMsgId.equals(data.getMsgId())
                            && VoicePlayClickListener.isPlaying) {
                        // The left-facing animation and static icon mirror the right-facing ones
                        // used for sent voice.
                        holder.imgRecord.setImageResource(R.drawable.record_left_play_anim);
                        AnimationDrawable voiceAnimation = (AnimationDrawable) holder.imgRecord.getDrawable();
                        voiceAnimation.start();
                    } else {
                        holder.imgRecord.setImageResource(R.drawable.record_adj_left);
                    }

                    // isListened() decides the unread dot on every bind, so a recycled row never
                    // carries another message's dot.
                    if (data.isListened()) {
                        // 隐藏自己未播放这条语音消息的标志
                        holder.unread_voice.setVisibility(View.GONE);
                    } else {
                        holder.unread_voice.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 6://发送听友已离开
                {
                    // There are three outcomes. If the current user is the listener, a thank-you
                    // with no tap action is shown. Otherwise, if isListened() is true, the
                    // already-evaluated text with no tap action is shown. Otherwise a prompt is
                    // shown, and tapping it opens the evaluation screen.
                    Attribute sentAttribute = Attribute.parseEMMessage(data);
                    if (sentAttribute != null) {
                        if (AppContext.isMe(sentAttribute.getListener_username())) {
                            holder.tvTitle.setText("聆听结束啦");
                            holder.tvContent.setText("十分感谢有爱\n的妹纸/汉纸啦");
                            // The listener is cleared explicitly because a recycled row may still
                            // hold the evaluate click from another message.
                            convertView.setOnClickListener(null);
                        } else {
                            if (data.isListened()) {
                                holder.tvTitle.setText("已评价");
                                holder.tvContent.setText("感谢亲的\n信任与支持~");
                                convertView.setOnClickListener(null);
                            } else {
                                holder.tvTitle.setText("聆听结束啦");
                                holder.tvContent.setText("赶紧戳我评价\n这个有爱的妹纸/汉纸吧");
                                // The click captures the listener id, this message's id and the
                                // session id from the attribute, and passes them to the evaluation
                                // screen.
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EvaluateFragment.startFragment(
                                                (Activity) mCxt,
                                                sentAttribute.getListener_id(),
                                                data.getMsgId(),
                                                sentAttribute.getSession_id()
                                        );
                                    }
                                });
                            }
                        }
                    }
                }
                break;
                case 7://接收听友已离开
                {
                    // Identical to the sent session-end branch; a change to one usually needs the
                    // same change here.
                    Attribute receiveAttribute = Attribute
                            .parseEMMessage(data);
                    if (receiveAttribute != null) {
                        if (AppContext.isMe(receiveAttribute
                                .getListener_username())) {
                            holder.tvTitle.setText("聆听结束啦");
                            holder.tvContent.setText("十分感谢有爱\n的妹纸/汉纸啦");
                            convertView.setOnClickListener(null);
                        } else {
                            if (data.isListened()) {
                                holder.tvTitle.setText("已评价");
                                holder.tvContent.setText("感谢亲的\n信任与支持~");
                                convertView.setOnClickListener(null);
                            } else {
                                holder.tvTitle.setText("聆听结束啦");
                                holder.tvContent.setText("赶紧戳我评价\n这个有爱的妹纸/汉纸吧");
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EvaluateFragment.startFragment(
                                                (Activity) mCxt,
                                                receiveAttribute.getListener_id(),
                                                data.getMsgId(),
                                                receiveAttribute.getSession_id()
                                        );
                                    }
                                });
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(EMMessage data) {
        // Starts at 0, sent text. Text that ListenSessionUtils recognises as a session-end text
        // becomes 6 instead, and every CMD message also becomes 6. Message types not listed fall
        // through as 0.
        int type = 0;
        switch (data.getType()) {
            case TXT:
                //会话结束的文本显示为结束提示
                TextMessageBody body = (TextMessageBody) data.getBody();
                Attribute attribute = Attribute.parseEMMessage(data);
                // The decision uses both the text and the parsed attribute. For example, a
                // received text judged as session end becomes 6, then 7 after the direction step
                // below.
                if (ListenSessionUtils.isSessionEndText(body.getMessage(), attribute)) {
                    type = 6;
                }
                break;
            case IMAGE:
                type = 2;
                break;
            case VOICE:
                type = 4;
                break;
            case CMD:
                type = 6;
                break;
        }

        // 接收的消息类型为对应发送类型加一
        if (data.direct == EMMessage.Direct.RECEIVE) {
            // For example, a received IMAGE gives 2 + 1 = 3, and a received CMD gives 6 + 1 = 7.
            // The result never exceeds 7, matching the count of 8.
            type++;
        }
        return type;
    }

    @Override
    public int getItemTypeCount() {
        // Must stay one more than the largest type returned by getItemViewType.
        return 8;
    }

    /**
     * Loads a page of up to 20 messages older than the oldest one shown and puts them in front.
     * With no loaded rows there is no anchor message id, so it returns at once.
     */
    public void refreshMoreFormServer() {
        if (mDatas == null || getCount() == 0) {
            return;
        }
        // 从本地数据库加载更早的消息
        List<EMMessage> msgList;
        // Group and single chats use different loaders, but both take the anchor id and the page
        // size of 20.
        if (mConversation.isGroup()) {///判断是不是群
            msgList = mConversation.loadMoreGroupMsgFromDB(mDatas.get(0).getMsgId(), 20);
        } else {//从本地取消息
            msgList = mConversation.loadMoreMsgFromDB(mDatas.get(0).getMsgId(), 20);
        }
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        // Inserting at index 0 keeps the list ordered oldest first, which isShowTime depends on
        // when it compares each message with the one before it.
        mDatas.addAll(0, msgList);
        notifyDataSetChanged();
    }

    /**
     * 显示群昵称
     *
     * @param textView
     */
    private void showNickName(TextView textView, EMMessage msg) {
        // The name comes from the message's "attribute" string property, parsed as JSON. Any
        // failure there is printed and leaves the label untouched.
        if (msg.getChatType() == EMMessage.ChatType.GroupChat && msg.direct == EMMessage.Direct.RECEIVE) {//群
            try {
                Attribute attribute = Attribute.createFromJson(msg.getStringAttribute("attribute"));
                textView.setText(attribute.getFrom_nick_name());
                textView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理发送的图片消息
     */
    private void handleSendImageMsg(EMMessage message, final ViewHolder holder) {
        // The holder records which message it now shows. The progress timer checks this id to
        // detect that the row was recycled for another message.
        final Activity activity = (Activity) mCxt;
        holder.msgId = message.getMsgId();
        ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
        String filePath = imgBody.getLocalUrl();
        // The thumbnail path is derived from the local file path. When the original is on disk,
        // the viewer gets the file directly; otherwise it also gets the remote URL.
        String thumbFilePath = ImageUtils.getThumbnailImagePathFromUrl(filePath);
        // When the original file is still on disk the viewer opens it directly, and the remote
        // path is null. Otherwise the image's remote URL is passed in for the viewer to download.
        if (filePath != null && new File(filePath).exists()) {
            showImageView(thumbFilePath, holder.imgContent, filePath, null, message);
        } else {
            // 本地原图不存在时传入远程地址
            showImageView(thumbFilePath, holder.imgContent, filePath, imgBody.getRemoteUrl(), message);

        }
        // 根据发送状态更新界面
        switch (message.status) {
            // A finished upload hides all progress UI, and a failed one also shows the status
            // icon; neither case touches an existing timer.
            case SUCCESS:
                holder.pb.setVisibility(View.GONE);
                holder.percentage.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.pb.setVisibility(View.GONE);
                holder.percentage.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                break;
            // While uploading, progress is shown by polling message.progress rather than through
            // an SDK callback, because the send was started elsewhere or earlier.
            case INPROGRESS:
                holder.staus_iv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                holder.percentage.setVisibility(View.VISIBLE);
                // The map is keyed by message id. Rebinding an in-progress message cancels its
                // timer and starts one for the holder that now shows it.
                if (timers.containsKey(message.getMsgId())) {
                    timers.get(message.getMsgId()).cancel();
                }
                // still in progress, want to show percentage
                Timer timer = new Timer();
                // Storing the new timer under the same id replaces the one cancelled above, so
                // each message has at most one polling timer.
                timers.put(message.getMsgId(), timer);
                // Fires at once, then every 500 ms, and copies message.progress into the holder it
                // captured. It stops when the status turns SUCCESS or FAIL, or when the holder
                // has been bound to another message.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // When the holder now shows a different message, the timer stops
                                // without writing, so another message's percentage never lands in
                                // a reused row.
                                if (!message.getMsgId().equals(holder.msgId)) {
                                    timer.cancel();
                                    return;
                                }
                                holder.pb.setVisibility(View.VISIBLE);
                                holder.percentage.setVisibility(View.VISIBLE);
                                // For example, with progress at 37 the label reads "37%". The
                                // label is rewritten every 500 ms until a final status arrives.
                                holder.percentage.setText(message.progress + "%");
                                // Reaching SUCCESS or FAIL cancels the timer. FAIL also shows the
                                // status icon and a connection-failure toast, and these happen
                                // once because the timer stops right after.
                                if (message.status == EMMessage.Status.SUCCESS) {
                                    holder.pb.setVisibility(View.GONE);
                                    holder.percentage.setVisibility(View.GONE);
                                    // 发送成功取消定时器
                                    timer.cancel();
                                } else if (message.status == EMMessage.Status.FAIL) {
                                    holder.pb.setVisibility(View.GONE);
                                    holder.percentage.setVisibility(View.GONE);
                                    holder.staus_iv.setVisibility(View.VISIBLE);
                                    Toast.makeText(
                                            activity,
                                            activity.getString(R.string.send_fail)
                                                    + activity.getString(R.string.connect_failuer_toast),
                                            Toast.LENGTH_SHORT).show();
                                    // 发送失败后取消定时器
                                    timer.cancel();
                                }

                            }
                        });
                    }
                }, 0, 500);
                break;
            // Any other status means the upload has not started, so it is started here, with SDK
            // callbacks updating the holder.
            default:
                // 发送消息
                sendPictureMessage(message, holder);
        }
    }

    /**
     * 处理接收的图片消息
     */
    private void handleReceiveImageMsg(EMMessage message, final ViewHolder holder) {
        // Both branches first reset the image to the placeholder, because a recycled row may still
        // show another message's picture.
        if (message.status == EMMessage.Status.INPROGRESS) {
            holder.imgContent.setImageResource(R.drawable.default_image);
            // Progress is reported through the body's download callback. When it succeeds, the
            // list is rebound, and the row then takes the other branch.
            showDownloadImageProgress(message, holder);
        } else {
            holder.pb.setVisibility(View.GONE);
            holder.percentage.setVisibility(View.GONE);
            holder.imgContent.setImageResource(R.drawable.default_image);

            ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
            // With no local URL the placeholder stays, and no thumbnail load or click handler is
            // set up.
            if (imgBody.getLocalUrl() != null) {
                String remoteUrl = imgBody.getRemoteUrl();
                //获取完整地址
                String filePath = ImageUtils.getImagePath(remoteUrl);
                //获取缩略图地址，没有则用原图地址
                String remoteThumbNailUrl = imgBody.getThumbnailUrl();
                // An empty thumbnail URL falls back to the full image URL. Both URLs are mapped to
                // file paths by ImageUtils, and the full-size path is what the viewer opens when
                // it exists.
                if (TextUtils.isEmpty(remoteThumbNailUrl) && !TextUtils.isEmpty(remoteUrl)) {
                    remoteThumbNailUrl = remoteUrl;
                }
                String thumbnailImagePath = ImageUtils.getThumbnailImagePathFromUrl(remoteThumbNailUrl);
                // The remote URL is always passed here, so the viewer can download the full image
                // if its file is missing.
                showImageView(thumbnailImagePath, holder.imgContent, filePath, imgBody.getRemoteUrl(), message);
            }
        }
    }

    /**
     * 显示图片下载进度
     */
    private void showDownloadImageProgress(final EMMessage message, final ViewHolder vh) {
        // The download callback replaces any earlier one on this body. It writes to the holder
        // captured now, even if the row has been recycled since.
        final Activity activity = (Activity) mCxt;
        FileMessageBody msgbody = (FileMessageBody) message.getBody();
        if (vh.pb != null) {
            vh.pb.setVisibility(View.VISIBLE);
        }
        if (vh.percentage != null) {
            vh.percentage.setVisibility(View.VISIBLE);
        }
        // 接收图片
        msgbody.setDownloadCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // On success, the bars are hidden and the whole list is rebound, so the row is
                // redrawn from the now finished message.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (message.getType() == EMMessage.Type.IMAGE) {
                            vh.pb.setVisibility(View.GONE);
                            vh.percentage.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            // A failed download changes nothing on screen; the bar and percentage stay as they
            // were.
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(final int progress, String status) {
                // Progress arrives off the UI thread, so each value is posted to the UI thread
                // before it is written to the label.
                if (message.getType() == EMMessage.Type.IMAGE) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            vh.percentage.setText(progress + "%");
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新已发送view
     */
    private void updateSendedView(final EMMessage message, final ViewHolder holder) {
        // Called from SDK send callbacks on a background thread, so all the work is posted to the
        // UI thread.
        Activity activity = (Activity) mCxt;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (message.status == EMMessage.Status.FAIL) {
                    // Two specific error codes each get their own message resource; every other
                    // failure falls back to the connection-failure text.
                    if (message.getError() == -2001) {
                        Toast.makeText(
                                activity,
                                activity.getString(R.string.send_fail)
                                        + activity.getString(R.string.error_send_invalid_content),
                                Toast.LENGTH_SHORT).show();
                    } else if (message.getError() == -2000) {
                        Toast.makeText(
                                activity,
                                activity.getString(R.string.send_fail)
                                        + activity.getString(R.string.error_send_not_in_the_group),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                activity,
                                activity.getString(R.string.send_fail)
                                        + activity.getString(R.string.connect_failuer_toast),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs on success as well. Rebinding lets convert redraw the row from the
                // message's final status, showing or hiding the bar and icon.
                notifyDataSetChanged();

            }
        });
    }

    /**
     * 后台发送消息
     *
     * @param message
     */
    public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
        // The spinner is shown immediately, before the SDK call, so the row shows activity while
        // the send is pending.
        holder.staus_iv.setVisibility(View.GONE);
        holder.pb.setVisibility(View.VISIBLE);

        // 调用sdk发送异步发送方法
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            // Success and error take the same path; the status the SDK leaves on the message
            // decides what the rebound row shows.
            @Override
            public void onSuccess() {
                updateSendedView(message, holder);
            }

            @Override
            public void onError(int code, String error) {
                updateSendedView(message, holder);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

        });
    }

    /**
     * 发送图片消息
     *
     * @param message
     * @param holder
     */
    private void sendPictureMessage(EMMessage message, final ViewHolder holder) {
        try {
            final Activity activity = (Activity) mCxt;
            // before send, update ui
            holder.staus_iv.setVisibility(View.GONE);
            // The percentage starts at "0%" and is then driven by onProgress. Unlike text sends,
            // the callbacks update the holder directly and do not rebind the list.
            holder.pb.setVisibility(View.VISIBLE);
            holder.percentage.setVisibility(View.VISIBLE);
            holder.percentage.setText("0%");

            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            holder.pb.setVisibility(View.GONE);
                            holder.percentage.setVisibility(View.GONE);
                        }
                    });

                }

                @Override
                public void onError(int code, String error) {

                    // A failure hides the progress UI, shows the status icon and toasts the
                    // connection-failure message, all on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            holder.pb.setVisibility(View.GONE);
                            holder.percentage.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.VISIBLE);
                            Toast.makeText(
                                    activity,
                                    activity.getString(R.string.send_fail)
                                            + activity.getString(R.string.connect_failuer_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onProgress(final int progress, String status) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            holder.percentage.setText(progress + "%");

                        }
                    });
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载图片
     *
     * @param message
     */
    @SuppressWarnings("unused")
    private void downloadImage(EMMessage message) {
        FileMessageBody msgbody = (FileMessageBody) message.getBody();
        msgbody.setDownloadCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                ChatActivity chatActivity = (ChatActivity) mCxt;
                chatActivity.reFreshView();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private void showImageView(ImageView iv, String thumbernailPath, String localFilePath, String remoteDir,
                               EMMessage message) {

        File file = new File(thumbernailPath);
        if (!file.exists()) {// 缩略图不存在时由原图生成
            Bitmap rawBitmap = ImageUtils.decodeScaleImageFromFile(localFilePath);
            if (rawBitmap == null) {//if get error
                ViewInject.toast("图片");
                thumbernailPath = localFilePath;
            } else {//save thumbernail file
                thumbernailPath = ImageUtils.saveToSdCard(rawBitmap, thumbernailPath);
            }
        }
        DisplayImageUtils.show(iv, thumbernailPath, R.drawable.default_image, R.drawable.default_image);
        // 查看大图片
        iv.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                File file = new File(localFilePath);
                if (file.exists()) {//如果完整图片文件存在，传文件路径
                    data.putString("file_uri", localFilePath);
                } else {
                    data.putString("secret", ((ImageMessageBody) message.getBody()).getSecret());
                    data.putString("remotepath", remoteDir);
                }
                SkipFragmentActivity.postShowWith((Activity) mCxt, TitleBarActivity_.class, FragmentPages.Show_Big_Image, data);
            }
        });
    }

    /**
     * @param thumbernailPath 图片的缩略图 存放路径
     * @param iv
     * @param localFullSizePath 图片完整路径
     * @param remoteDir 远程下载的 存放目录
     * @param message
     */
    private boolean showImageView(final String thumbernailPath, final ImageView iv, final String localFullSizePath,
                                  String remoteDir, final EMMessage message) {
        // Always returns true, whether the thumbnail came from the cache or is being loaded
        // asynchronously.
        final Activity activity = (Activity) mCxt;

        final String remote = remoteDir;
        EMLog.d("###", "local = " + localFullSizePath + " remote: " + remote);
        // first check if the thumbnail image already loaded into cache
        Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
        // A cached thumbnail is shown at once, and the click handler is installed here. On a cache
        // miss, LoadImageTask receives everything needed to do the same off the UI thread.
        if (bitmap != null) {
            // thumbnail image is already loaded, reuse the drawable
            iv.setImageBitmap(bitmap);
            iv.setClickable(true);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    File file = new File(localFullSizePath);
                    // The full-size viewer gets either a local file path or the image secret plus
                    // remote path, never both.
                    if (file.exists()) {
                        data.putString("file_uri", localFullSizePath);
                    } else {
                        // The local full size pic does not exist yet.
                        // ShowBigImage needs to download it from the server
                        // first
                        data.putString("secret", ((ImageMessageBody) message.getBody()).getSecret());
                        data.putString("remotepath", remote);
                    }
                    // The read receipt is sent only for a received, not yet acked message in a
                    // one-to-one chat. Group chats and chat rooms never send it.
                    if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat
                            && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                        try {
                            EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                            // Setting isAcked after a successful call stops later taps from
                            // sending the receipt again; if the call throws, the flag stays false
                            // and a later tap retries.
                            message.isAcked = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    SkipFragmentActivity.postShowWith(activity, TitleBarActivity_.class, FragmentPages.Show_Big_Image, data);
                }
            });
        } else {
            // The arguments go to LoadImageTask in this order: thumbnail path, full-size path,
            // remote path, chat type, target view, activity and message.
            new LoadImageTask().execute(thumbernailPath, localFullSizePath, remote, message.getChatType(), iv, activity, message);
        }

        return true;
    }

    /**
     * One holder class serves all eight row kinds; each layout fills only the fields it has, and
     * the rest stay null.
     */
    static class ViewHolder {
        public TextView percentage;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvName;
        public TextView tvTime;
        public ImageView imgContent;
        public ImageView imgPortrait;
        public ProgressBar pb; // 状态
        public ImageView staus_iv;

        public TextView tvRecordTime;
        public ImageView imgRecord; // 声音那播放的图
        public FrameLayout fLayout; // 录音长度
        public ImageView unread_voice;
        /**
         * Set only for sent image rows, by handleSendImageMsg. The upload progress timer compares
         * it with its own message id to know the row still belongs to that message.
         */
        public String msgId; // the sent image's message the row shows
    }

    /**
     * 判断时间是否是5分钟以上
     */
    private boolean isShowTime(List<EMMessage> datas, int position) {
        // With no data there is nothing to label, so no time is shown.
        if (datas == null || datas.isEmpty()) {
            return false;
        }
        // The first row always shows its time, since there is no earlier message to compare with.
        if (position == 0) {
            return true;
        }
        // Compares with the message just above, relying on the list being ordered oldest first.
        long early = datas.get(position - 1).getMsgTime();
        long now = datas.get(position).getMsgTime();
        KLog.debug("early:" + early);
        KLog.debug("now:" + now);
        long interval = now - early;
        // A gap of at least five minutes (5 * 60 * 1000 = 300000 ms) shows the time. For example,
        // messages at 1000000 and 1300000 ms show it, but a gap of 299999 ms hides it.
        if (interval >= 5 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }
}
