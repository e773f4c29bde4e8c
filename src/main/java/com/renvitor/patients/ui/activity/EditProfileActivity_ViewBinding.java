/*
 * Connects an EditProfileActivity to its layout. The constructor resolves the five EditTexts, the
 * toolbar title and the picture view by id and assigns them to the activity. It then attaches
 * debouncing click listeners that forward to takePicture, onClickOnBack and onClickOnSave. The
 * three clicked views are held in fields so unbind can remove their listeners, and unbind nulls
 * every bound field and may run only once.
 */
package com.renvitor.patients.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvitor.patients.R;
import com.utilities.component.CircleImageView;

public class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  private View view2131296418;

  private View view2131296621;

  private View view2131296412;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // The decor view is the lookup root, so the activity's content view must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.edit_profile_name, "field 'mFirstName'", EditText.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.edit_profile_lastname, "field 'mLastName'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.edit_profile_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.edit_profile_password, "field 'mPassword'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.edit_profile_phone, "field 'mPhone'", EditText.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    // The picture view is both a bound field and a click target, so it is found once and then
    // cast. A view with this id that is not a CircleImageView makes the cast fail.
    view = Utils.findRequiredView(source, R.id.edit_profile_picture_image, "field 'mPicture' and method 'takePicture'");
    target.mPicture = Utils.castView(view, R.id.edit_profile_picture_image, "field 'mPicture'", CircleImageView.class);
    view2131296418 = view;
    // DebouncingOnClickListener ignores repeat clicks arriving in the same burst, so a fast double
    // tap does not open two picture screens or start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_btn_back, "method 'onClickOnBack'");
    // Only the click handler needs this view, so it is stored here and not on the activity.
    view2131296621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_btn_register, "method 'onClickOnSave'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstName = null;
    target.mLastName = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mPhone = null;
    target.mToolbarTitle = null;
    target.mPicture = null;

    // Each stored view loses its listener so the anonymous classes no longer hold the activity.
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131296621.setOnClickListener(null);
    view2131296621 = null;
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
  }
}
