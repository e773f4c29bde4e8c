/*
 * Binds DoctorsDirectoryFragment's empty view, refresh layout, list view and search view by ID
 * from the inflated layout, and sets all four back to null on unbind. ButterKnife's findRequired
 * calls throw when an ID is missing or, for the typed ones, when the view has the wrong type. The
 * fragment's updateData checks for a null refresh layout and skips the whole request once unbind
 * has run.
 */
package com.renvitor.patients.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvitor.patients.R;

public class DoctorsDirectoryFragment_ViewBinding implements Unbinder {
  private DoctorsDirectoryFragment target;

  @UiThread
  public DoctorsDirectoryFragment_ViewBinding(DoctorsDirectoryFragment target, View source) {
    this.target = target;

    target.mListEmptyView = Utils.findRequiredView(source, R.id.main_empty_message, "field 'mListEmptyView'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.main_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.main_list, "field 'mListView'", ListView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.main_search_input, "field 'mSearchView'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoctorsDirectoryFragment target = this.target;
    // Unbind can run once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListEmptyView = null;
    target.mRefreshLayout = null;
    target.mListView = null;
    target.mSearchView = null;
  }
}
