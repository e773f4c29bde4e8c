/*
 * Runs the chat screen for one appointment between the signed-in user and the other party, the
 * doctor when the signed-in user is a patient and the appointment's user otherwise. Startup reads
 * the appointment from the intent, fills the header, then fetches the full appointment and seeds
 * mMessages with its history. After that, the Sinch message-client callbacks append incoming and
 * sent messages, and updateList rebuilds the whole adapter from mMessages each time. Held-button
 * audio and pictures from a picture-taking activity are uploaded through AwsS3Manager, and the
 * returned URL is sent as the body of a typed message.
 */
package com.renvitor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitor.R;
import com.renvitor.item.ItemCMDMessage;
import com.renvitor.managers.AwsS3Manager;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.model.CMDMessage;
import com.renvitor.model.CMDMessageType;
import com.renvitor.model.RequestUpdateAppointmentStatus;
import com.renvitor.model.User;
import com.renvitor.model.UserStatus;
import com.renvitor.model.UserType;
import com.renvitor.network.ApiClient;
import com.renvitor.utils.Constant;
import com.renvitor.utils.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;
import com.utilities.component.CircleImageView;
import com.utilities.listener.HandlerResponseData;
import com.utilities.listener.OnItemClickListenerPlus;
import com.utilities.util.DialogUtil;
import com.utilities.util.FileUtils;
import com.utilities.util.KeyboardVisibilityEvent;
import com.utilities.util.KeyboardVisibilityEventListener;
import com.utilities.util.TakePictureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself as a MessageClientListener only once the Sinch service connects, and
 * unregisters in onDestroy, so message callbacks arrive only while the service is bound.
 */
public class ChatActivity extends CMDBaseActivity implements MessageClientListener {

    /**
     * Matched in onActivityResult to recognise results from TakePictureActivity; it only has to
     * differ from this activity's other request codes.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 400;

    // Sound attributes
    private MediaPlayer mPlayer = null;
    /**
     * A new recorder is created for each press of the record button and set back to null by
     * stopAudioRecording or onPause, so a non-null value means a recording may be running.
     */
    private MediaRecorder mRecorder = null;
    // Views
    protected View mBtnCloseAppointment;
    protected ListView mListView;
    protected View mStatusContainer;
    protected TextView mUserName;
    protected CircleImageView mUserPicture;
    private View mBtnSend;
    private ImageView mBtnRecordAudio;
    private View mBtnCall;
    private View mBtnCancelRecord;
    private View mCallCancelContainer;
    private TextView mStatusText;
    private ImageView mStatusIcon;

    private EditText mMessageInput;
    /**
     * Created in the constructor and never reassigned, so it is never null. It holds only
     * non-CALL, non-VIDEO messages, in the order they were added, and it is the single source that
     * updateList renders.
     */
    private List<CMDMessage> mMessages;
    /**
     * Set on ACTION_DOWN and cleared by stopRecordingAndUpdateUI. ACTION_UP uploads only while it
     * is still true, so a drag into the cancel area, which clears it, means nothing is sent on
     * release.
     */
    private boolean mIsRecordingVoice;
    /**
     * Target file of the current or last recording. ACTION_UP reads it to upload, and a successful
     * upload sets it to null.
     */
    private File mLastRecordedAudioFile;
    /**
     * Path returned under the "picture" extra by TakePictureActivity and passed straight to
     * uploadFileAndSend.
     */
    private String mPicturePath;

    private Appointment mAppointment;
    /**
     * Recipient id for every message and call, and the only sender whose incoming messages are
     * shown. It is set once from the intent copy and again from the server copy once details
     * arrive.
     */
    private User mOtherUser;

    public ChatActivity() {
        mMessages = new ArrayList<CMDMessage>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the starting intent must carry a Serializable appointment under
        // Constant.ARG_APPOINTMENT; later code dereferences mAppointment without a null check.
        mAppointment = (Appointment) getIntent().getExtras().getSerializable(Constant.ARG_APPOINTMENT);

        // Chosen from the intent copy so the header, the status and the sender filter work before
        // the network detail arrives.
        mOtherUser = Settings.getUserType(this) == UserType.PATIENT ? mAppointment.getDoctor() : mAppointment.getUser();

        // loadAppointmentData writes into views bound in initUi, so those views must be bound by
        // the time this runs.
        loadAppointmentData();
    }

    /**
     * Only UserStatus.AVAILABLE shows the available text and online icon; every other status, null
     * included, falls to the busy/offline branch.
     */
    private void loadOtherUserStatus() {
        if (mOtherUser.getUserStatus() == UserStatus.AVAILABLE) {
            mStatusText.setText(R.string.status_available);
            mStatusIcon.setImageResource(R.drawable.ic_status_online);
        } else {
            mStatusText.setText(R.string.status_busy);
            mStatusIcon.setImageResource(R.drawable.ic_status_offline);
        }
    }

    /**
     * Fills the header right away from the intent copy, then replaces the appointment with the
     * server version and loads its message history.
     */
    private void loadAppointmentData() {
        if (Settings.getUserType(this) == UserType.PATIENT) {
            mUserName.setText(mAppointment.getDoctor().toString());
            ImageLoader.getInstance().displayImage(mAppointment.getDoctor().getImg(), mUserPicture, mDisplayImageOptions);
        } else {
            mUserName.setText(mAppointment.getUser().toString());
            ImageLoader.getInstance().displayImage(mAppointment.getUser().getImg(), mUserPicture, mDisplayImageOptions);
        }

        // Load status
        loadOtherUserStatus();

        // Stays up until either the success or the failure callback dismisses it.
        showProgressDialog(R.string.loading);
        // Once we have the data, load full info from messages
        ApiClient.getServiceClient(this).getAppointmentDetail(mAppointment.getId(), UserManager.getInstance(this).getUser().getAccessToken(), new Callback<Appointment>() {
            @Override
            public void success(Appointment appointment, Response response) {
                dismissProgressDialog();
                // From here on the server copy replaces the intent copy; later sends, calls and
                // the close request use its id and participants.
                mAppointment = appointment;

                // Set messages
                if (mAppointment.getMessages() != null) {

                    // CALL and VIDEO records are left out of the chat list; the same filter is
                    // applied in onIncomingMessage and onMessageSent, so the list stays
                    // consistent.
                    List<CMDMessage> filteredMessages = new ArrayList<CMDMessage>();
                    for(CMDMessage message : mAppointment.getMessages()) {
                        if (message.getMessageType() != CMDMessageType.CALL && message.getMessageType() != CMDMessageType.VIDEO) {
                            filteredMessages.add(message);
                        }
                    }

                    // Appended to whatever mMessages already holds rather than replacing it.
                    mMessages.addAll(filteredMessages);
                    updateList();
                    //Scroll to bottom
                    mListView.setSelection(mListView.getAdapter().getCount() - 1);
                }

                // Recomputed from the fresh copy so the status shown below reflects the server's
                // current UserStatus rather than the one from the intent.
                mOtherUser = Settings.getUserType(ChatActivity.this) == UserType.PATIENT ? mAppointment.getDoctor() : mAppointment.getUser();

                // Load other user status info
                loadOtherUserStatus();
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                // On failure the header keeps the intent data and the list stays as it was, with
                // no retry.
                ErrorManager.handleError(ChatActivity.this, error, getString(R.string.api_generic));
            }
        });
    }

    /**
     * Layout inflated by the base activity; every id looked up in initUi must exist in it.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initUi() {

        mBtnCloseAppointment = findViewById(R.id.chat_btn_close);
        mBtnCloseAppointment.setOnClickListener(onClickOnCloseAppointment);
        mListView = (ListView) findViewById(R.id.chat_list);
        mStatusContainer = findViewById(R.id.chat_status_container);
        mUserName = (TextView) findViewById(R.id.chat_user_name);
        mUserPicture = (CircleImageView) findViewById(R.id.chat_doctor_picture);
        mMessageInput = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_btn_call).setOnClickListener(onClickOnCall);
        findViewById(R.id.chat_btn_picture).setOnClickListener(onClickOnSendPicture);
        // The same record view also gets onTouchOnRecord below, and recording is driven by that
        // touch listener.
        findViewById(R.id.chat_btn_record).setOnClickListener(onClickOnRecordAudio);
        mBtnSend = findViewById(R.id.chat_btn_send);
        mBtnRecordAudio = (ImageView) findViewById(R.id.chat_btn_record);
        // onTouchOnRecord returns true for every event, so the view's own touch handling, and with
        // it click dispatch, does not run for this button.
        mBtnRecordAudio.setOnTouchListener(onTouchOnRecord);
        mBtnCall = findViewById(R.id.chat_btn_call);
        mBtnCancelRecord = findViewById(R.id.chat_btn_cancel_record);
        mCallCancelContainer = findViewById(R.id.chat_btn_call_cancel_container);
        mStatusIcon = (ImageView) findViewById(R.id.chat_status_icon);
        mStatusText = (TextView) findViewById(R.id.chat_status_text);
        mBtnSend.setOnClickListener(onClickOnSend);

        // Hide things that only applies to a doctor or patient
        if (Settings.getUserType(this) == UserType.DOCTOR) {
            mStatusContainer.setVisibility(View.GONE);
        } else {
            mBtnCloseAppointment.setVisibility(View.GONE);
        }

        // Change toolbar settings
        findViewById(R.id.toolbar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.onBackPressed();
            }
        });


        // Both branches scroll to the last row, so the newest message stays visible when the
        // keyboard resizes the list.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen){
                    onKeyboardVisible();
                } else {
                    onKeyboardHidden();
                }
            }
        });
    }

    /**
     * The guards cover the time before updateList has first set an adapter and an empty list,
     * where the last index would be -1.
     */
    private void onKeyboardVisible() {
        if (mListView != null && mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0) {
            mListView.setSelection(mListView.getAdapter().getCount() - 1);
        }
    }

    private void onKeyboardHidden() {
        if (mListView != null && mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0) {
            mListView.setSelection(mListView.getAdapter().getCount() - 1);
        }
    }

    @Override
    public void onDestroy() {
        // The service may never have bound; getSinchServiceInterface is checked so teardown does
        // not fail in that case.
        if (getSinchServiceInterface() != null) {
            getSinchServiceInterface().removeMessageClientListener(this);
        }
        super.onDestroy();
    }

    /**
     * Listener registration waits for the service, and send is enabled only while it is connected;
     * the call, picture and record buttons are not toggled.
     */
    @Override
    public void onServiceConnected() {
        getSinchServiceInterface().addMessageClientListener(this);
        setButtonEnabled(true);
    }

    @Override
    public void onServiceDisconnected() {
        setButtonEnabled(false);
    }

    /**
     * Text is not trimmed, so a body of only spaces, such as " " with length 1, is sent. An empty
     * body only flags the input. The message is not added to the list here; it appears when
     * onMessageSent fires.
     */
    private void sendMessage() {
        String textBody = mMessageInput.getText().toString();
        if (textBody.isEmpty()) {
            mMessageInput.setError(getString(R.string.validation_empty_message));
        } else {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put(Constant.MESSAGE_HEADER_APPOINTMENT_ID, mAppointment.getId());
            headers.put(Constant.MESSAGE_HEADER_TYPE, CMDMessageType.TEXT.getType());
            getSinchServiceInterface().sendMessage(mOtherUser.getId(), textBody, headers);
            // The input is cleared as soon as the message is handed to the service, not after
            // onMessageSent confirms it.
            mMessageInput.setText("");
        }
    }

    /**
     * The uploaded file's URL becomes the message body, and the type header marks it AUDIO or
     * IMAGE. An empty URL is silently skipped.
     */
    private void sendFileMessage(String url, CMDMessageType type) {
        if (!url.isEmpty()) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put(Constant.MESSAGE_HEADER_APPOINTMENT_ID, mAppointment.getId());
            headers.put(Constant.MESSAGE_HEADER_TYPE, type.getType());
            getSinchServiceInterface().sendMessage(mOtherUser.getId(), url, headers);
        }
    }

    private void setButtonEnabled(boolean enabled) {
        mBtnSend.setEnabled(enabled);
    }

    // Events for sinch messages
    @Override
    public void onIncomingMessage(MessageClient client, Message message) {
        // Check if messages are from the correct user
        if (message.getSenderId().equalsIgnoreCase(mOtherUser.getId())) {
            // Only messages whose sender id equals mOtherUser's id, compared without regard to
            // case, reach this line; messages from anyone else are ignored. This appointment's id
            // is passed into the conversion.
            CMDMessage cmdMessage = CMDMessage.createFromSinchMessage(this, message, mAppointment.getId());
            // Filter video and call messages
            if (cmdMessage.getMessageType() != CMDMessageType.VIDEO && cmdMessage.getMessageType() != CMDMessageType.CALL) {
                mMessages.add(cmdMessage);
                updateList();
                // Smooth-scrolls to the new last row; the adapter exists because updateList has
                // just set it.
                mListView.smoothScrollToPosition(mListView.getAdapter().getCount() - 1);
            }
        }
    }

    /**
     * No check is made on recipientId or on the appointment header, so every message this client
     * reports as sent is added to this list and saved.
     */
    @Override
    public void onMessageSent(MessageClient client, Message message, String recipientId) {
        // Sent, save to local list
        CMDMessage cmdMessage = CMDMessage.createFromSinchMessage(this, message, mAppointment.getId());

        // Filter video and call messages
        if (cmdMessage.getMessageType() != CMDMessageType.VIDEO && cmdMessage.getMessageType() != CMDMessageType.CALL) {
            mMessages.add(cmdMessage);
            updateList();
            mListView.smoothScrollToPosition(mListView.getAdapter().getCount() - 1);

            // Save message on the server async
            ApiClient.getServiceClient(this).saveMessage(UserManager.getInstance(this).getUser().getAccessToken(), cmdMessage, new Callback<CMDMessage>() {
                @Override
                public void success(CMDMessage message, Response response) {
                    // The save result is only logged; a failed save is not retried and the message
                    // stays in the local list either way.
                    Log.i("RenviTor", "Message saved");
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("RenviTor", "Message not saved");
                }
            });
        }
    }

    /**
     * Push payloads are not built from this screen.
     */
    @Override
    public void onShouldSendPushData(MessageClient client, Message message, List<PushPair> pushPairs) {
        // No need to handle this here
    }

    @Override
    public void onMessageFailed(MessageClient client, Message message, MessageFailureInfo failureInfo) {
        // A failure only shows a toast; the list is left unchanged.
        Toast.makeText(this, R.string.error_message_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessageDelivered(MessageClient client, MessageDeliveryInfo deliveryInfo) {
        Log.d("RenviTor", "onDelivered");
    }

    /**
     * Returns the intent copy until the detail request succeeds, then the server copy.
     */
    public Appointment getAppointment(){
        return mAppointment;
    }

    /**
     * Releases the recorder and player when the screen leaves the foreground and nulls them so
     * nothing uses a released instance.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    // Button listeners
    private View.OnClickListener onClickOnCloseAppointment = new View.OnClickListener() {
        // Asks for confirmation, then requests status CLOSED. On success it toasts and finishes
        // the activity. On failure an HTTP error gets a fixed close-error message, and network or
        // other errors go through ErrorManager.handleError.
        @Override
        public void onClick(View v) {
            // Show dialog
            DialogUtil.showDialog(ChatActivity.this, getString(R.string.app_name), getString(R.string.appointment_close_confirm),
                    getString(R.string.appointment_close_possitive), getString(R.string.dialog_button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog(R.string.loading);
                            // Send request to API
                            ApiClient.updateAppointmentStatus(ChatActivity.this, UserManager.getInstance(ChatActivity.this).getUser().getAccessToken(), mAppointment.getId(), new RequestUpdateAppointmentStatus(AppointmentStatus.CLOSED), new Callback<Appointment>() {
                                @Override
                                public void success(Appointment appointment, Response response) {
                                    // Close dialog
                                    dismissProgressDialog();
                                    // Show confirmation message
                                    Toast.makeText(ChatActivity.this, getString(R.string.appointment_closed_ok), Toast.LENGTH_SHORT).show();
                                    // Finish activity
                                    ChatActivity.this.finish();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    dismissProgressDialog();
                                    if (error.getKind() == RetrofitError.Kind.HTTP) {
                                        ErrorManager.showError(ChatActivity.this, getString(R.string.appointment_closed_error));
                                    } else {
                                        ErrorManager.handleError(ChatActivity.this, error, getString(R.string.api_appointment));
                                    }
                                }
                            });
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismiss
                            dialog.dismiss();
                        }
                    }, true);
        }
    };

    private View.OnClickListener onClickOnCall = new View.OnClickListener() {
        // Places a call carrying the appointment id header, then opens CallActivity with the call
        // id under "CALL_ID", the appointment, and the other party, which is chosen by the same
        // patient/doctor rule as mOtherUser.
        @Override
        public void onClick(View v) {
            // Start video event
            Map<String, String> headers = new HashMap<String, String>();
            headers.put(Constant.MESSAGE_HEADER_APPOINTMENT_ID, mAppointment.getId());

            Call call = getSinchServiceInterface().callUser(mOtherUser.getId(), headers);
            String callId = call.getCallId();

            Intent callScreen = new Intent(ChatActivity.this, CallActivity.class);
            callScreen.putExtra("CALL_ID", callId);
            callScreen.putExtra(Constant.ARG_APPOINTMENT, mAppointment);
            callScreen.putExtra("otherUser", Settings.getUserType(ChatActivity.this) == UserType.PATIENT ? mAppointment.getDoctor() : mAppointment.getUser());

            startActivity(callScreen);
        }
    };

    private View.OnClickListener onClickOnRecordAudio = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener onClickOnSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendMessage();
        }
    };

    private View.OnTouchListener onTouchOnRecord = new View.OnTouchListener() {
        // Raw coordinates are screen-absolute, which matches getLocationOnScreen. For example, a
        // cancel container at (600, 1700) of size 100 by 80 counts (650, 1750) as inside and (710,
        // 1750) as outside.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            int action = event.getAction();
            int[] locations = new int[2];

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Start recording
                    mIsRecordingVoice = true;
                    // Hide video button
                    mBtnCall.setVisibility(View.GONE);
                    // Show cancel recording button
                    mBtnCancelRecord.setVisibility(View.VISIBLE);
                    // Change icon on button
                    mBtnRecordAudio.setImageResource(R.drawable.ic_mic_on);

                    startAudioRecording();

                    break;

                // Dragging into the cancel area stops the recorder and clears mIsRecordingVoice,
                // so the later ACTION_UP uploads nothing; the recorded file is left on disk.
                case MotionEvent.ACTION_MOVE:
                    // Moving over the cancel area stops the recording
                    mCallCancelContainer.getLocationOnScreen(locations);
                    if (                x >= locations[0] && x <= locations[0] + mCallCancelContainer.getWidth()
                            && y >= locations[1] && y <= locations[1] + mCallCancelContainer.getHeight()) {
                        stopRecordingAndUpdateUI();
                    }
                    break;

                // A cancelled gesture stops the recorder and resets the UI, and nothing is sent.
                case MotionEvent.ACTION_CANCEL:
                    stopRecordingAndUpdateUI();
                    break;

                case MotionEvent.ACTION_UP:
                    // Send recording
                    if (mIsRecordingVoice) {
                        // The recorder is stopped before uploading so the MPEG-4 file is finalised
                        // before it is read.
                        stopRecordingAndUpdateUI();
                        // Released over the cancel area: discard the recording
                        mCallCancelContainer.getLocationOnScreen(locations);
                        if (x >= locations[0] && x <= locations[0] + mCallCancelContainer.getWidth()
                                && y >= locations[1] && y <= locations[1] + mCallCancelContainer.getHeight()) {
                            // This break leaves the switch without uploading, which discards a
                            // recording released over the cancel area.
                            break;
                        }
                        // Upload recording and send, unless stopping it failed and dropped the file
                        if (mLastRecordedAudioFile != null) {
                            uploadFileAndSend(mLastRecordedAudioFile.getAbsolutePath(), CMDMessageType.AUDIO);
                        }
                    }
                    break;
            }

            // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
            // flowing to this listener.
            return true;
        }
    };

    private View.OnClickListener onClickOnSendPicture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picture path comes back in onActivityResult under REQUEST_CODE_TAKE_PICTURE.
            startActivityForResult(new Intent(ChatActivity.this, TakePictureActivity.class), REQUEST_CODE_TAKE_PICTURE);
        }
    };

    private OnItemClickListenerPlus onClickOnPlayStopAudio = new OnItemClickListenerPlus() {
        @Override
        public void onClick(View view, Object data) {

        }
    };

    /**
     * Acts only on IMAGE messages. It offers a single download option at index 0, loads the bitmap
     * from the message URL with ImageLoader and saves it to the gallery; a failed or cancelled
     * load shows nothing.
     */
    private OnItemClickListenerPlus onClickOnImage = new OnItemClickListenerPlus() {
        @Override
        public void onClick(View view, Object data) {
            if (data instanceof CMDMessage) {
                final CMDMessage message = (CMDMessage) data;

                if (message.getMessageType() == CMDMessageType.IMAGE) {
                    // Show download option
                    CharSequence[] optionsArray = new CharSequence[] { getString(R.string.chat_download_picture) };
                    // Show dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setItems(optionsArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Download
                                    ImageLoader.getInstance().loadImage(message.getUrl(), new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            // Save to gallery
                                            try {
                                                // Any exception while saving is caught and reported
                                                // with the error toast instead of the success toast.
                                                FileUtils.saveBitmapToFileInGallery(ChatActivity.this, loadedImage, FileUtils.MEDIA_TYPE_IMAGE);
                                                Toast.makeText(ChatActivity.this, R.string.chat_download_image_ok, Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                Toast.makeText(ChatActivity.this, R.string.chat_download_image_error, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
            }
        }
    };

    /**
     * Start recording audio
     */
    private void startAudioRecording() {
        // Each recording gets a new output file, which ACTION_UP later uploads by its absolute
        // path.
        mLastRecordedAudioFile = FileUtils.getOutputMediaFile("RenviTor", FileUtils.MEDIA_TYPE_AUDIO);
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare, then start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mLastRecordedAudioFile.getAbsolutePath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            // Without a prepared recorder there is nothing to start: back to the main state
            stopRecordingAndUpdateUI();
            return;
        }

        mRecorder.start();
    }

    /**
     * Set record button at main state, stop recorder and set UI
     */
    private void stopRecordingAndUpdateUI() {
        // The flag is cleared before the recorder is touched, so ACTION_UP skips the upload even
        // if stopping throws.
        mIsRecordingVoice = false;
        mBtnCancelRecord.setVisibility(View.GONE);
        mBtnCall.setVisibility(View.VISIBLE);
        mBtnRecordAudio.setImageResource(R.drawable.ic_mic_off);
        stopAudioRecording();
    }

    /**
     * Each step has its own catch, so a stop that fails still lets release run. A failed stop
     * (e.g. no audio captured yet) leaves no valid file, so the recording is forgotten and
     * nothing is uploaded. If onPause has already nulled mRecorder, the resulting exceptions are
     * absorbed here too, and the field always ends up null.
     */
    private void stopAudioRecording() {
        try {
            mRecorder.stop();
        } catch (Exception e) {
            mLastRecordedAudioFile = null;
        }
        try {
            mRecorder.release();
        } catch (Exception e) {

        }

        mRecorder = null;
    }

    /**
     * Shows a progress dialog, uploads the local file, and sends the URL it gets back. Both
     * callbacks switch to the UI thread through runOnUiThread before touching the dialog or the
     * views.
     */
    private void uploadFileAndSend(String filePath, final CMDMessageType type) {
        // Upload file to S3, get URL and finally send
        showProgressDialog(R.string.loading_processing);
        AwsS3Manager.getInstance().uploadFile(this, filePath, new HandlerResponseData() {
            @Override
            public void onSuccessResponse(final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Null or non-String data only dismisses the dialog, and nothing is sent.
                        if (data != null) {
                            if (data instanceof String) {
                                // Forget the last audio recording
                                mLastRecordedAudioFile = null;

                                // Send message
                                sendFileMessage((String) data, type);
                            }
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(TypeError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Every upload failure is shown as a network error, whatever its cause.
                        ErrorManager.handleError(ChatActivity.this, ErrorManager.ErrorType.NETWORK);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picture request is handled; a cancelled capture does
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                mPicturePath = data.getStringExtra("picture");
                uploadFileAndSend(mPicturePath, CMDMessageType.IMAGE);
            }
        }
    }

    /**
     * Rebuilds one ItemCMDMessage per message on every call, so each new message costs a pass over
     * the whole history. A row counts as outgoing when the message's user id matches the signed-in
     * user's id, compared without regard to case.
     */
    private void updateList() {
        List<Item> itemList = new ArrayList<Item>();
        String loggedUserId = UserManager.getInstance(this).getUser().getId();
        if (mMessages != null) {
            for (CMDMessage message : mMessages) {
                ItemCMDMessage item = new ItemCMDMessage();
                // Each row gets the audio and picture click handlers so its own views can report
                // taps back to this activity.
                item.setData(message);
                item.setOnClickOnAudio(onClickOnPlayStopAudio);
                item.setOnClickOnPicture(onClickOnImage);
                item.setmOutgoingMessage(message.getUserId().equalsIgnoreCase(loggedUserId));
                itemList.add(item);
            }
        }
        if (mListView != null) {
            // Reuses the existing AdapterGeneric by swapping its item list and notifying it;
            // otherwise the first call creates and attaches a new one.
            if (mListView.getAdapter() != null && mListView.getAdapter() instanceof AdapterGeneric) {
                AdapterGeneric adapter = (AdapterGeneric) mListView.getAdapter();
                adapter.setItemsList(itemList);
                adapter.notifyDataSetChanged();
            } else {
                AdapterGeneric adapter = new AdapterGeneric(this, itemList);
                mListView.setAdapter(adapter);
            }
        }
    }

}
