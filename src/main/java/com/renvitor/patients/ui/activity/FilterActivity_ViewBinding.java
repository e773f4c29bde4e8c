/*
 * Connects a FilterActivity's views to its fields and click handlers, and later undoes that
 * connection. The constructor looks up each required view by id in a source view, stores the typed
 * ones into the activity's fields, and gives the clickable ones debounced listeners that call the
 * activity's handler methods. Every view that gets a listener is also kept in a field of this
 * binding so unbind() can find it again. City, speciality and subspeciality each have a value view
 * and a title view, and both call the same handler. unbind() may run only once, after
 * construction, and it releases everything the constructor set.
 */
package com.renvitor.patients.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvitor.patients.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FilterActivity_ViewBinding implements Unbinder {
  private FilterActivity target;

  private View view2131296434;

  private View view2131296436;

  private View view2131296442;

  private View view2131296433;

  private View view2131296437;

  private View view2131296443;

  private View view2131296435;

  private View view2131296432;

  private View view2131296431;

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target) {
    // Searches the whole window by using its decor view, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterActivity_ViewBinding(final FilterActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredView throws if no view with this id exists under source, and the
    // description string is used in that error message.
    view = Utils.findRequiredView(source, R.id.filter_city, "field 'mCity' and method 'showSelectCity'");
    // castView throws if the view found is not a TextView, so the layout and the field type must
    // agree.
    target.mCity = Utils.castView(view, R.id.filter_city, "field 'mCity'", TextView.class);
    // Kept only so unbind() can remove the listener from this same view.
    view2131296434 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been reset,
    // so a fast double tap calls showSelectCity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectCity();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_speciality, "field 'mSpeciality' and method 'showSelectSpecialty'");
    target.mSpeciality = Utils.castView(view, R.id.filter_speciality, "field 'mSpeciality'", TextView.class);
    view2131296436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectSpecialty();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_subspeciality, "field 'mSubspeciality' and method 'showSelectSubspecialty'");
    target.mSubspeciality = Utils.castView(view, R.id.filter_subspeciality, "field 'mSubspeciality'", TextView.class);
    view2131296442 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectSubspecialty();
      }
    });
    // The status group and its radio buttons are field-only bindings with no listener, so they get
    // no kept-view field and unbind() only nulls them.
    target.mStatusControl = Utils.findRequiredViewAsType(source, R.id.filter_status_control, "field 'mStatusControl'", SegmentedGroup.class);
    target.mStatusAll = Utils.findRequiredViewAsType(source, R.id.filter_status_all, "field 'mStatusAll'", RadioButton.class);
    target.mStatusAvailable = Utils.findRequiredViewAsType(source, R.id.filter_status_available, "field 'mStatusAvailable'", RadioButton.class);
    target.mStatusNotAvailable = Utils.findRequiredViewAsType(source, R.id.filter_status_not_available, "field 'mStatusNotAvailable'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.filter_btn_close, "method 'onClickOnBack'");
    view2131296433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnBack();
      }
    });
    // The title views have no activity field and only a listener, so tapping the label or the
    // value opens the same selector.
    view = Utils.findRequiredView(source, R.id.filter_speciality_title, "method 'showSelectSpecialty'");
    view2131296437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectSpecialty();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_subspeciality_title, "method 'showSelectSubspecialty'");
    view2131296443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectSubspecialty();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_city_title, "method 'showSelectCity'");
    view2131296435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSelectCity();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn_clear, "method 'onClickOnClearFilters'");
    view2131296432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnClearFilters();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn_apply, "method 'onClickOnApplyFilters'");
    view2131296431 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnApplyFilters();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterActivity target = this.target;
    // A second unbind() finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the clearing below, so any later call is detected as a repeat.
    this.target = null;

    target.mCity = null;
    target.mSpeciality = null;
    target.mSubspeciality = null;
    target.mStatusControl = null;
    target.mStatusAll = null;
    target.mStatusAvailable = null;
    target.mStatusNotAvailable = null;

    // Removing each listener drops the anonymous listener's captured reference to the activity.
    view2131296434.setOnClickListener(null);
    view2131296434 = null;
    view2131296436.setOnClickListener(null);
    view2131296436 = null;
    view2131296442.setOnClickListener(null);
    view2131296442 = null;
    view2131296433.setOnClickListener(null);
    view2131296433 = null;
    view2131296437.setOnClickListener(null);
    view2131296437 = null;
    view2131296443.setOnClickListener(null);
    view2131296443 = null;
    view2131296435.setOnClickListener(null);
    view2131296435 = null;
    view2131296432.setOnClickListener(null);
    view2131296432 = null;
    view2131296431.setOnClickListener(null);
    view2131296431 = null;
  }
}
