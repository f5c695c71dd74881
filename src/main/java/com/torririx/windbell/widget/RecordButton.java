/*
 * Push-to-talk button that records a voice message while it is held and hands the result to a
 * callback. initDialogView must be called first. It stores the callback and installs a
 * PressToSpeakListen touch listener, which holds a VoiceRecorder and the views of the recording
 * panel. Pressing starts recording and shows the panel. Dragging above the button's top edge
 * switches the panel to a cancel state. Releasing either discards the recording or stops it and
 * reports its file path and length through CallBack.onDone. The recorder sends level messages to a
 * Handler that swaps the microphone image.
 */
package com.torririx.windbell.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.VoiceRecorder;
import com.kesar.library.utils.CommonUtils;
import com.torririx.windbell.AppApplication;
import com.torririx.windbell.R;
import com.torririx.windbell.android.listeners.VoicePlayClickListener;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * 记录按钮
 */
public class RecordButton extends Button {

    /**
     * Used for the string lookups in toasts and hint texts.
     */
    private Context mContext;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    /**
     * Until this runs, no touch listener is set and mCallBack stays null. Calling it again
     * replaces both the callback and the listener, and builds a new recorder.
     */
    public void initDialogView(LinearLayout mLlRecordingContainer, RecordButton.CallBack callBack) {
        mCallBack = callBack;
        this.setOnTouchListener(new RecordButton.PressToSpeakListen(mLlRecordingContainer));
    }


    /**
     * Inner rather than static, so it can reach the button's resources, its text and mCallBack.
     */
    class PressToSpeakListen implements OnTouchListener {

        private LinearLayout mLlRecordingContainer;
        // 显示音量图标
        private ImageView mImgMic;
        // 显示话筒图标
        private ImageView mImgIcon;
        // 显示取消
        private ImageView mImgCancel;
        // 显示手指上划取消发送
        private TextView mTvRecordingHint;
        /**
         * 录音相关
         */
        private VoiceRecorder voiceRecorder;
        // 音量设置
        private Drawable[] mImageMics;

        public PressToSpeakListen(LinearLayout llRecordingContainer) {
            this.mLlRecordingContainer = llRecordingContainer;
            this.mTvRecordingHint = (TextView) llRecordingContainer.findViewById(R.id.id_recorder_dialog_label);
            this.mImgMic = (ImageView) llRecordingContainer.findViewById(R.id.id_recorder_dialog_voice);
            this.mImgIcon = (ImageView) llRecordingContainer.findViewById(R.id.id_recorder_dialog_icon);
            this.mImgCancel = (ImageView) llRecordingContainer.findViewById(R.id.id_recorder_dialog_cancel);
            // Seven level images, indexed 0 to 6 by micImageHandler.
            mImageMics = new Drawable[]{
                    getResources().getDrawable(R.drawable.v1),
                    getResources().getDrawable(R.drawable.v2),
                    getResources().getDrawable(R.drawable.v3),
                    getResources().getDrawable(R.drawable.v4),
                    getResources().getDrawable(R.drawable.v5),
                    getResources().getDrawable(R.drawable.v6),
                    getResources().getDrawable(R.drawable.v7)};
            // micImageHandler is a field initializer, so it is already set when this constructor
            // body runs.
            voiceRecorder = new VoiceRecorder(micImageHandler);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isAction = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without external storage, the press shows a toast and no recording starts.
                    if (!CommonUtils.isExitsSdcard()) {
                        ViewInject.toast(getResources().getString(R.string.Send_voice_need_sdcard_support));
                        return false;
                    }

                    try {
                        // The panel is shown and any voice message that is playing is stopped
                        // before the recorder starts.
                        showDialog(v);
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        showRecordingState();
                        voiceRecorder.startRecording(null, "toChatUsername", AppApplication.getInstance().getApplicationContext());
                        isAction = true;
                    } catch (Exception e) {
                        hideDialog(v);
                        ViewInject.toast(getResources().getString(R.string.recoding_fail));
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        return false;
                    }
                    return true;
                // Event coordinates are relative to the button, so a negative y means the finger
                // is above its top edge. For example, y = -10 shows the cancel state and y = 5 the
                // recording state.
                case MotionEvent.ACTION_MOVE:
                    // 根据x, y坐标，判断是否想要取消
                    if (event.getY() < 0) {
                        // 距离顶部的距离比较远时的提示
                        showCancelState();
                    } else {
                        // 距离顶部的距离比较近时的提示
                        showRecordingState();
                    }
                    isAction = true;
                    break;

                // Release uses the same y < 0 test as MOVE: above the edge discards the recording,
                // otherwise the recording is stopped and its length checked.
                case MotionEvent.ACTION_UP:
                    hideDialog(v);
                    if (event.getY() < 0) {
                        voiceRecorder.discardRecording();
                    } else {
                        try {
                            // A positive length goes to onDone with isCanceled false. The value
                            // -1011 shows the Recording_without_permission message, and any other
                            // value, such as 0, shows the too-short message.
                            int length = voiceRecorder.stopRecoding();
                            if (length > 0) {
                                if (mCallBack != null) {
                                    mCallBack.onDone(voiceRecorder.getVoiceFilePath(), length, false);
                                }
                            } else if (length == -1011) {
                                ViewInject.toast(mContext.getString(R.string.Recording_without_permission));
                            } else {
                                ViewInject.toast(mContext.getString(R.string.The_recording_time_is_too_short));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ViewInject.toast(mContext.getString(R.string.send_failure_please));
                        }

                    }
                    isAction = true;
                    break;
                // A cancelled gesture hides the panel and drops the recording. Other actions, such
                // as a second finger, leave the recording going.
                case MotionEvent.ACTION_CANCEL:
                    // Unlike hideDialog, this leaves the button's text and pressed state
                    // unchanged.
                    mLlRecordingContainer.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    return false;
            }
            return isAction;
        }

        // 根据音量更新话筒图标

        private Handler micImageHandler = new Handler() {
            // Runs on the looper of the thread that built this listener, because the Handler was
            // created without an explicit one; its messages come from the VoiceRecorder given this
            // handler.
            @Override
            public void handleMessage(Message msg) {
                // Caps the level at the last image: what = 9 shows index 6, and what = 3 shows
                // index 3.
                mImgMic.setImageDrawable(mImageMics[msg.what <= 6 ? msg.what : 6]);
            }
        };

        /**
         * 显示对话框
         *
         * @param view
         */
        private void showDialog(View view) {
            // Pressed state is set by hand because returning true from onTouch keeps the button's
            // own touch handling from running.
            view.setPressed(true);
            RecordButton.this.setText("松开结束");
            mLlRecordingContainer.setVisibility(View.VISIBLE);
        }

        /**
         * 录音的状态
         */
        private void showRecordingState() {
            // Used on press and whenever the finger moves back below the top edge, undoing
            // showCancelState.
            mImgCancel.setVisibility(View.GONE);
            mImgMic.setVisibility(View.VISIBLE);
            mImgIcon.setVisibility(View.VISIBLE);
            mTvRecordingHint.setText(mContext.getString(R.string.move_up_to_cancel));
            mTvRecordingHint.setBackgroundColor(Color.TRANSPARENT);
            RecordButton.this.setText("松开结束");
        }

        /**
         * 取消发送的状态
         */
        private void showCancelState() {
            // Swaps the level and microphone images for the cancel image and changes both the
            // panel hint and the button label to the release-to-cancel text.
            mImgCancel.setVisibility(View.VISIBLE);
            mImgMic.setVisibility(View.GONE);
            mImgIcon.setVisibility(View.GONE);
            mImgCancel.setImageResource(R.drawable.cancel);
            mTvRecordingHint.setText(mContext.getString(R.string.release_to_cancel));
            mTvRecordingHint.setBackgroundResource(R.drawable.shape_text_recording_hint_bg);
            RecordButton.this.setText(R.string.release_to_cancel);
        }

        /**
         * 录音时间过短时的状态
         */
        private void showTooShortState() {
            mImgCancel.setVisibility(View.VISIBLE);
            mImgMic.setVisibility(View.GONE);
            mImgIcon.setVisibility(View.GONE);
            mImgCancel.setImageResource(R.drawable.voice_to_short);
            mTvRecordingHint.setText(R.string.The_recording_time_is_too_short);
        }


        /**
         * 隐藏对话框的时候
         *
         * @param view
         */
        private void hideDialog(View view) {
            // Puts back the push-to-talk label. INVISIBLE rather than GONE keeps the panel's
            // layout space reserved.
            view.setPressed(false);
            RecordButton.this.setText(R.string.button_pushtotalk);
            // 隐藏对话框
            mLlRecordingContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 发送语音的回调
     */
    public interface CallBack {
        /**
         * path is the recorder's voice file path and time is the positive length from
         * stopRecoding; the shown call site passes isCanceled as false.
         */
        void onDone(String path, int time, boolean isCanceled);
    }

    /**
     * Set by initDialogView and read on release; it stays null until then.
     */
    private RecordButton.CallBack mCallBack;
}
