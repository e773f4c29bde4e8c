package com.renvitor.managers;

import android.content.Context;
import android.content.res.Resources;

import com.renvitor.R;
import com.renvitor.model.ApiError;
import com.renvitor.ui.dialog.CMDConfirmDialog;
import com.google.gson.Gson;
import com.utilities.util.ResourcesUtils;

import java.io.InputStreamReader;

import retrofit.RetrofitError;

/**
 * Turns failures into a message for the user and shows it in a CMDConfirmDialog.
 */
public class ErrorManager {

    public enum ErrorType {
        FACEBOOK, GOOGLE, NETWORK, UNKNOWN
    }

    /**
     * A network failure shows the network message. Otherwise the ApiError code in the body picks
     * the string "response_error_[apiName]_[code]"; when there is none, "response_error_[apiName]_default",
     * and last "response_error_generic_default".
     */
    public static void handleError(Context context, RetrofitError error, String apiName) {
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            showError(context, context.getString(R.string.response_error_network));
            return;
        }

        String code = null;
        if (error.getKind() == RetrofitError.Kind.HTTP && error.getResponse() != null
                && error.getResponse().getBody() != null) {
            // Read with a plain Gson: the API's converter drops fields without @Expose, and
            // ApiError has none.
            try {
                ApiError apiError = new Gson().fromJson(
                        new InputStreamReader(error.getResponse().getBody().in(), "UTF-8"), ApiError.class);
                if (apiError != null) {
                    code = apiError.getCode();
                }
            } catch (Exception e) {
                code = null;
            }
        }

        String message = null;
        if (code != null && !code.isEmpty()) {
            message = getString(context, "response_error_" + apiName + "_" + code);
        }
        if (message == null) {
            message = getString(context, "response_error_" + apiName + "_default");
        }
        if (message == null) {
            message = context.getString(R.string.response_error_generic_default);
        }
        showError(context, message);
    }

    public static void handleError(Context context, ErrorType errorType) {
        int messageId;
        switch (errorType) {
            case FACEBOOK:
                messageId = R.string.error_login_facebook;
                break;
            case GOOGLE:
                messageId = R.string.error_login_google;
                break;
            case NETWORK:
                messageId = R.string.response_error_network;
                break;
            default:
                messageId = R.string.response_error_generic_default;
                break;
        }
        showError(context, context.getString(messageId));
    }

    public static void showError(Context context, String message) {
        new CMDConfirmDialog(context, context.getString(R.string.app_name), message).show();
    }

    /**
     * The string of that name, or null when there is none.
     */
    private static String getString(Context context, String name) {
        try {
            return ResourcesUtils.getStringResourceByName(context, name);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
