/*
 * Looks up four views by id in a source view and writes them into a doctor row holder's fields,
 * then nulls them on unbind so the holder no longer references the view tree. Any lookup throws,
 * naming the field, if its id is missing or the view has another type.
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

public class ItemDoctor$ViewHolder_ViewBinding implements Unbinder {
  private ItemDoctor.ViewHolder target;

  @UiThread
  public ItemDoctor$ViewHolder_ViewBinding(ItemDoctor.ViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_doctor_name, "field 'tvName'", TextView.class);
    target.tvSpecialty = Utils.findRequiredViewAsType(source, R.id.item_doctor_specialty, "field 'tvSpecialty'", TextView.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.item_doctor_picture, "field 'ivPicture'", CircleImageView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.item_doctor_status, "field 'ivStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemDoctor.ViewHolder target = this.target;
    // Nulling the target first makes any later unbind throw here rather than clear the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvSpecialty = null;
    target.ivPicture = null;
    target.ivStatus = null;
  }
}
