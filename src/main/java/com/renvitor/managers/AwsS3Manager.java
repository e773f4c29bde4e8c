package com.renvitor.managers;

import android.content.Context;

import com.renvitor.utils.Constant;
import com.utilities.listener.HandlerResponseData;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the file store (Constant.UPLOAD_URL): an HTTP PUT of the file's bytes under a
 * new unique name. GET on the same URL serves the file back.
 */
public class AwsS3Manager {

    private static AwsS3Manager INSTANCE;

    private final OkHttpClient mClient = new OkHttpClient();

    public static synchronized AwsS3Manager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AwsS3Manager();
        }
        return INSTANCE;
    }

    /**
     * Runs off the UI thread, and so do the callbacks: onSuccessResponse gets the file's URL as a
     * String, onErrorResponse gets NO_RESPONSE_WEB_SERVICE.
     */
    public void uploadFile(Context context, String filePath, final HandlerResponseData handler) {
        File file = new File(filePath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        final String url = Constant.UPLOAD_URL + "/" + UUID.randomUUID().toString()
                + (dot >= 0 ? name.substring(dot) : "");

        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                response.close();
                if (ok) {
                    handler.onSuccessResponse(url);
                } else {
                    handler.onErrorResponse(HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            }
        });
    }
}
