/*
 * Binds AppointmentsFragment's empty view, refresh layout and list view by ID from the inflated
 * layout and clears them on unbind. ButterKnife's findRequired calls throw when an ID is missing
 * or, for the typed ones, when the view has the wrong type. After unbind the fragment's view
 * fields are null.
 */
package com.renvitor.patients.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvitor.patients.R;

public class AppointmentsFragment_ViewBinding implements Unbinder {
  private AppointmentsFragment target;

  @UiThread
  public AppointmentsFragment_ViewBinding(AppointmentsFragment target, View source) {
    this.target = target;

    target.mListEmptyView = Utils.findRequiredView(source, R.id.main_empty_message, "field 'mListEmptyView'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.main_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.main_list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppointmentsFragment target = this.target;
    // Unbind can run once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListEmptyView = null;
    target.mRefreshLayout = null;
    target.mListView = null;
  }
}
