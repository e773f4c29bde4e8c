/*
 * Stand-in for the Facebook SDK's LoginManager. The login screen is the host's part: it is started
 * for a result by the action "com.facebook.LOGIN"; RESULT_OK logs in the fixed stand-in account,
 * whose token the stub backend takes as that account's identity; any other result is a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE_LOGIN = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static final String STANDIN_USER_ID = "fb-standin-user";
    private static final String STANDIN_TOKEN = "facebook-token:" + STANDIN_USER_ID;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE_LOGIN,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            AccessToken token = new AccessToken(STANDIN_TOKEN, STANDIN_USER_ID);
                            AccessToken.setCurrentAccessToken(token);
                            callback.onSuccess(new LoginResult(token));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
