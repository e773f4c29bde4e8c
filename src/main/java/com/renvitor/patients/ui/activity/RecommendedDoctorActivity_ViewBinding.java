/*
 * Binds RecommendedDoctorActivity's name, picture and specialty fields to views under a root view.
 * It routes clicks on the close button, accept button and doctor container to onClickOnBack,
 * onSearchInDirectory and onClickOnDoctor. None of the three clickable views is stored on the
 * activity, so this class keeps them in order to remove their listeners in unbind. The fields must
 * be bound before the activity's loadData writes to them, and unbind may run only once.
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

public class RecommendedDoctorActivity_ViewBinding implements Unbinder {
  private RecommendedDoctorActivity target;

  private View mBtnCloseView;

  private View mBtnAcceptView;

  private View mDoctorContainerView;

  @UiThread
  public RecommendedDoctorActivity_ViewBinding(RecommendedDoctorActivity target) {
    // The decor view is the root, so ids anywhere in the window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecommendedDoctorActivity_ViewBinding(final RecommendedDoctorActivity target, View source) {
    this.target = target;

    View view;
    target.mDoctorName = Utils.findRequiredViewAsType(source, R.id.dialog_doctor_name, "field 'mDoctorName'", TextView.class);
    // The id dialog_doctor_pictre must match the layout exactly as written; a missing or wrongly
    // typed view throws here with the quoted field name.
    target.mDoctorImage = Utils.findRequiredViewAsType(source, R.id.dialog_doctor_pictre, "field 'mDoctorImage'", ImageView.class);
    target.mDoctorSpeciality = Utils.findRequiredViewAsType(source, R.id.dialog_doctor_specialty, "field 'mDoctorSpeciality'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialog_btn_close, "method 'onClickOnBack'");
    mBtnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_accept, "method 'onSearchInDirectory'");
    mBtnAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchInDirectory();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_doctor_container, "method 'onClickOnDoctor'");
    mDoctorContainerView = view;
    // The debouncing listener drops a click that arrives before its posted re-enable has run, so a
    // very fast repeat tap does not start a second contact request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnDoctor();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendedDoctorActivity target = this.target;
    // Throws on a second call because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDoctorName = null;
    target.mDoctorImage = null;
    target.mDoctorSpeciality = null;

    // Clearing the listeners releases the anonymous classes that captured the activity.
    mBtnCloseView.setOnClickListener(null);
    mBtnCloseView = null;
    mBtnAcceptView.setOnClickListener(null);
    mBtnAcceptView = null;
    mDoctorContainerView.setOnClickListener(null);
    mDoctorContainerView = null;
  }
}
