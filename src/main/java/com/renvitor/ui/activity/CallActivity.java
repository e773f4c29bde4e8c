/*
 * Runs the screen for one Sinch call, picked by the CALL_ID intent extra. Once the Sinch service
 * connects, it looks up that call, attaches a listener, shows the call state and the other user's
 * picture and name, and finishes if the call cannot be found. The listener plays the progress tone
 * while ringing, restarts the duration clock and marks the call answered once it is established,
 * and on end closes the screen. While the activity is resumed, a timer refreshes the duration
 * label twice a second. For outgoing calls tied to an appointment, each of these events is also
 * posted to the backend as a call message.
 */
package com.renvitor.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitor.R;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.CMDMessage;
import com.renvitor.model.CMDMessageType;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.sinch.AudioPlayer;
import com.renvitor.sinch.SinchUtils;
import com.renvitor.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallDirection;
import com.sinch.android.rtc.calling.CallListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallActivity extends CMDBaseActivity {

    static final String TAG = CallActivity.class.getSimpleName();

    private String mCallId;
    private AudioPlayer mAudioPlayer;
    private Timer mTimer;
    private UpdateCallDurationTask mDurationTask;
    private User mOtherUser;

    private ImageView mUserPicture;
    private TextView mCallerName;
    private TextView mCallState;
    private TextView mCallDuration;
    private Appointment mAppointment;

    /**
     * Start time in epoch milliseconds; the duration label is updated only while this is positive.
     */
    private long mCallStart = 0;
    /**
     * Chooses between the "ended" and "not answered" messages when the call ends.
     */
    private boolean mIsAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsAnswered = false;
        mAudioPlayer = new AudioPlayer(this);
        // Set here so the label counts from screen creation until the call is established, when
        // the clock is restarted.
        mCallStart = System.currentTimeMillis();
        mCallId = getIntent().getStringExtra("CALL_ID");
        mAppointment = (Appointment) getIntent().getExtras().getSerializable(Constant.ARG_APPOINTMENT);
        mOtherUser = (User) getIntent().getExtras().getSerializable("otherUser");
    }


    @Override
    protected void setFlags() {
        super.setFlags();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_call;
    }

    @Override
    public void onServiceConnected() {
        // The call id from the intent is looked up through the service, so this can only run once
        // the service is bound.
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.addCallListener(new SinchCallListener());
            mCallState.setText(SinchUtils.getSinchStatusToString(this, call.getState()));
            loadCallData();
        } else {
            Log.e(TAG, "Started with invalid callId, aborting.");
            finish();
        }
    }

    private void loadCallData() {
        ImageLoader.getInstance().displayImage(mOtherUser.getImg(),
                mUserPicture, mDisplayImageOptions);
        if (mCallerName != null) {
            mCallerName.setText(mOtherUser.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume always runs before onPause, so both objects exist here; a cancelled Timer
        // cannot be reused, which is why onResume builds new ones.
        mDurationTask.cancel();
        mTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTimer = new Timer();
        mDurationTask = new UpdateCallDurationTask();
        // Runs immediately and then every 500 ms; the task hops to the UI thread before touching
        // views.
        mTimer.schedule(mDurationTask, 0, 500);
    }

    @Override
    protected void initUi() {
        mCallDuration = (TextView) findViewById(R.id.call_duration);
        mCallerName = (TextView) findViewById(R.id.call_user_name);
        mCallState = (TextView) findViewById(R.id.call_status);
        findViewById(R.id.call_btn_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
            }
        });
        mUserPicture = (ImageView) findViewById(R.id.call_user_picture);
    }

    @Override
    public void onBackPressed() {
        // User should exit activity by ending call, not by going back.
    }

    /**
     * Also reached from onCallEnded; hangup is called only if the service still returns the call.
     */
    private void endCall() {
        mAudioPlayer.stopProgressTone();
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.hangup();
        }
        finish();
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives 125 s, shown as "02:05", and 3723000 ms
     * shows as "62:03".
     */
    private String formatTimespan(long timespan) {
        long totalSeconds = timespan / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void updateCallDuration() {
        if (mCallStart > 0) {
            mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
        }
    }

    @SuppressWarnings({"StringBufferReplaceableByString", "StringConcatenationMissingWhitespace"})
    private void registerMessageInBackend(Call call, String message, String sinchId) {
        // Only the calling side posts a record; incoming calls and calls without an appointment
        // post nothing.
        if (mAppointment != null && call.getDirection() == CallDirection.OUTGOING) {

            final CMDMessage msg = new CMDMessage();
            msg.setMessageType(CMDMessageType.CALL);
            msg.setContent(message);
            msg.setUserId(UserManager.getInstance(this).getUser().getId());
            msg.setAppointmentId(mAppointment.getId());
            msg.setTimestampFromDeviceTimezone(new Date(System.currentTimeMillis()));
            // The prefix, along with the "-ended" and "-notanswered" suffixes the listener adds,
            // keeps each event of one call apart by its Sinch id.
            msg.setSinchId("call-"+sinchId);
            // The save is asynchronous, and both outcomes are only logged, so a failed save does
            // not affect the call.
            ApiClient.getServiceClient(this).saveMessage(UserManager.getInstance(this).getUser().getAccessToken(), msg, new Callback<CMDMessage>() {
                @Override
                public void success(CMDMessage message, Response response) {Log.i(TAG,"Message saved");}
                @Override
                public void failure(RetrofitError error) {Log.i(TAG,"Message not saved");}
            });

        }
    }

    private class SinchCallListener implements CallListener {

        @Override
        public void onCallEnded(Call call) {
            if(mIsAnswered) {
                // The text is the elapsed time currently shown in the duration label, measured
                // from the established time.
                registerMessageInBackend(call, getString(R.string.message_call_ended) + mCallDuration.getText().toString(), call.getCallId() + "-ended");
            }else{
                registerMessageInBackend(call, getString(R.string.message_call_not_answered), call.getCallId() + "-notanswered");
            }
            mAudioPlayer.stopProgressTone();
            // Hands the volume keys back to the default stream, after they were pointed at the
            // voice-call stream when the call was established.
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            endCall();
        }

        @Override
        public void onCallEstablished(Call call) {
            registerMessageInBackend(call, getString(R.string.message_call_established), call.getCallId());

            Log.d(TAG, "Call established");
            mAudioPlayer.stopProgressTone();
            mCallState.setText(SinchUtils.getSinchStatusToString(CallActivity.this, call.getState()));
            CallActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            // Resets the clock so the shown duration covers only the connected part of the call.
            mCallStart = System.currentTimeMillis();
            mIsAnswered = true;
        }

        @Override
        public void onCallProgressing(Call call) {
            Log.d(TAG, "Call progressing");
            // A progress tone plays until the call is established, ended, or hung up from the
            // button.
            mAudioPlayer.playProgressTone();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }

    }

    private class UpdateCallDurationTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on a background thread, and views may only be changed on the UI
            // thread.
            CallActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }
}
