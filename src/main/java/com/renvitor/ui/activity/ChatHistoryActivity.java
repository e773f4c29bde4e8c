/*
 * Shows the read-only message history of one appointment with the other participant's name and
 * photo in a header. onCreate takes the Appointment from the launching Intent and
 * loadAppointmentData fetches its full detail from the API. On success the messages go into
 * mMessages and updateList turns each one into an ItemCMDMessage row. Each row gets this
 * activity's click listeners, so tapping an image message opens a dialog that can save the picture
 * to the gallery.
 */
package com.renvitor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitor.R;
import com.renvitor.item.ItemCMDMessage;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.CMDMessage;
import com.renvitor.model.CMDMessageType;
import com.renvitor.model.User;
import com.renvitor.model.UserType;
import com.renvitor.network.ApiClient;
import com.renvitor.utils.Constant;
import com.renvitor.utils.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;
import com.utilities.component.CircleImageView;
import com.utilities.listener.OnItemClickListenerPlus;
import com.utilities.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatHistoryActivity extends CMDBaseActivity {

  /**
   * Starts as the Appointment passed in the Intent and is replaced by the server copy once
   * getAppointmentDetail succeeds; only its id and participants are read before that.
   */
  private Appointment mAppointment;
  private User mOtherUser;

  protected ListView mListView;
  protected View mStatusContainer;
  protected TextView mUserName;
  protected CircleImageView mUserPicture;

  /**
   * Messages accumulate here with addAll, and updateList rebuilds every row from the whole list
   * each time it runs.
   */
  private List<CMDMessage> mMessages = new ArrayList<>();

  private OnItemClickListenerPlus onClickOnPlayStopAudio = new OnItemClickListenerPlus() {
    @Override
    public void onClick(View v, Object data) {
    }
  };

  /**
   * Acts only on IMAGE messages; every other type or non-message payload is ignored, so no dialog
   * appears for them.
   */
  private OnItemClickListenerPlus onClickOnImage = new OnItemClickListenerPlus() {
    @Override
    public void onClick(View v, Object data) {
      if (data instanceof CMDMessage) {
        final CMDMessage message = (CMDMessage) data;
        if (message.getMessageType() == CMDMessageType.IMAGE) {

          // make a list of options
          final CharSequence[] optionsArray =
              { getString(R.string.chat_download_picture) };

          // make an alert dialog
          AlertDialog.Builder builder = new AlertDialog.Builder(ChatHistoryActivity.this);
          // The options array holds a single entry, so index 0 is the download choice and any
          // other index falls through the switch with no effect.
          builder.setItems(optionsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                case 0: {
                  // Fetches the full bitmap from the message URL through the shared ImageLoader,
                  // and only a completed load leads to saving it.
                  ImageLoader.getInstance().loadImage(message.getUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                      // Any exception thrown while writing the bitmap to the gallery is caught and
                      // shown as the error toast instead of leaving the handler.
                      try {
                        FileUtils.saveBitmapToFileInGallery(ChatHistoryActivity.this,
                            loadedImage, FileUtils.MEDIA_TYPE_IMAGE);
                        Toast.makeText(ChatHistoryActivity.this, R.string.chat_download_image_ok,
                            Toast.LENGTH_SHORT).show();
                      } catch (Exception e) {
                        Toast.makeText(ChatHistoryActivity.this, R.string.chat_download_image_error,
                            Toast.LENGTH_SHORT).show();
                      }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                  });
                }
              }
            }
          });
          builder.show();
        }
      }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The launching Intent must carry a serialized Appointment under Constant.ARG_APPOINTMENT,
    // otherwise the cast or the later getters fail.
    mAppointment = (Appointment) getIntent().getExtras().getSerializable(Constant.ARG_APPOINTMENT);
    // A patient talks to the appointment's doctor, and every other user type talks to the
    // appointment's user.
    mOtherUser = Settings.getUserType(this) == UserType.PATIENT ? mAppointment.getDoctor() : mAppointment.getUser();

    loadAppointmentData();
  }

  /**
   * Fills the header from the appointment already held, then replaces it with the server's detail.
   * It needs mUserName and mUserPicture bound by initUi, otherwise setText throws.
   */
  private void loadAppointmentData() {

    if (Settings.getUserType(this) == UserType.PATIENT) {
      mUserName.setText(mAppointment.getDoctor().toString());
      ImageLoader.getInstance().displayImage(mAppointment.getDoctor().getImg(), mUserPicture,
          mDisplayImageOptions);
    } else {
      mUserName.setText(mAppointment.getUser().toString());
      ImageLoader.getInstance().displayImage(mAppointment.getUser().getImg(), mUserPicture,
          mDisplayImageOptions);
    }

    // The progress dialog shown here is dismissed in both the success and the failure callback, so
    // it cannot stay open after the request ends.
    showProgressDialog(R.string.loading);
    //Get Appointment
    ApiClient.getServiceClient(this)
        .getAppointmentDetail(mAppointment.getId(),
            UserManager.getInstance(this).getUser().getAccessToken(),
            new Callback<Appointment>() {
              @Override
              public void success(Appointment appointment, Response response) {
                dismissProgressDialog();
                // The server copy replaces the Intent copy, so later reads see the fetched data.
                mAppointment = appointment;
                //We just need the messages here
                if (mAppointment.getMessages() != null) {
                  // A null message list leaves mMessages and the list view untouched.
                  mMessages.addAll(mAppointment.getMessages());
                  updateList();
                  // updateList has just given the list view an adapter, so getAdapter is non-null
                  // here. Selecting count − 1 scrolls to the last message, e.g. position 9 of 10
                  // rows.
                  mListView.setSelection(mListView.getAdapter().getCount() - 1);
                }
              }

              @Override
              public void failure(RetrofitError error) {
                dismissProgressDialog();
                ErrorManager.handleError(ChatHistoryActivity.this,
                    error,
                    getString(R.string.api_generic));
              }
            });
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_chat_history;
  }

  @Override
  protected void initUi() {
    mListView = (ListView) findViewById(R.id.chat_list);
    mStatusContainer = findViewById(R.id.chat_status_container);
    mUserName = (TextView) findViewById(R.id.chat_user_name);
    mUserPicture = (CircleImageView) findViewById(R.id.chat_doctor_picture);
    mStatusContainer.setVisibility(View.GONE);
    findViewById(R.id.toolbar_btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * Builds a fresh item list from mMessages on each call. It reuses an existing AdapterGeneric by
   * swapping its items and notifying it, or creates and attaches one the first time.
   */
  private void updateList() {
    List<Item> itemList = new ArrayList<>();

    String loggedUserId = UserManager.getInstance(this).getUser().getId();

    if (mMessages != null) {
      for (CMDMessage message : mMessages) {

        ItemCMDMessage item = new ItemCMDMessage();
        item.setData(message);
        item.setOnClickOnAudio(onClickOnPlayStopAudio);
        item.setOnClickOnPicture(onClickOnImage);
        // A message counts as outgoing when its sender id matches the logged-in user's id ignoring
        // case. For example, "AB12" against "ab12" is outgoing.
        item.setmOutgoingMessage(
            message.getUserId().equalsIgnoreCase(loggedUserId));

        itemList.add(item);
      }
    }

    // Without a bound list view the items are built but never shown.
    if (mListView != null) {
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
