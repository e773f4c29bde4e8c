/*
 * Fills HistoryFragment's refresh layout, empty message and list fields from a root view, and
 * unbind later nulls those same fields so the fragment no longer holds its views.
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

/**
 * Binds the three views of HistoryFragment. Each lookup throws if its view id is missing from the
 * layout.
 */
public class HistoryFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; this is how a second unbind is detected.
   */
  private HistoryFragment target;

  @UiThread
  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.main_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // Unlike the other two fields, this one is a plain View, so any view with that id fits.
    target.mListEmptyView = Utils.findRequiredView(source, R.id.main_empty_message, "field 'mListEmptyView'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.main_list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mListEmptyView = null;
    target.mListView = null;
  }
}
