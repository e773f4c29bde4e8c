/*
 * Wires ProfileActivity's ButterKnife fields and click handlers to views found under a root view,
 * and undoes that wiring in unbind. The constructor looks up each required view by id and stores
 * it in the activity's field. For the edit, edit-payment and back buttons it also keeps its own
 * reference, so the listener can be removed later. Each listener is a DebouncingOnClickListener
 * that forwards to one activity method. unbind may run only once, after which the activity's bound
 * fields are null.
 */
package com.renvitor.patients.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvitor.patients.R;
import com.utilities.component.CircleImageView;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  private View mBtnEditView;

  private View mBtnEditPaymentView;

  private View mBtnBackView;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'mName'", TextView.class);
    target.mPicture = Utils.findRequiredViewAsType(source, R.id.profile_picture, "field 'mPicture'", CircleImageView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.profile_email, "field 'mEmail'", TextView.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.profile_phone, "field 'mPhone'", TextView.class);
    target.mPaymentStatus = Utils.findRequiredViewAsType(source, R.id.profile_payment_status, "field 'mPaymentStatus'", ImageView.class);
    // One lookup serves both the field and the click binding, so the same View object is stored
    // three times.
    view = Utils.findRequiredView(source, R.id.profile_btn_edit, "field 'mBtnEdit' and method 'onClickOnEditProfile'");
    target.mBtnEdit = view;
    mBtnEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnEditProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_btn_edit_payment_method, "field 'mBtnEditPayment' and method 'onClickOnEditPaymentMethod'");
    target.mBtnEditPayment = view;
    mBtnEditPaymentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnEditPaymentMethod();
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    // Back has only a click binding and no activity field, so mBtnBackView is its only stored
    // reference.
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
    ProfileActivity target = this.target;
    // A second unbind call fails here instead of clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mPicture = null;
    target.mEmail = null;
    target.mPhone = null;
    target.mPaymentStatus = null;
    target.mBtnEdit = null;
    target.mBtnEditPayment = null;
    target.mToolbarTitle = null;

    // Removing the listeners drops the anonymous classes' hold on the captured target.
    mBtnEditView.setOnClickListener(null);
    mBtnEditView = null;
    mBtnEditPaymentView.setOnClickListener(null);
    mBtnEditPaymentView = null;
    mBtnBackView.setOnClickListener(null);
    mBtnBackView = null;
  }
}
