package com.utilities.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_AUDIO = 4;

    /**
     * A new, uniquely named file (not created yet) in the named folder of the external storage;
     * the folder is made when missing. Images end in ".jpg", audio in ".m4a"; any other type
     * gives null.
     */
    public static File getOutputMediaFile(String folder, int type) {
        String prefix;
        String extension;
        if (type == MEDIA_TYPE_IMAGE) {
            prefix = "IMG_";
            extension = ".jpg";
        } else if (type == MEDIA_TYPE_AUDIO) {
            prefix = "AUD_";
            extension = ".m4a";
        } else {
            return null;
        }

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), folder);
        mediaStorageDir.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(mediaStorageDir, prefix + timeStamp + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(mediaStorageDir, prefix + timeStamp + "_" + i + extension);
        }
        return file;
    }

    /**
     * Writes the bitmap as JPEG to a new file in the external Pictures folder and tells the media
     * scanner, so the gallery shows it.
     */
    public static void saveBitmapToFileInGallery(Context context, Bitmap bitmap, int type) throws IOException {
        File file = getOutputMediaFile(Environment.DIRECTORY_PICTURES, type);
        if (file == null) {
            throw new IOException("Unknown media type " + type);
        }

        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
        }

        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }
}
