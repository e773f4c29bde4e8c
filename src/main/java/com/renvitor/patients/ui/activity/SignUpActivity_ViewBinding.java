/*
 * Binds SignUpActivity's form fields, picture and toolbar title under a root view, and routes
 * clicks on the picture, register button and back button to the activity. The text fields are
 * plain lookups. The picture is both a field and a click target, so it is found once as a View,
 * cast for the field, and kept for unbinding. The register and back buttons have no activity
 * fields and are held only here. unbind clears every field and listener and may run only once.
 */
package com.renvitor.patients.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvitor.patients.R;
import com.utilities.component.CircleImageView;

public class SignUpActivity_ViewBinding implements Unbinder {
  private SignUpActivity target;

  private View mProfilePictureView;

  private View mBtnRegisterView;

  private View mBtnBackView;

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws at bind time, with the quoted field name in the
    // message, instead of failing later at first use.
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.signup_input_name, "field 'etFirstName'", EditText.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.signup_input_lastname, "field 'etLastName'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.signup_input_email, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.signup_input_password, "field 'etPassword'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.signup_input_phone, "field 'etPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.signup_picture_image, "field 'ivImage' and method 'onClickOnProfilePicture'");
    // castView checks that the found view is a CircleImageView. The uncast view keeps the listener
    // so unbind can reach it.
    target.ivImage = Utils.castView(view, R.id.signup_picture_image, "field 'ivImage'", CircleImageView.class);
    mProfilePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnProfilePicture();
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.signup_btn_register, "method 'onClickOnRegister'");
    mBtnRegisterView = view;
    // Debounced: a click that arrives before the previous click's re-enable has run is dropped, so
    // rapid taps do not start validation twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_btn_back, "method 'onClickOnBack'");
    mBtnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpActivity target = this.target;
    // Throws on a second call because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFirstName = null;
    target.etLastName = null;
    target.etEmail = null;
    target.etPassword = null;
    target.etPhone = null;
    target.ivImage = null;
    target.mToolbarTitle = null;

    // Clearing the listeners releases the anonymous classes that hold the captured target.
    mProfilePictureView.setOnClickListener(null);
    mProfilePictureView = null;
    mBtnRegisterView.setOnClickListener(null);
    mBtnRegisterView = null;
    mBtnBackView.setOnClickListener(null);
    mBtnBackView = null;
  }
}
