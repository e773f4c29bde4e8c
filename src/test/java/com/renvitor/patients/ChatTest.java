/*
 * Robolectric tests of the chat screen between the patient and a doctor party "101". They cover
 * loading history, sending text with empty-input validation, and showing only the doctor's
 * incoming messages. They also cover picture upload and saving to the gallery, plus voice notes
 * that can be recorded, cancelled, failed and played back. The Microphone shadow stands in for
 * MediaRecorder, and its static flags let a test make prepare() or stop() fail. The small helpers
 * read rows, row views and message data straight from the chat ListView's adapter. Touches are
 * dispatched at the centre of a chosen view, so a release can land on the cancel area.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvitor.managers.AudioPlayerManager;
import com.renvitor.model.CMDMessage;
import com.renvitor.model.CMDMessageType;
import com.renvitor.model.Appointment;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.ui.activity.CallActivity;
import com.renvitor.ui.activity.ChatActivity;
import com.renvitor.utils.Constant;
import com.utilities.adapter.Item;
import com.utilities.util.TakePictureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@Config(shadows = ChatTest.Microphone.class)
public class ChatTest extends SinchAppTest {

    /**
     * The recorder shadow writes these bytes into every recording, and the voice-note test expects
     * them back byte for byte from the uploaded URL.
     */
    static final byte[] SOUND = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};
    /**
     * The picture test writes this image to a file and expects the same bytes from the uploaded
     * URL.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * The microphone's part: while recording, sound reaches the file the recorder was given. As on
     * a device, start() needs a prepared recorder; a busy microphone fails prepare(), and a tap too
     * brief to capture sound makes stop() fail.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static boolean busy;
        static boolean brief;

        @Resetter
        public static void resetMicrophone() {
            busy = false;
            brief = false;
        }

        @Implementation
        @Override
        protected void prepare() {
            if (busy) {
                // Raising with E bound to RuntimeException lets the checked IOException leave
                // prepare(), which the overriding shadow method does not declare.
                Microphone.<RuntimeException>raise(new IOException("microphone busy"));
            }
            super.prepare();
        }

        /** Throws the IOException that MediaRecorder.prepare() declares and the shadow can't. */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            // The cast is erased at run time, so the original IOException is thrown unchanged.
            throw (E) e;
        }

        @Implementation
        @Override
        protected void stop() {
            if (brief) {
                throw new RuntimeException("stop failed: no audio captured");
            }
            super.stop();
        }

        @Implementation
        @Override
        protected void start() {
            // Starting an unprepared recorder fails here as it does on a device, so code that
            // skips prepare() or ignores its failure is caught.
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException("start before prepare");
            }
            super.start();
            try {
                // Writing to the recorder's output path gives the later upload real content to
                // compare.
                Files.write(new File(getOutputPath()).toPath(), SOUND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadsHistorySendsTextAndShowsOnlyTheDoctorsMessages() {
        Party doctor = party("101");
        Party stranger = party("103");
        Appointment appointment = paidAppointment(message(CMDMessageType.TEXT, "How are you?"),
                message(CMDMessageType.CALL, "Call started"));
        ChatActivity chat = openChat(appointment);
        assertEquals("Laura Martin", text(chat, R.id.chat_user_name));
        // Of the two stored messages, only the text one becomes a row, and it comes from the
        // doctor, so it sits on the left.
        assertEquals(1, rows(chat));
        assertEquals("How are you?", text(row(chat, 0), R.id.message_left_content));

        EditText input = chat.findViewById(R.id.chat_input);
        // Sending with an empty input must set an error on the field and send nothing to the
        // doctor.
        chat.findViewById(R.id.chat_btn_send).performClick();
        idle();
        assertEquals(chat.getString(R.string.validation_empty_message), String.valueOf(input.getError()));
        assertTrue(doctor.received.isEmpty());

        input.setText("Better, thanks");
        chat.findViewById(R.id.chat_btn_send).performClick();
        waitFor(() -> rows(chat) == 2);
        assertEquals("Better, thanks", text(row(chat, 1), R.id.message_right_content));
        // both messages in sight, and room for the input's hint on one line
        assertEquals(2, list(chat).getChildCount());
        assertInsideWindow(list(chat).getChildAt(0), list(chat).getChildAt(1), input, chat.findViewById(R.id.chat_btn_send));
        assertTrue(input.getPaint().measureText(input.getHint().toString())
                <= input.getWidth() - input.getTotalPaddingLeft() - input.getTotalPaddingRight());
        assertEquals("Better, thanks", doctor.received.get(0).getTextBody());
        // The text must also reach the backend as a TEXT message under the patient's id "201".
        waitFor(() -> saved(appointment).stream().anyMatch(m -> "Better, thanks".equals(m.getContent())
                && "201".equals(m.getUserId()) && m.getMessageType() == CMDMessageType.TEXT));

        // The stranger's message goes first. Once the doctor's later message has arrived, exactly
        // three rows prove the stranger's was dropped.
        stranger.send("201", appointment, "Buy now");
        doctor.send("201", appointment, "Good to hear");
        waitFor(() -> rows(chat) > 2);
        assertEquals(3, rows(chat));
        assertEquals("Good to hear", text(row(chat, 2), R.id.message_left_content));
    }

    @Test
    public void sendsPictureAndSavesItToGallery() throws Exception {
        Party doctor = party("101");
        ChatActivity chat = openChat(paidAppointment());
        chat.findViewById(R.id.chat_btn_picture).performClick();
        // The picture button starts TakePictureActivity for a result. The test answers that
        // request itself with the path of a file it wrote.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TakePictureActivity.class.getName(), request.intent.getComponent().getClassName());
        File picture = new File(app.getCacheDir(), "picture.png");
        Files.write(picture.toPath(), PNG);
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("picture", picture.getPath()));
        waitFor(() -> rows(chat) == 1);
        CMDMessage sent = data(chat, 0);
        assertEquals(CMDMessageType.IMAGE, sent.getMessageType());
        assertArrayEquals(PNG, download(sent.getUrl()));
        // The doctor gets the uploaded URL as the text body, with the type header marking it as an
        // image.
        assertEquals(sent.getUrl(), doctor.received.get(0).getTextBody());
        assertEquals("image", doctor.received.get(0).getHeaders().get(Constant.MESSAGE_HEADER_TYPE));

        row(chat, 0).findViewById(R.id.message_right_image).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The first option of the image's dialog saves it. Success shows a toast and leaves
        // exactly one non-empty file in the pictures directory.
        shadowOf(options).clickOnItem(0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(chat.getString(R.string.chat_download_image_ok), ShadowToast.getTextOfLatestToast());
        File[] gallery = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, gallery.length);
        assertTrue(gallery[0].length() > 0);
    }

    @Test
    public void recordsVoiceNoteUnlessReleasedOverCancelAreaAndPlaysIt() throws Exception {
        Party doctor = party("101");
        ChatActivity chat = openChat(paidAppointment());
        View record = chat.findViewById(R.id.chat_btn_record);
        View cancelArea = chat.findViewById(R.id.chat_btn_call_cancel_container);

        // Pressing the record button shows the cancel button. Releasing over the cancel area must
        // discard the note and bring back the call button without sending.
        touch(record, MotionEvent.ACTION_DOWN, record);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_btn_cancel_record).getVisibility());
        touch(record, MotionEvent.ACTION_UP, cancelArea);
        idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_btn_call).getVisibility());
        assertEquals(0, rows(chat));
        assertTrue(doctor.received.isEmpty());

        touch(record, MotionEvent.ACTION_DOWN, record);
        touch(record, MotionEvent.ACTION_UP, record);
        waitFor(() -> rows(chat) == 1);
        CMDMessage note = data(chat, 0);
        assertEquals(CMDMessageType.AUDIO, note.getMessageType());
        assertArrayEquals(SOUND, download(note.getUrl()));
        assertEquals("audio", doctor.received.get(0).getHeaders().get(Constant.MESSAGE_HEADER_TYPE));

        // ShadowMediaPlayer can only play a source that has registered media info, here 5000 ms
        // long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ImageView play = row(chat, 0).findViewById(R.id.message_right_audio);
        play.performClick();
        idle();
        assertTrue(AudioPlayerManager.getInstance().isPlaying());
        assertEquals(note.getUrl(), AudioPlayerManager.getInstance().getUrl());
        // While the note plays its button shows the stop icon; a second tap stops playback and
        // brings back the play icon.
        assertEquals(R.drawable.ic_message_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(AudioPlayerManager.getInstance().isPlaying());
        assertEquals(R.drawable.ic_message_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedOrCancelledRecordingSendsNothingAndResetsTheButtons() {
        Party doctor = party("101");
        ChatActivity chat = openChat(paidAppointment());
        View record = chat.findViewById(R.id.chat_btn_record);
        // Clearing the latest dialog means any dialog seen at the end was opened by this test; the
        // test treats that as an upload having started.
        ShadowDialog.reset();

        Microphone.busy = true; // prepare() fails
        touch(record, MotionEvent.ACTION_DOWN, record);
        assertRecordingButtonsReset(chat);
        // Releasing after a failed start must not send anything.
        touch(record, MotionEvent.ACTION_UP, record);
        Microphone.busy = false;

        Microphone.brief = true; // stop() fails
        touch(record, MotionEvent.ACTION_DOWN, record);
        touch(record, MotionEvent.ACTION_UP, record);
        assertRecordingButtonsReset(chat);
        Microphone.brief = false;

        touch(record, MotionEvent.ACTION_DOWN, record);
        // ACTION_CANCEL must reset the buttons like a release over the cancel area, and the later
        // ACTION_UP must not send either.
        touch(record, MotionEvent.ACTION_CANCEL, record); // the system takes the gesture
        assertRecordingButtonsReset(chat);
        touch(record, MotionEvent.ACTION_UP, record);

        idle();
        assertNull("an upload was started", ShadowDialog.getLatestDialog());
        assertEquals(0, rows(chat));
        assertTrue(doctor.received.isEmpty());
    }

    private static void assertRecordingButtonsReset(ChatActivity chat) {
        assertEquals(View.GONE, chat.findViewById(R.id.chat_btn_cancel_record).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_btn_call).getVisibility());
    }

    /** A fresh start from a notification, with no login: the screens start the stored patient's client. */
    @Test
    public void afterAStartFromANotificationTextsAndCallsReachTheDoctor() {
        Party doctor = party("101");
        Appointment appointment = paidAppointment();
        // The intent carries the flags a notification start uses. It opens the appointments screen
        // without loginAs() having been called in this test.
        launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra(Constant.ARG_SCREEN_TO_OPEN, "appointments")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        ChatActivity chat = openChat(appointment);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Hola");
        chat.findViewById(R.id.chat_btn_send).performClick();
        waitFor(() -> doctor.received.size() == 1);

        chat.findViewById(R.id.chat_btn_call).performClick();
        launchNext(chat, CallActivity.class);
        waitFor(() -> doctor.incoming.size() == 1);
        // Nothing further was started, so the call opened no extra screen on its way.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A touch on the button at the centre of another view (where the finger is). */
    private static void touch(View button, int action, View at) {
        // The event uses screen coordinates. A view at (100, 200) that is 80 by 40 is touched at
        // (140, 220). Down and event times are zero and no meta keys are held.
        int[] location = new int[2];
        at.getLocationOnScreen(location);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                location[0] + at.getWidth() / 2f, location[1] + at.getHeight() / 2f, 0));
    }

    private static ListView list(ChatActivity chat) {
        return chat.findViewById(R.id.chat_list);
    }

    private static int rows(ChatActivity chat) {
        return list(chat).getAdapter().getCount();
    }

    private static View row(ChatActivity chat, int position) {
        // A null convertView makes the adapter build a fresh row, so its views reflect the current
        // data.
        return list(chat).getAdapter().getView(position, null, list(chat));
    }

    private static CMDMessage data(ChatActivity chat, int position) {
        // The adapter's items wrap each message in an Item; getData() gives back the CMDMessage.
        return (CMDMessage) ((Item) list(chat).getAdapter().getItem(position)).getData();
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
