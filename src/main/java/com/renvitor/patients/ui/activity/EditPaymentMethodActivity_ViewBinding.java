/*
 * Wires an EditPaymentMethodActivity to its layout. The constructor looks up the four card
 * EditTexts and the toolbar title by id and assigns them to the activity's fields. It then
 * attaches debouncing click listeners that forward the back button to onClickOnBack and the save
 * button to onClickOnSavePaymentMethod. The two clickable views are kept in fields so that unbind
 * can detach their listeners later, and unbind can run only once.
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

public class EditPaymentMethodActivity_ViewBinding implements Unbinder {
  private EditPaymentMethodActivity target;

  private View view2131296621;

  private View view2131296411;

  @UiThread
  public EditPaymentMethodActivity_ViewBinding(EditPaymentMethodActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set; otherwise the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditPaymentMethodActivity_ViewBinding(final EditPaymentMethodActivity target, View source) {
    this.target = target;

    View view;
    target.mCardNumber = Utils.findRequiredViewAsType(source, R.id.edit_payment_card_number, "field 'mCardNumber'", EditText.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.edit_payment_card_name, "field 'mName'", EditText.class);
    target.mExpirationDate = Utils.findRequiredViewAsType(source, R.id.edit_payment_card_until, "field 'mExpirationDate'", EditText.class);
    target.mCCV = Utils.findRequiredViewAsType(source, R.id.edit_payment_ccv, "field 'mCCV'", EditText.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_btn_back, "method 'onClickOnBack'");
    // Kept so unbind can remove this button's listener later.
    view2131296621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_payment_save, "method 'onClickOnSavePaymentMethod'");
    view2131296411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnSavePaymentMethod();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPaymentMethodActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardNumber = null;
    target.mName = null;
    target.mExpirationDate = null;
    target.mCCV = null;
    target.mToolbarTitle = null;

    // The activity's fields are cleared first and the listeners second, so neither the activity
    // nor its click callbacks stay reachable from these views.
    view2131296621.setOnClickListener(null);
    view2131296621 = null;
    view2131296411.setOnClickListener(null);
    view2131296411 = null;
  }
}
