/*
 * Looks up the specialty and subspecialty text views inside a row's view and stores them in the
 * given holder's fields, then clears those fields again on unbind. Each binding serves one holder
 * and can be unbound only once.
 */
package com.renvitor.patients.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvitor.patients.R;

public class ItemSpecialty$ViewHolder_ViewBinding implements Unbinder {
  private ItemSpecialty.ViewHolder target;

  @UiThread
  public ItemSpecialty$ViewHolder_ViewBinding(ItemSpecialty.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the view or the view is not a
    // TextView, and the quoted text names the field in that error.
    target.tvSpecialty = Utils.findRequiredViewAsType(source, R.id.specialty, "field 'tvSpecialty'", TextView.class);
    target.tvSubspecialty = Utils.findRequiredViewAsType(source, R.id.subspecialty, "field 'tvSubspecialty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSpecialty.ViewHolder target = this.target;
    // The target is copied to a local and the field is nulled, so a second unbind reaches this
    // exception instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSpecialty = null;
    target.tvSubspecialty = null;
  }
}
