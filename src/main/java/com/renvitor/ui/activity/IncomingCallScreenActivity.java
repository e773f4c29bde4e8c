/*
 * Rings for an incoming call and lets the user answer or decline it. onCreate reads the caller and
 * call id from the Intent, then starts a looping vibration and the default ringtone, as the ringer
 * mode allows. The window flags let the screen wake and show over the lock screen. Once the
 * service binds, the call is looked up by mCallId and a listener closes the screen when the call
 * ends. Answering hands the same call id and caller to CallActivity. Every path that leaves
 * ringing calls stopRingtoneAndVibration first.
 */
package com.renvitor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitor.R;
import com.renvitor.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;

import java.util.List;

public class IncomingCallScreenActivity extends CMDBaseActivity {

  static final String TAG = IncomingCallScreenActivity.class.getSimpleName();
  private String mCallId;
  private Call mCall;

  private ImageView mUserPicture;
  private TextView mUserName;

  private Ringtone ringtone;
  Vibrator vibrator;
  /**
   * Android reads this as alternating off and on times starting with a delay: 0 ms wait, 1000 ms
   * on, 1000 ms off, and so on. Passing repeat index 0 in onCreate loops it from the start until
   * cancel.
   */
  private long[] vibrationPattern = { 0, 1000, 1000, 1000, 1000, 1000, 1000 };

  private User mOtherUser;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The Intent must carry a serialized User under "otherUser" and the call id under "CALL_ID".
    // loadCallData dereferences mOtherUser right away.
    mOtherUser = (User) getIntent().getExtras().getSerializable("otherUser");
    mCallId = getIntent().getStringExtra("CALL_ID");
    loadCallData();

    AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    ringtone = RingtoneManager.getRingtone(this, notification);

    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    // Silent mode gives neither vibration nor sound. Vibrate mode gives vibration only. Any other
    // mode gives both vibration and the ringtone.
    if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
      vibrator.vibrate(vibrationPattern, 0);
      if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
        ringtone.play();
      }
    }
  }

  @Override
  protected void setFlags() {
    super.setFlags();
    // These flags turn the screen on, dismiss the keyguard, show over the lock screen and keep the
    // screen on, so a locked device still shows the call.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Runs on every exit from ringing and can run more than once, for example on answer and again
   * when the call ends. Any exception from cancel or stop is swallowed so that finish still
   * follows.
   */
  private void stopRingtoneAndVibration() {
    try {
      vibrator.cancel();
      ringtone.stop();
    } catch (Exception e) {

    }
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_incoming_call;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A newer "CALL_ID" in the current Intent replaces the stored id. An Intent without one keeps
    // the id read in onCreate.
    if (getIntent() != null && getIntent().getStringExtra("CALL_ID") != null) {
      mCallId = getIntent().getStringExtra("CALL_ID");
    }
  }

  @Override
  protected void initUi() {

    findViewById(R.id.incoming_btn_answer).setOnClickListener(onClickOnAnswer);
    findViewById(R.id.incoming_btn_decline).setOnClickListener(onClickOnDecline);

    mUserPicture = (ImageView) findViewById(R.id.incoming_user_picture);
    mUserName = (TextView) findViewById(R.id.incoming_user_name);
  }

  private View.OnClickListener onClickOnAnswer = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      stopRingtoneAndVibration();
      // The call is looked up again at click time, so a call that already ended gives null and the
      // screen just finishes.
      mCall = getSinchServiceInterface().getCall(mCallId);
      if (mCall != null) {
        Log.d(TAG, "Answering call");
        mCall.answer();
        Intent intent = new Intent(IncomingCallScreenActivity.this, CallActivity.class);
        intent.putExtra("CALL_ID", mCallId);
        intent.putExtra("otherUser", mOtherUser);
        // This screen stays open after answering. It finishes later through the listener's
        // onCallEnded.
        startActivity(intent);
      } else {
        finish();
      }
    }
  };

  private View.OnClickListener onClickOnDecline = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      stopRingtoneAndVibration();
      mCall = getSinchServiceInterface().getCall(mCallId);
      if (mCall != null) {
        mCall.hangup();
      }
      // Declining always finishes, whether or not the call was still found and hung up.
      finish();
    }
  };

  /**
   * When the service binds, the listener is attached so that the end of the call closes this
   * screen. A call that no longer exists silences the ringing and finishes at once.
   */
  @Override
  protected void onServiceConnected() {
    mCall = getSinchServiceInterface().getCall(mCallId);
    if (mCall != null) {
      mCall.addCallListener(new SinchCallListener());
    } else {
      stopRingtoneAndVibration();
      finish();
    }
  }

  private class SinchCallListener implements CallListener {

    @Override
    public void onCallEnded(Call call) {
      // The end cause is only logged; every cause stops ringing and closes the screen.
      CallEndCause cause = call.getDetails().getEndCause();
      Log.d(TAG, "Call ended, cause: " + cause.toString());
      stopRingtoneAndVibration();
      finish();
    }

    @Override
    public void onCallEstablished(Call call) {
      Log.d(TAG, "Call established");
    }

    @Override
    public void onCallProgressing(Call call) {
      Log.d(TAG, "Call progressing");
    }

    @Override
    public void onShouldSendPushNotification(Call call, List<PushPair> list) {
    }

  }

  private void loadCallData() {

    // Runs from onCreate, so mUserPicture is passed as currently bound. mUserName is null-checked
    // before its text is set.
    ImageLoader.getInstance().displayImage(mOtherUser.getImg(), mUserPicture, mDisplayImageOptions);

    if (mUserName != null) {
      mUserName.setText(mOtherUser.toString());
    }
  }
}
