/*
 * Wires DoctorProfileActivity's ButterKnife fields and click handlers to views found under a root
 * view, and undoes that wiring in unbind. The add and appointment buttons are both fields and
 * click targets; the back and offices buttons are click targets only. Each listener is a
 * DebouncingOnClickListener that forwards to one activity method. unbind may run only once.
 */
package com.renvitor.patients.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvitor.patients.R;
import com.utilities.component.CircleImageView;

/**
 * Besides the activity, it keeps each clickable view in a private field so unbind can remove the
 * listeners, including those of the offices and back buttons, which have no field in the activity.
 */
public class DoctorProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is what marks this binding as cleared.
   */
  private DoctorProfileActivity target;

  private View mBtnAddView;

  private View mBtnAppointmentView;

  private View mBtnOfficesView;

  private View mBtnBackView;

  @UiThread
  public DoctorProfileActivity_ViewBinding(DoctorProfileActivity target) {
    // Searches the whole window from its decor view, so it must run after setContentView; before
    // that every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DoctorProfileActivity_ViewBinding(final DoctorProfileActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException whose message includes the quoted description when the id is
    // absent, and also fails when the view has another type.
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mPicture = Utils.findRequiredViewAsType(source, R.id.doctor_profile_picture, "field 'mPicture'", CircleImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.doctor_profile_name, "field 'mName'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.doctor_profile_status, "field 'mStatus'", ImageView.class);
    target.mSpecialities = Utils.findRequiredViewAsType(source, R.id.doctor_profile_specialities, "field 'mSpecialities'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.doctor_profile_btn_add, "field 'mBtnAdd' and method 'onClickOnAddDoctor'");
    target.mBtnAdd = view;
    mBtnAddView = view;
    // ButterKnife's debouncing listeners share one flag: after a click, clicks on any of these
    // buttons are ignored until a message posted to the main thread re-enables them, so a quick
    // double tap runs onClickOnAddDoctor once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnAddDoctor();
      }
    });
    view = Utils.findRequiredView(source, R.id.doctor_profile_btn_appointment, "field 'mBtnAppointment' and method 'onClickOnNewAppointment'");
    target.mBtnAppointment = view;
    mBtnAppointmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnNewAppointment();
      }
    });
    // The description names only the method because this view is bound to no activity field.
    view = Utils.findRequiredView(source, R.id.doctor_profile_btn_offices, "method 'onClickOnOffices'");
    mBtnOfficesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnOffices();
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
    DoctorProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before anything else makes any later unbind call fail at the check
    // above.
    this.target = null;

    target.mToolbarTitle = null;
    target.mPicture = null;
    target.mName = null;
    target.mStatus = null;
    target.mSpecialities = null;
    target.mBtnAdd = null;
    target.mBtnAppointment = null;

    // Each anonymous listener captures the activity, so removing it keeps the still-referenced
    // view from holding the activity alive.
    mBtnAddView.setOnClickListener(null);
    mBtnAddView = null;
    mBtnAppointmentView.setOnClickListener(null);
    mBtnAppointmentView = null;
    mBtnOfficesView.setOnClickListener(null);
    mBtnOfficesView = null;
    mBtnBackView.setOnClickListener(null);
    mBtnBackView = null;
  }
}
