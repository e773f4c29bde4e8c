/*
 * Renders one chat message row for a list adapter. It shows the left container when
 * mOutgoingMessage is false and the right one when true, and inside that container a text, image
 * or audio view chosen by the message type. getView reuses a recycled view tagged with a
 * MessageViewHolder or inflates item_message, and stores that holder in a field that the click
 * listeners later act on. Audio clicks drive the AudioPlayerManager singleton and swap play/stop
 * icons, with two static fields tracking the buttons last started across all items. Audio and
 * picture clicks are also forwarded with the message to optional callbacks. The message must be
 * set through setData before getView runs.
 */
package com.renvitor.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitor.R;
import com.renvitor.managers.AudioPlayerManager;
import com.renvitor.model.CMDMessage;
import com.renvitor.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sinch.android.rtc.messaging.Message;
import com.utilities.adapter.Item;
import com.utilities.listener.OnItemClickListenerPlus;

import java.text.SimpleDateFormat;
import java.util.List;

public class ItemCMDMessage implements Item {
    /**
     * Only replaced when setData receives a CMDMessage; any other argument leaves it unchanged.
     */
    private CMDMessage message;
    private List<Pair<Message, Integer>> mMessages;
    /**
     * Reassigned on every getView call and read by both click listeners, which therefore act on
     * the row this item bound most recently.
     */
    private MessageViewHolder holder;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Created once per item with Constant.TIME_APP_FORMAT and used for both date labels.
     */
    private SimpleDateFormat mFormatter;
    /**
     * False by default, so a row shows on the left until setmOutgoingMessage(true) is called.
     */
    private boolean mOutgoingMessage;
    // Shared across items so that only one audio button shows the stop icon at a time
    private static ImageView mLastLeftAudioBtn;
    private static ImageView mLastRightAudioBtn;

    /**
     * Optional callbacks; while null, an audio click only toggles playback and a picture click
     * does nothing.
     */
    private OnItemClickListenerPlus mOnClickOnAudio;
    private OnItemClickListenerPlus mOnClickOnPicture;

    protected DisplayImageOptions displayImageOptions;

    public ItemCMDMessage() {
        mFormatter = new SimpleDateFormat(Constant.TIME_APP_FORMAT);
        mOutgoingMessage = false;
        mOnClickOnAudio = null;
        mOnClickOnPicture = null;

        // Uses the same placeholder drawable while loading, for an empty URI and on failure, and
        // caches in memory but not on disk. RGB_565 uses 2 bytes per pixel instead of 4.
        // resetViewBeforeLoading clears a recycled view so it does not show an old picture while
        // the new one loads.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default_image)
                .showImageForEmptyUri(R.drawable.img_default_image)
                .showImageOnFail(R.drawable.img_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    public Object getData() {
        return message;
    }

    @Override
    public void setData(Object data) {
        // Data of any other type is ignored, so the previous message stays displayed.
        if (data instanceof CMDMessage) {
            message = (CMDMessage) data;
        }
    }

    @Override
    public View getView(View view, Context context) {
        this.context = context;
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        // A recycled view tagged with another item type's holder cannot be rebound here, so a
        // fresh layout is inflated instead.
        if (view == null || !(view.getTag() instanceof MessageViewHolder)) {
            view = layoutInflater.inflate(R.layout.item_message, null);
            holder = new MessageViewHolder();

            holder.tvLeftContent = (TextView) view.findViewById(R.id.message_left_content);
            holder.tvLeftDate = (TextView) view.findViewById(R.id.message_left_date);

            holder.tvRightContent = (TextView) view.findViewById(R.id.message_right_content);
            holder.tvRightDate = (TextView) view.findViewById(R.id.message_right_date);

            holder.vRightContainer = view.findViewById(R.id.item_message_right_container);
            holder.vLeftContainer = view.findViewById(R.id.item_message_left_container);

            holder.ivRightImage = (ImageView) view.findViewById(R.id.message_right_image);
            holder.ivLeftImage = (ImageView) view.findViewById(R.id.message_left_image);
            holder.ivRightAudio = (ImageView) view.findViewById(R.id.message_right_audio);
            holder.ivLeftAudio = (ImageView) view.findViewById(R.id.message_left_audio);

            view.setTag(holder);
        } else {
            holder = (MessageViewHolder) view.getTag();
        }

        // The container for the other side is hidden every time because a recycled row may have
        // shown that side before.
        if (!mOutgoingMessage) {
            holder.vRightContainer.setVisibility(View.GONE);
            holder.vLeftContainer.setVisibility(View.VISIBLE);

            // Each case sets the visibility and click listener of all three child views, since the
            // holder may come from a row of a different message type.
            switch (message.getMessageType()) {
                case AUDIO:
                    holder.tvLeftContent.setVisibility(View.GONE);
                    holder.ivLeftImage.setVisibility(View.GONE);
                    holder.ivLeftAudio.setVisibility(View.VISIBLE);
                    holder.ivLeftAudio.setOnClickListener(onClickOnAudio);

                    // The stop icon appears only while the player is playing this message's URL,
                    // so a row that scrolls back into view matches the current playback. The null
                    // check on getUrl comes before equals.
                    if (AudioPlayerManager.getInstance().isPlaying() && AudioPlayerManager.getInstance().getUrl() != null
                            && AudioPlayerManager.getInstance().getUrl().equals(message.getUrl())
                            ) {
                        holder.ivLeftAudio.setImageResource(R.drawable.ic_message_stop);
                    } else {
                        holder.ivLeftAudio.setImageResource(R.drawable.ic_message_play);
                    }
                    // Clears a listener that a recycled image row may still carry.
                    holder.ivLeftImage.setOnClickListener(null);
                    break;
                case IMAGE:
                    holder.tvLeftContent.setVisibility(View.GONE);
                    holder.ivLeftAudio.setVisibility(View.GONE);
                    holder.ivLeftImage.setVisibility(View.VISIBLE);

                    // Universal Image Loader fetches the picture asynchronously using the options
                    // built in the constructor.
                    ImageLoader.getInstance().displayImage(message.getUrl(), holder.ivLeftImage, displayImageOptions);
                    holder.ivLeftAudio.setOnClickListener(null);
                    holder.ivLeftImage.setOnClickListener(onClickOnPicture);
                    break;
                // TEXT and CALL messages both display getContent() as plain text.
                case TEXT:
                case CALL:
                    holder.ivLeftAudio.setVisibility(View.GONE);
                    holder.ivLeftImage.setVisibility(View.GONE);
                    holder.tvLeftContent.setText(message.getContent());
                    holder.tvLeftContent.setVisibility(View.VISIBLE);

                    holder.ivLeftAudio.setOnClickListener(null);
                    holder.ivLeftImage.setOnClickListener(null);
                    break;
            }
            // The label is left blank when the timestamp is null or when converting or formatting
            // it throws. The conversion is called twice, once for the check and once for the
            // value.
            try {
                holder.tvLeftDate.setText(message.getTimestampFromUTCToDeviceZone() != null ? mFormatter.format(message.getTimestampFromUTCToDeviceZone()) : "");
            } catch (Exception e) {
                holder.tvLeftDate.setText("");
            }
        } else {
            // Mirrors the left branch for the right-side views.
            holder.vRightContainer.setVisibility(View.VISIBLE);
            holder.vLeftContainer.setVisibility(View.GONE);

            switch (message.getMessageType()) {
                case AUDIO:
                    holder.tvRightContent.setVisibility(View.GONE);
                    holder.ivRightImage.setVisibility(View.GONE);
                    holder.ivRightAudio.setVisibility(View.VISIBLE);
                    holder.ivRightAudio.setOnClickListener(onClickOnAudio);

                    if (AudioPlayerManager.getInstance().isPlaying() && AudioPlayerManager.getInstance().getUrl() != null
                            && AudioPlayerManager.getInstance().getUrl().equals(message.getUrl())
                            ) {
                        holder.ivRightAudio.setImageResource(R.drawable.ic_message_stop);
                    } else {
                        holder.ivRightAudio.setImageResource(R.drawable.ic_message_play);
                    }
                    holder.ivRightImage.setOnClickListener(null);
                    break;
                case IMAGE:
                    holder.tvRightContent.setVisibility(View.GONE);
                    holder.ivRightAudio.setVisibility(View.GONE);
                    holder.ivRightImage.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().displayImage(message.getUrl(), holder.ivRightImage, displayImageOptions);
                    holder.ivRightAudio.setOnClickListener(null);
                    holder.ivRightImage.setOnClickListener(onClickOnPicture);
                    break;
                case TEXT:
                case CALL:
                    holder.ivRightAudio.setVisibility(View.GONE);
                    holder.ivRightImage.setVisibility(View.GONE);
                    holder.tvRightContent.setText(message.getContent());
                    holder.tvRightContent.setVisibility(View.VISIBLE);

                    holder.ivRightAudio.setOnClickListener(null);
                    holder.ivRightImage.setOnClickListener(onClickOnPicture);
                    break;
            }
            try {
                holder.tvRightDate.setText(message.getTimestampFromUTCToDeviceZone() != null ? mFormatter.format(message.getTimestampFromUTCToDeviceZone()) : "");
            } catch (Exception e) {
                holder.tvRightDate.setText("");
            }
        }
        return view;
    }

    public void setmOutgoingMessage(boolean mOutgoingMessage) {
        this.mOutgoingMessage = mOutgoingMessage;
    }

    /**
     * Inner (non-static) class, so each holder keeps a reference to the item that created it. Its
     * fields are filled by findViewById in getView.
     */
    public class MessageViewHolder {
        TextView tvLeftContent;
        TextView tvLeftDate;
        TextView tvRightContent;
        TextView tvRightDate;

        View vRightContainer;
        View vLeftContainer;

        ImageView ivRightImage;
        ImageView ivLeftImage;

        ImageView ivRightAudio;
        ImageView ivLeftAudio;
    }

    /**
     * Shared by the left and right audio buttons. If the player is playing this message's URL, it
     * stops playback and resets both icons. Otherwise it resets the buttons that were started
     * last, records this row's buttons as the new last ones, shows stop icons, and starts this
     * URL.
     */
    View.OnClickListener onClickOnAudio = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AudioPlayerManager.getInstance().isPlaying() && AudioPlayerManager.getInstance().getUrl().equals(message.getUrl())) {
                AudioPlayerManager.getInstance().stop();

                holder.ivLeftAudio.setImageResource(R.drawable.ic_message_play);
                holder.ivRightAudio.setImageResource(R.drawable.ic_message_play);
            } else {
                // The static buttons may belong to a different item, so starting a new clip resets
                // the icon on whichever row played before.
                if (mLastRightAudioBtn != null) {
                    mLastRightAudioBtn.setImageResource(R.drawable.ic_message_play);
                }
                if (mLastLeftAudioBtn != null) {
                    mLastLeftAudioBtn.setImageResource(R.drawable.ic_message_play);
                }
                // Both sides are stored even though only one is visible, because both buttons get
                // the same icon.
                mLastLeftAudioBtn = holder.ivLeftAudio;
                mLastRightAudioBtn = holder.ivRightAudio;

                holder.ivRightAudio.setImageResource(R.drawable.ic_message_stop);
                holder.ivLeftAudio.setImageResource(R.drawable.ic_message_stop);

                // Any current playback is stopped before this message's URL is played.
                AudioPlayerManager.getInstance().stop();
                AudioPlayerManager.getInstance().play(message.getUrl(), false);
                AudioPlayerManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Icons are reset only if the manager still holds this message's URL when
                        // playback completes.
                        if (AudioPlayerManager.getInstance().getUrl().equals(message.getUrl())) {
                            if (holder.ivLeftAudio != null)
                                holder.ivLeftAudio.setImageResource(R.drawable.ic_message_play);
                            if (holder.ivRightAudio != null)
                                holder.ivRightAudio.setImageResource(R.drawable.ic_message_play);
                        }
                    }
                });
            }

            // Runs after the playback toggle in both branches, with the clicked view and this
            // message.
            if (mOnClickOnAudio != null) {
                mOnClickOnAudio.onClick(v, message);
            }
        }
    };

    /**
     * Pass null to stop forwarding audio clicks.
     */
    public void setOnClickOnAudio(OnItemClickListenerPlus mOnClickOnAudio) {
        this.mOnClickOnAudio = mOnClickOnAudio;
    }

    /**
     * Pass null to stop forwarding picture clicks.
     */
    public void setOnClickOnPicture(OnItemClickListenerPlus mOnClickOnPicture) {
        this.mOnClickOnPicture = mOnClickOnPicture;
    }

    /**
     * Forwards the click with this message to mOnClickOnPicture, and does nothing while that
     * callback is null.
     */
    View.OnClickListener onClickOnPicture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickOnPicture != null) {
                mOnClickOnPicture.onClick(v, message);
            }
        }
    };
}
