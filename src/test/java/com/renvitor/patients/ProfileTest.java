/*
 * Tests of the profile screens: viewing one's own or another user's profile, editing the profile
 * with a new picture, a Google-registered account and saving a payment card. Each test logs a user
 * in, or sets one directly in UserManager, and drives the activities through clicks. Results are
 * checked both in the UI and by reading the user back from the backend. Where a screen must reload
 * after an edit, the test keeps an ActivityController and pauses and resumes it, then destroys it
 * in a finally block. givePicture plays the camera's part by answering TakePictureActivity with a
 * small PNG.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitor.managers.UserManager;
import com.renvitor.model.RequestRegister;
import com.renvitor.model.RequestUpdateUser;
import com.renvitor.model.User;
import com.renvitor.model.UserType;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.ui.activity.EditPaymentMethodActivity;
import com.renvitor.patients.ui.activity.EditProfileActivity;
import com.renvitor.patients.ui.activity.ProfileActivity;
import com.renvitor.ui.dialog.CMDConfirmDialog;
import com.stripe.android.Stripe;
import com.utilities.util.TakePictureActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    @Test
    public void ownProfileIsFetchedAndAnotherUsersHidesTheEditButtons() {
        // The phone is changed on the backend after login, so the intent's user is stale; seeing
        // the new phone proves the own profile is fetched again.
        User stale = loginAs(PATIENT_EMAIL);
        RequestUpdateUser change = new RequestUpdateUser();
        change.setPhone("+34 699 000 111");
        // The type witness is needed because the result is discarded and nothing else fixes call's
        // type parameter.
        AppTest.<User>call(cb -> ApiClient.getServiceClient(app).updateUser(stale.getAccessToken(), change, cb));

        ProfileActivity own = launch(ProfileActivity.class, profileIntent(stale));
        waitFor(() -> text(own, R.id.profile_phone).contains("+34 699 000 111"));
        assertEquals(PATIENT_EMAIL, text(own, R.id.profile_email));
        // ic_cancel_2 is the payment icon while the user has no saved card.
        assertEquals(R.drawable.ic_cancel_2, paymentIcon(own));
        assertEquals(View.VISIBLE, own.findViewById(R.id.profile_btn_edit).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.profile_btn_edit_payment_method).getVisibility());
        // Refreshing the own profile keeps the password stored locally.
        assertEquals(PASSWORD, UserManager.getInstance(app).getUser().getPassword());

        ProfileActivity plain = launch(ProfileActivity.class); // no user given: the own profile
        waitFor(() -> text(plain, R.id.profile_phone).contains("+34 699 000 111"));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.profile_btn_edit).getVisibility());

        // Another user's profile shows the passed user at once, with no waitFor, and hides both
        // edit buttons.
        ProfileActivity other = launch(ProfileActivity.class, profileIntent(doctor(DOCTOR_EMAIL)));
        assertEquals("Laura Martin", text(other, R.id.profile_name));
        assertEquals(View.GONE, other.findViewById(R.id.profile_btn_edit).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.profile_btn_edit_payment_method).getVisibility());
    }

    @Test
    public void editProfileValidatesUploadsThePictureSavesAndShowsItBack() throws Exception {
        User user = loginAs(PATIENT_EMAIL);
        // The controller is kept so the profile can be paused and resumed later to reload, and
        // destroyed in finally even if an assertion fails.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent(user)).setup();
        try {
            profile.get().findViewById(R.id.profile_btn_edit).performClick();
            EditProfileActivity edit = launchNext(profile.get(), EditProfileActivity.class);
            EditText name = edit.findViewById(R.id.edit_profile_name);
            // The edit form is prefilled from the stored user, including the password.
            assertEquals("Paula", name.getText().toString());
            assertEquals(PASSWORD, ((EditText) edit.findViewById(R.id.edit_profile_password)).getText().toString());

            // Clearing the latest dialog makes the null check below reflect only dialogs opened by
            // this click.
            ShadowDialog.reset();
            name.setText("");
            edit.findViewById(R.id.edit_profile_btn_register).performClick();
            idle();
            // An empty name is refused locally with validation_field_required.
            assertEquals(edit.getString(R.string.validation_field_required), String.valueOf(name.getError()));
            assertNull("a request was started (progress dialog shown)", ShadowDialog.getLatestDialog());

            name.setText("Paola");
            // Tapping the picture starts TakePictureActivity for a result, and givePicture answers
            // it.
            edit.findViewById(R.id.edit_profile_picture_image).performClick();
            givePicture(edit);
            edit.findViewById(R.id.edit_profile_btn_register).performClick();
            // The activity finishes only after the upload and the save have both succeeded.
            waitFor(edit::isFinishing);

            User held = call(cb -> ApiClient.getServiceClient(app).getUser(user.getId(), user.getAccessToken(), cb));
            assertEquals("Paola", held.getName());
            // An image URL under the backend's /files/ path shows the picture was uploaded and
            // linked to the user.
            assertTrue(held.getImg(), held.getImg().startsWith(backend.getUrl() + "/files/"));
            // The local user takes the new image URL and keeps its password.
            assertEquals(held.getImg(), UserManager.getInstance(app).getUser().getImg());
            assertEquals(PASSWORD, UserManager.getInstance(app).getUser().getPassword());

            // Resuming reloads the profile, which shows name and last name joined: Paola plus
            // Smith gives Paola Smith.
            profile.pause().resume();
            waitFor(() -> text(profile.get(), R.id.profile_name).equals("Paola Smith"));
        } finally {
            profile.pause().stop().destroy();
        }
    }

    @Test
    public void googleUserHasNoEmailOrPasswordFieldsAndCanSave() {
        // Registering with the google-token form creates a Google account; its email, checked at
        // the end, is derived by the backend.
        User google = call(cb -> ApiClient.getServiceClient(app)
                .registerUser(new RequestRegister("google-token:gina@example.com", false, UserType.PATIENT), cb));
        // The user is set directly, with no password login.
        UserManager.getInstance(app).setUser(google);
        EditProfileActivity edit = launch(EditProfileActivity.class);
        // Google accounts have no editable email or password, so both fields are hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.edit_profile_email).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.edit_profile_password).getVisibility());

        ((EditText) edit.findViewById(R.id.edit_profile_name)).setText("Gina");
        ((EditText) edit.findViewById(R.id.edit_profile_lastname)).setText("Ros");
        edit.findViewById(R.id.edit_profile_btn_register).performClick();
        waitFor(edit::isFinishing);
        User held = call(cb -> ApiClient.getServiceClient(app).getUser(google.getId(), google.getAccessToken(), cb));
        // toString joins name and last name with a space.
        assertEquals("Gina Ros", held.toString());
        // The email is kept even though its field was hidden during the edit.
        assertEquals("gina@example.com", held.getEmail());
    }

    @Test
    public void cardIsDeclinedByDefaultAndAnAcceptedTokenShowsTheTick() {
        User user = loginAs(PATIENT_EMAIL);
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent(user)).setup();
        try {
            profile.get().findViewById(R.id.profile_btn_edit_payment_method).performClick();
            EditPaymentMethodActivity payment = launchNext(profile.get(), EditPaymentMethodActivity.class);
            ((EditText) payment.findViewById(R.id.edit_payment_card_number)).setText("4242 4242 4242 4242");
            ((EditText) payment.findViewById(R.id.edit_payment_card_name)).setText("Paula Smith");
            ((EditText) payment.findViewById(R.id.edit_payment_card_until)).setText("04/30");
            ((EditText) payment.findViewById(R.id.edit_payment_ccv)).setText("123");
            // Until setAcceptCards(true), the card token is declined.
            payment.findViewById(R.id.edit_payment_save).performClick();
            // A declined card shows the error_payment_card message in a CMDConfirmDialog and
            // stores no customer id.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof CMDConfirmDialog);
            assertEquals(payment.getString(R.string.error_payment_card),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
            assertNull(UserManager.getInstance(app).getUser().getCustomerId());

            Stripe.setAcceptCards(true);
            payment.findViewById(R.id.edit_payment_save).performClick();
            // Once cards are accepted, saving finishes the activity, shows payment_method_saved_ok
            // and stores the customer id.
            waitFor(payment::isFinishing);
            assertEquals(payment.getString(R.string.payment_method_saved_ok), ShadowToast.getTextOfLatestToast());
            assertEquals("cus_201", UserManager.getInstance(app).getUser().getCustomerId());

            profile.pause().resume();
            // After the reload, the payment icon switches to ic_accept.
            waitFor(() -> paymentIcon(profile.get()) == R.drawable.ic_accept);
        } finally {
            profile.pause().stop().destroy();
        }
    }

    private Intent profileIntent(User user) {
        // The user travels as the ARG_USER extra.
        return new Intent(app, ProfileActivity.class).putExtra(ProfileActivity.ARG_USER, user);
    }

    /** The camera app's part: a small real picture handed back as TakePictureActivity's result. */
    private void givePicture(Activity activity) throws Exception {
        // This takes the pending start-for-result that the picture tap made.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TakePictureActivity.class.getName(), camera.intent.getComponent().getClassName());
        File picture = new File(app.getCacheDir(), "new-face.png");
        // A real 8×8 PNG is written, so the file can be uploaded as an image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The result is delivered to the activity with the file path in the picture extra; idle()
        // lets it handle the result.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("picture", picture.getAbsolutePath()));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Drawables are compared by the resource id they were created from, since the drawable objects
     * themselves are not comparable.
     */
    private static int paymentIcon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.profile_payment_status)).getDrawable())
                .getCreatedFromResId();
    }
}
