/*
 * Binds MyDoctorsFragment's views and its add-doctor button when ButterKnife binds the fragment,
 * and clears them again on unbind. The constructor fills the four view fields from the inflated
 * layout and sets a debounced click listener that calls onClickOnAddDoctor. unbind reverses this
 * and may run only once.
 */
package com.renvitor.patients.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvitor.patients.R;

public class MyDoctorsFragment_ViewBinding implements Unbinder {
  private MyDoctorsFragment target;

  private View viewAddDoctor;

  @UiThread
  public MyDoctorsFragment_ViewBinding(final MyDoctorsFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view is missing or, for the typed calls, is of
    // another class.
    target.mListEmptyView = Utils.findRequiredView(source, R.id.main_empty_message, "field 'mListEmptyView'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.main_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.main_list, "field 'mListView'", ListView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.main_search_input, "field 'mSearchView'", SearchView.class);
    View view = Utils.findRequiredView(source, R.id.main_btn_add_doctor, "method 'onClickOnAddDoctor'");
    // Kept so unbind can remove the click listener.
    viewAddDoctor = view;
    // The debouncing listener drops rapid repeated taps, so one burst opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnAddDoctor();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDoctorsFragment target = this.target;
    // A second unbind throws, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListEmptyView = null;
    target.mRefreshLayout = null;
    target.mListView = null;
    target.mSearchView = null;

    viewAddDoctor.setOnClickListener(null);
    viewAddDoctor = null;
  }
}
