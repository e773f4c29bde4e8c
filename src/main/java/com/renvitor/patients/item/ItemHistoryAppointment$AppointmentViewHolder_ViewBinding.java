/*
 * Looks up three views by id in a source view (the name, picture and date) and writes them into a
 * history row holder's fields, then nulls them on unbind. A missing id or a view of another type
 * makes the lookup throw with the field named.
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

public class ItemHistoryAppointment$AppointmentViewHolder_ViewBinding implements Unbinder {
  private ItemHistoryAppointment.AppointmentViewHolder target;

  @UiThread
  public ItemHistoryAppointment$AppointmentViewHolder_ViewBinding(
      ItemHistoryAppointment.AppointmentViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_appointment_name, "field 'tvName'", TextView.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.item_appointment_picture, "field 'ivPicture'", CircleImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.item_appointment_date, "field 'tvDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemHistoryAppointment.AppointmentViewHolder target = this.target;
    // Because the target is nulled first, a second unbind throws here and never clears the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivPicture = null;
    target.tvDate = null;
  }
}
