/*
 * Checks that the manifest's launcher intent opens the login form, with its six controls shown. It
 * then prints every visible text, using bracketed hints for empty fields, and saves a rendering of
 * the window as target/start-login.png. Native graphics mode makes the drawn bitmap hold real
 * pixels.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitor.patients.ui.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the manifest's launcher opens the login form; its texts are printed and the
 * screen is saved as target/start-login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        // Resolves the launcher activity from the manifest; the result is null when no activity is
        // declared as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", launcher);
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity activity = launch(LoginActivity.class, launcher);

        // Email and password fields, the login and register buttons, and both social sign-in
        // buttons; isShown also requires every ancestor to be visible.
        for (int id : new int[] {R.id.login_input_email, R.id.login_input_password, R.id.login_btn_login,
                R.id.login_btn_register, R.id.login_btn_login_with_google, R.id.login_btn_login_with_facebook}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // Sized to the laid-out decor view; drawing the view into a Canvas on this bitmap captures
        // the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/start-login.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; compress returns false if
            // encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that skips any subtree that is not VISIBLE (INVISIBLE or GONE) and prints
     * one indented line per non-empty text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only an empty EditText falls back to its hint, in brackets; other TextViews print
            // their text even when it is empty.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "[" + text.getHint() + "]";
            // Empty texts, such as image-only buttons without labels, print nothing.
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
