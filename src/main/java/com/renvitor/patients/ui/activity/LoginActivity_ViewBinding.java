/*
 * Connects a LoginActivity's views to its fields and click handlers, and undoes that connection.
 * The constructor looks up each required view by id in the source view, throws if one is missing
 * or has the wrong type, fills the activity's fields, and attaches debounced listeners. Each
 * listener calls the matching onClickOn… method, and its view is kept in a field of this binding.
 * unbind() clears the fields and listeners and throws if it is called a second time.
 */
package com.renvitor.patients.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvitor.patients.R;
import com.google.android.gms.common.SignInButton;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view2131296493;

  private View view2131296492;

  private View view2131296495;

  private View view2131296494;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view covers the whole window, so the activity's layout must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The Google button is both a field and a click target, so the same lookup serves both the
    // castView and the listener.
    view = Utils.findRequiredView(source, R.id.login_btn_login_with_google, "field 'mGoogleSignInButton' and method 'onClickOnLoginWithGoogle'");
    target.mGoogleSignInButton = Utils.castView(view, R.id.login_btn_login_with_google, "field 'mGoogleSignInButton'", SignInButton.class);
    view2131296494 = view;
    // Debouncing drops a repeated tap that arrives before the previous click is reset, so one
    // quick double tap starts one Google login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnLoginWithGoogle();
      }
    });
    // The email and password inputs get no listener, so unbind() only nulls them.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.login_input_email, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.login_input_password, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_btn_login, "method 'onClickOnLogin'");
    view2131296492 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn_register, "method 'onClickOnRegister'");
    view2131296495 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn_login_with_facebook, "method 'onClickOnLoginWithFacebook'");
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnLoginWithFacebook();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target doubles as the "already unbound" flag: it is nulled right after this check, so a
    // repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGoogleSignInButton = null;
    target.etEmail = null;
    target.etPassword = null;

    // Detaching the listeners releases their captured reference to the activity.
    view2131296494.setOnClickListener(null);
    view2131296494 = null;
    view2131296492.setOnClickListener(null);
    view2131296492 = null;
    view2131296495.setOnClickListener(null);
    view2131296495 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;
  }
}
