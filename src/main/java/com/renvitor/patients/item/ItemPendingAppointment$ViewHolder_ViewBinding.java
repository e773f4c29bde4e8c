/*
 * Looks up a name text, a picture and two plain button views by id in a source view and writes
 * them into the holder's fields, then nulls them on unbind. The two buttons are found without a
 * type check, as any View; every lookup throws, naming the field, when its id is missing.
 */
package com.renvitor.patients.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvitor.patients.R;
import com.utilities.component.CircleImageView;

public class ItemPendingAppointment$ViewHolder_ViewBinding implements Unbinder {
  private ItemPendingAppointment.ViewHolder target;

  @UiThread
  public ItemPendingAppointment$ViewHolder_ViewBinding(ItemPendingAppointment.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_patient_name, "field 'tvName'", TextView.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.item_patient_picture, "field 'ivPicture'", CircleImageView.class);
    target.btnAccept = Utils.findRequiredView(source, R.id.item_patient_btn_accept, "field 'btnAccept'");
    target.btnCancel = Utils.findRequiredView(source, R.id.item_patient_btn_cancel, "field 'btnCancel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemPendingAppointment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind throws here.
    this.target = null;

    target.tvName = null;
    target.ivPicture = null;
    target.btnAccept = null;
    target.btnCancel = null;
  }
}
