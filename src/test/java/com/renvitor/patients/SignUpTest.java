/*
 * Sign-up tests, run on SinchAppTest so a doctor's Sinch client can chat with the new patient. The
 * first test signs up with a camera picture. It checks the user stored locally and on the backend,
 * and checks that the uploaded file's bytes match the picture. The second test signs up, gets a
 * paid appointment for the new token and exchanges chat messages with the doctor's client. The
 * third checks local validation and a backend error for an email that is already taken.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.ui.activity.LoginActivity;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.patients.ui.activity.SignUpActivity;
import com.renvitor.ui.activity.ChatActivity;
import com.renvitor.ui.dialog.CMDConfirmDialog;
import com.utilities.util.TakePictureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends SinchAppTest {

    @Test
    public void signUpUploadsThePictureRegistersAndOpensMain() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_btn_register).performClick();
        // The register button on the login screen opens SignUpActivity.
        SignUpActivity signUp = launchNext(login, SignUpActivity.class);

        signUp.findViewById(R.id.signup_picture_image).performClick();
        // The picture tap starts TakePictureActivity for a result; it is answered with a real 8×8
        // PNG path.
        ShadowActivity.IntentForResult camera = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(TakePictureActivity.class.getName(), camera.intent.getComponent().getClassName());
        File picture = new File(app.getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(signUp).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("picture", picture.getAbsolutePath()));
        idle();

        fill(signUp, "Nora", "Diaz", "nora@example.com", "secret9", "+34 600 111 222");
        signUp.findViewById(R.id.signup_btn_register).performClick();
        // The sign-up activity finishes only after the upload and the registration have succeeded.
        waitFor(signUp::isFinishing);

        User stored = UserManager.getInstance(app).getUser();
        assertEquals("nora@example.com", stored.getEmail());
        // The password typed at sign-up is kept on the local user.
        assertEquals("secret9", stored.getPassword());
        assertTrue(stored.getImg(), stored.getImg().startsWith(backend.getUrl() + "/files/"));
        User held = call(cb -> ApiClient.getServiceClient(app).getUser(stored.getId(), stored.getAccessToken(), cb));
        assertEquals("Nora Diaz", held.getName() + " " + held.getLastname());
        assertEquals("+34 600 111 222", held.getPhone());
        assertEquals(stored.getImg(), held.getImg());
        try (InputStream in = new URL(held.getImg()).openStream()) {
            // The file served at the image URL has exactly the bytes of the picture taken.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        // MainActivity must be the next activity started after sign-up.
        launchNext(signUp, MainActivity.class);
    }

    /** No login after the sign-up: the next screens start the client, and the login screen opens nothing more. */
    @Test
    public void signedUpPatientChatsWithTheDoctor() {
        // The doctor's client is started before sign-up, so it is ready to receive the patient's
        // message.
        Party doctor = party("101");
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_btn_register).performClick();
        SignUpActivity signUp = launchNext(login, SignUpActivity.class);
        fill(signUp, "Bruno", "Sanz", "bruno@example.com", "secret9", "+34 600 333 444");
        signUp.findViewById(R.id.signup_btn_register).performClick();
        waitFor(signUp::isFinishing);
        launchNext(signUp, MainActivity.class);

        // The appointment uses the new patient's token, so no login happens.
        Appointment appointment = paidAppointment(UserManager.getInstance(app).getUser().getAccessToken());
        ChatActivity chat = openChat(appointment);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Hola doctora, soy Bruno");
        chat.findViewById(R.id.chat_btn_send).performClick();
        // The patient's message reaches the doctor's client, which records it.
        waitFor(() -> doctor.received.size() == 1);
        assertEquals("Hola doctora, soy Bruno", doctor.received.get(0).getTextBody());
        // The doctor replies to the appointment's patient, with the appointment headers the chat
        // expects.
        doctor.send(appointment.getUser().getId(), appointment, "Hola Bruno");
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The reply is the second row, shown on the left as an incoming message.
        assertEquals("Hola Bruno", text(list.getAdapter().getView(1, null, list), R.id.message_left_content));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyNameStopsAtValidationAndTakenEmailShowsTheBackendError() {
        SignUpActivity signUp = launch(SignUpActivity.class);
        // The empty phone here, and again below, does not block the request, so only the empty
        // name stops it.
        fill(signUp, "", "Diaz", "nora@example.com", "secret9", "");
        signUp.findViewById(R.id.signup_btn_register).performClick();
        idle();
        assertEquals(signUp.getString(R.string.validation_field_required),
                String.valueOf(((EditText) signUp.findViewById(R.id.signup_input_name)).getError()));
        assertNull("a request was started (progress dialog shown)", ShadowDialog.getLatestDialog());

        // PATIENT_EMAIL is already registered, so the backend refuses it and the error appears in
        // a CMDConfirmDialog.
        fill(signUp, "Nora", "Diaz", PATIENT_EMAIL, "secret9", "");
        signUp.findViewById(R.id.signup_btn_register).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CMDConfirmDialog);
        assertEquals(signUp.getString(R.string.response_error_register_email_taken),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // On failure no user is stored and the screen stays open.
        assertNull(UserManager.getInstance(app).getUser());
        assertFalse(signUp.isFinishing());
    }

    /**
     * Fills all five sign-up fields in order; an empty string leaves that field empty.
     */
    private static void fill(Activity a, String name, String lastName, String email, String password, String phone) {
        ((EditText) a.findViewById(R.id.signup_input_name)).setText(name);
        ((EditText) a.findViewById(R.id.signup_input_lastname)).setText(lastName);
        ((EditText) a.findViewById(R.id.signup_input_email)).setText(email);
        ((EditText) a.findViewById(R.id.signup_input_password)).setText(password);
        ((EditText) a.findViewById(R.id.signup_input_phone)).setText(phone);
    }
}
