/*
 * Lets the device's camera app write a picture into a file this activity chooses. onCreate names
 * the file through FileUtils, shares it as a FileProvider content URI and remembers its path.
 * onSaveInstanceState keeps that path across recreation, so onActivityResult can still report it.
 * The camera writes into the file itself, so only the path is passed back.
 */
package com.utilities.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Asks the device's camera app for a picture into a new file. Answers RESULT_OK with the file's
 * path in the "picture" extra, or RESULT_CANCELED.
 */
public class TakePictureActivity extends Activity {

    private static final int REQUEST_CODE_CAMERA = 1;
    private static final String STATE_PICTURE_PATH = "picturePath";
    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.renvitor.patients.fileprovider";

    private String mPicturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Recreated while the camera app was open: its result is still to come.
            mPicturePath = savedInstanceState.getString(STATE_PICTURE_PATH);
            return;
        }

        // Only a free name is chosen here; the camera app creates the file.
        File file = FileUtils.getOutputMediaFile("RenviTor", FileUtils.MEDIA_TYPE_IMAGE);
        mPicturePath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without this grant the camera app cannot write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PICTURE_PATH, mPicturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The path is taken from mPicturePath rather than from data, since with
                // EXTRA_OUTPUT the camera app may return no data.
                setResult(RESULT_OK, new Intent().putExtra("picture", mPicturePath));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
