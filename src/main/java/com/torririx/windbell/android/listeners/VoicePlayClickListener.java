/*
 * Tap handler for one voice-message row. If something is already playing, the tap stops it through
 * the shared currentPlayListener, and returns if that was this message. Otherwise it checks the
 * local file, marks a received message listened, prepares a MediaPlayer and starts it with an
 * animated icon. stopPlayVoice runs on completion or from the next tap: it restores the still
 * icon, releases the player, clears isPlaying and the activity's playMsgId, and refreshes the
 * adapter.
 */
package com.torririx.windbell.android.listeners;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.ChatActivity;

import java.io.File;

/**
 * Plays a voice message on tap, animating its icon; a tap on the one playing stops it. One
 * message plays at a time (isPlaying, currentPlayListener, ChatActivity.playMsgId). A received
 * message is marked listened and its unread dot (may be null) hidden.
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Static, so shared by every listener. It is true from start until stopPlayVoice, and during
     * that time currentPlayListener points at the listener that owns the player.
     */
    public static boolean isPlaying;
    public static VoicePlayClickListener currentPlayListener;

    private final EMMessage message;
    private final ImageView voiceIconView;
    private final ImageView unreadView;
    private final BaseAdapter adapter;
    private final ChatActivity activity;
    private final boolean received;
    private MediaPlayer mediaPlayer;

    public VoicePlayClickListener(EMMessage message, ImageView voiceIconView, ImageView unreadView,
                                  BaseAdapter adapter, ChatActivity activity) {
        this.message = message;
        this.voiceIconView = voiceIconView;
        this.unreadView = unreadView;
        this.adapter = adapter;
        this.activity = activity;
        this.received = message.direct == EMMessage.Direct.RECEIVE;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Read before stopping, because stopPlayVoice clears playMsgId. A second tap on the
            // playing message therefore only stops it.
            boolean same = message.getMsgId().equals(activity.playMsgId);
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        String path = ((VoiceMessageBody) message.getBody()).getLocalUrl();
        // A missing path or file ends the tap without marking the message listened or touching
        // shared state.
        if (path == null || !new File(path).exists()) {
            return;
        }
        if (received && !message.isListened()) {
            message.setListened(true);
            EMChatManager.getInstance().setMessageListened(message);
            if (unreadView != null) {
                unreadView.setVisibility(View.GONE);
            }
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // If prepare fails, the player is released and the static fields are never set, so
            // isPlaying stays false.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayVoice();
            }
        });
        // Shared state is set only after prepare has succeeded, just before start.
        isPlaying = true;
        currentPlayListener = this;
        activity.playMsgId = message.getMsgId();
        mediaPlayer.start();
        voiceIconView.setImageResource(received ? R.drawable.record_left_play_anim : R.drawable.record_right_play_anim);
        ((AnimationDrawable) voiceIconView.getDrawable()).start();
    }

    public void stopPlayVoice() {
        // Restores the still icon for the message's side; notifyDataSetChanged at the end makes
        // the list redraw its rows.
        voiceIconView.setImageResource(received ? R.drawable.record_adj_left : R.drawable.record_adj_right);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        activity.playMsgId = null;
        adapter.notifyDataSetChanged();
    }
}
