/*
 * Looks up three views by id in a source view and writes them into an appointment row holder's
 * fields, then clears them again on unbind, so the holder stops referencing the view tree. Each
 * lookup throws an exception naming the field if the id is missing or the view has another type.
 */
package com.renvitor.patients.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvitor.patients.R;
import com.utilities.component.CircleImageView;

public class ItemAppointment$AppointmentViewHolder_ViewBinding implements Unbinder {
  private ItemAppointment.AppointmentViewHolder target;

  @UiThread
  public ItemAppointment$AppointmentViewHolder_ViewBinding(
      ItemAppointment.AppointmentViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_appointment_name, "field 'tvName'", TextView.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.item_appointment_picture, "field 'ivPicture'", CircleImageView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.item_appointment_status, "field 'ivStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemAppointment.AppointmentViewHolder target = this.target;
    // Clearing the target first makes a second unbind throw here instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivPicture = null;
    target.ivStatus = null;
  }
}
