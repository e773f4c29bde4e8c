/*
 * Base for login screens, with three login paths. Google sign-in yields an OAuth token, Facebook
 * supplies its current access token, and email logs in with the two fields once the Saripaar
 * validator passes. Every successful backend reply stores the User in UserManager and calls
 * connectToSinch. That either calls onLoginSucceed at once or starts the Sinch client and waits
 * for onStarted or onStartFailed. The Google callback is stored in mGoogleLoginCallback before the
 * sign-in activity is launched, because onActivityResult and handleSignInResult report through it.
 * Subclasses must bind mEmailField and mPassowordField and implement onLoginSucceed.
 */
package com.renvitor.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvitor.R;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.RequestLogin;
import com.renvitor.model.RequestRegister;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.sinch.SinchService;
import com.renvitor.utils.Settings;
import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.sinch.android.rtc.SinchError;
import com.utilities.listener.HandlerResponseData;

import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class LoginBaseActivity extends CMDBaseActivity
    implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
    Validator.ValidationListener, SinchService.StartFailedListener {

  //Android Login
  protected Validator mValidator;
  protected EditText mEmailField;
  protected EditText mPassowordField;

  protected GoogleSignInOptions mGoogleSignInOptions;

  private GoogleApiClient mGoogleApiClient;
  /**
   * Request code for the resolution activity started when the Google connection fails.
   */
  private static final int RC_RESOLVE_ERR = 302;
  /**
   * Request code for the sign-in intent. It is also reused for the Play Services error dialog and
   * the recovery intent from handleSignInResult, so their results also go through
   * onActivityResult.
   */
  private static final int RC_SIGN_IN = 301;
  private HandlerResponseData mGoogleLoginCallback;

  /**
   * Marker returned by the token task when an exception has already been passed to the user as a
   * dialog or intent, so that onPostExecute does not report a token.
   */
  private static final String ACCESS_TOKEN_HANDLED = "handled";
  /**
   * Makes onConnected clear the default Google account only on the first connection of this
   * activity instance.
   */
  private boolean mGoogleClearedDefaultAccount = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initGoogle();

    //Validator
    mValidator = new Validator(this);
    mValidator.setValidationListener(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Connects on each start and disconnects in onStop. onResume reconnects if the client is still
    // not connected.
    mGoogleApiClient.connect();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mGoogleApiClient.isConnected()) {
      mGoogleApiClient.disconnect();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!mGoogleApiClient.isConnected()) {
      mGoogleApiClient.connect();
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // A resolvable failure launches Google's resolution activity. Any other failure is reported as
    // a Google error.
    if (result.hasResolution()) {
      try {
        result.startResolutionForResult(this, RC_RESOLVE_ERR);
      } catch (IntentSender.SendIntentException e) {
        // There was an error with the resolution intent. Try again.
        mGoogleApiClient.connect();
      }
    } else {
      ErrorManager.handleError(this, ErrorManager.ErrorType.GOOGLE);
    }
  }

  private void initGoogle() {
    mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestProfile()
        .build();

    // enableAutoManage ties the client to this activity's lifecycle and routes connection failures
    // to this activity. Connection callbacks also come here.
    mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
        .addConnectionCallbacks(this)
        .addApi(Auth.GOOGLE_SIGN_IN_API, mGoogleSignInOptions)
        .build();
    mGoogleApiClient.connect();
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_login;
  }

  @Override
  protected void initUi() {
  }

  //******************************* GOOGLE AUTHENTICATION  ***************************************

  protected void loginWithGoogle() {

    // Turns a Google token string into a backend registration; the boolean passed is false here
    // and true in the Facebook path. A null or non-String token gives a Google error.
    mGoogleLoginCallback = new HandlerResponseData() {
      @Override
      public void onSuccessResponse(Object data) {
        if (data != null && data instanceof String) {
          String googleToken = (String) data;

          showProgressDialog(R.string.loading_login);
          ApiClient.getServiceClient(LoginBaseActivity.this)
              .registerUser(
                  new RequestRegister(googleToken, false, Settings.getUserType(LoginBaseActivity.this)),
                  new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                      UserManager.getInstance(LoginBaseActivity.this).setUser(user);
                      connectToSinch(user);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                      dismissProgressDialog();
                      ErrorManager.handleError(LoginBaseActivity.this, ErrorManager.ErrorType.GOOGLE);
                    }
                  });
        } else {
          ErrorManager.handleError(LoginBaseActivity.this, ErrorManager.ErrorType.GOOGLE);
        }
      }

      @Override
      public void onErrorResponse(HandlerResponseData.TypeError error) {
        ErrorManager.handleError(LoginBaseActivity.this, ErrorManager.ErrorType.GOOGLE);
      }
    };

    // The callback above must already be assigned when this result comes back, because
    // onActivityResult calls it directly.
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results other than RESULT_OK for RC_SIGN_IN, such as a cancel, are ignored and no callback
    // runs.
    if (requestCode == RC_SIGN_IN) {
      if (resultCode == RESULT_OK) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
          handleSignInResult(result);
        } else {
          // Passes null as the error type; the callback's handler ignores it and shows the generic
          // Google error.
          mGoogleLoginCallback.onErrorResponse(null);
        }
      }
    }
  }

  private void handleSignInResult(final GoogleSignInResult result) {

    // GoogleAuthUtil.getToken blocks, so it runs in an AsyncTask and must not run on the main
    // thread. The UI reactions inside are posted back with runOnUiThread.
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(final Void... params) {
        String token = null;
        try {
          // The scope string is "oauth2:" followed by the space-separated profile and email
          // scopes, requested for the signed-in account's email.
          token = GoogleAuthUtil.getToken(LoginBaseActivity.this,
              result.getSignInAccount().getEmail(), "oauth2: "
                  + "https://www.googleapis.com/auth/userinfo.profile"
                  + " " + "https://www.googleapis.com/auth/userinfo.email");
        } catch (final GooglePlayServicesAvailabilityException playEx) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Dialog alert = GooglePlayServicesUtil.getErrorDialog(playEx.getConnectionStatusCode(),
                  LoginBaseActivity.this, RC_SIGN_IN);
              alert.show();
            }
          });
          // The Play Services error dialog handles this case, so the sentinel stops the success
          // callback from firing as well.
          token = ACCESS_TOKEN_HANDLED;
        } catch (final UserRecoverableAuthException userAuthEx) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              startActivityForResult(userAuthEx.getIntent(), RC_SIGN_IN);
            }
          });
          token = ACCESS_TOKEN_HANDLED;
        } catch (IOException | GoogleAuthException transientEx) {

        }
        // After an IOException or GoogleAuthException the token stays null. onPostExecute then
        // passes null, which onSuccessResponse rejects as a Google error.
        return token;
      }

      @Override
      protected void onPostExecute(String token) {
        super.onPostExecute(token);
        // Comparing on the constant keeps a null token from throwing here.
        if (!ACCESS_TOKEN_HANDLED.equals(token)) {
          mGoogleLoginCallback.onSuccessResponse(token);
        }
      }
    };
    task.execute();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    // The first connection clears the default account and reconnects, so that sign-in asks for an
    // account again. The flag stops this from repeating on the reconnect.
    if (!mGoogleClearedDefaultAccount) {
      mGoogleClearedDefaultAccount = true;
      mGoogleApiClient.clearDefaultAccountAndReconnect();
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
  }

  //******************************* EMAIL AUTHENTICATION  ****************************************

  @Override
  public void onValidationSucceeded() {
    loginWithEmail();
  }

  @Override
  public void onValidationFailed(List<ValidationError> errors) {
    // Only the first error is shown. It goes on the field itself when that view is an EditText,
    // and into a long toast otherwise.
    if (errors != null && !errors.isEmpty()) {
      ValidationError error = errors.get(0);
      View view = error.getView();
      String message = error.getCollatedErrorMessage(this);

      if (view instanceof EditText) {
        ((EditText) view).setError(message);
      } else {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      }
    }
  }

  public void loginWithEmail() {

    showProgressDialog(R.string.loading_login);
    ApiClient.getServiceClient(this)
        .loginUser(new RequestLogin(mEmailField.getText().toString(),
                mPassowordField.getText().toString()),
            new Callback<User>() {
              @Override
              public void success(User user, Response response) {
                // The login is accepted only when the returned user's type equals the type stored
                // in Settings. For example, a doctor account on the patient app is rejected with
                // the default login error.
                if (user != null && user.getUserType() == Settings.getUserType(LoginBaseActivity.this)) {
                  // The typed password is copied onto the user before it is stored in UserManager.
                  user.setPassword(mPassowordField.getText().toString());
                  UserManager.getInstance(LoginBaseActivity.this).setUser(user);
                  connectToSinch(user);
                } else {
                  dismissProgressDialog();
                  ErrorManager.showError(LoginBaseActivity.this,
                      getString(R.string.response_error_login_default));
                }
              }

              @Override
              public void failure(RetrofitError error) {
                dismissProgressDialog();
                ErrorManager.handleError(LoginBaseActivity.this,
                    error,
                    getString(R.string.api_login));
              }
            });
  }

  //******************************* FACEBOOK AUTHENTICATION  *************************************

  protected void loginWithFacebook() {
    loginWithFacebook(new HandlerResponseData() {
      @Override
      public void onSuccessResponse(Object data) {
        showProgressDialog(R.string.loading_login_facebook);
        // The token is read from Facebook's current AccessToken rather than from the callback
        // data, so the Facebook login must have set it by now.
        ApiClient.getServiceClient(LoginBaseActivity.this)
            .registerUser(new RequestRegister(AccessToken.getCurrentAccessToken().getToken(), true, Settings.getUserType(LoginBaseActivity.this)),
                new Callback<User>() {
                  @Override
                  public void success(User user, Response response) {
                    UserManager.getInstance(LoginBaseActivity.this).setUser(user);
                    connectToSinch(user);
                  }

                  @Override
                  public void failure(RetrofitError error) {
                    dismissProgressDialog();
                    ErrorManager.handleError(LoginBaseActivity.this, ErrorManager.ErrorType.FACEBOOK);
                  }
                });
      }

      @Override
      public void onErrorResponse(HandlerResponseData.TypeError error) {
        ErrorManager.handleError(LoginBaseActivity.this, ErrorManager.ErrorType.FACEBOOK);
      }
    });
  }

  //******************************* SINCH *******************************************************

  public void connectToSinch(User user) {
    // A client that is not started yet is started with the user's id. Completion then arrives
    // through onStarted or onStartFailed, which onServiceConnected registered.
    if (!getSinchServiceInterface().isStarted()) {
      getSinchServiceInterface().startClient(user.getId());
      // Keeps a progress dialog up while Sinch starts, without showing a second one if a login
      // dialog is already open.
      if (!progressDialog.isShowing()) {
        showProgressDialog(R.string.loading_login);
      }
    } else {
      onLoginSucceed();
    }
  }

  @Override
  protected void onServiceConnected() {
    // If the client is already running when the service binds, login is treated as done right
    // away. Otherwise this activity listens for the start result.
    if (getSinchServiceInterface().isStarted()) {
      onLoginSucceed();
    } else {
      getSinchServiceInterface().setStartListener(this);
    }
  }

  @Override
  public void onStartFailed(SinchError error) {
    // Shows the Sinch error text and closes the progress dialog. The user stays stored in
    // UserManager and onLoginSucceed is not called.
    Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
    dismissProgressDialog();
  }

  @Override
  public void onStarted() {
    onLoginSucceed();
  }

  /**
   * Method called once the login to Sinch was successful.
   */
  public abstract void onLoginSucceed();
}
