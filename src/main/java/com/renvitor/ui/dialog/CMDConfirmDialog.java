/*
 * Generic dialog that shows a title and a message, with a close button and an accept button that
 * both just dismiss it. The three-argument constructor inflates the layout and fills the text in
 * one step, while the other constructors need a setData call afterwards.
 */
package com.renvitor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.renvitor.R;

public class CMDConfirmDialog extends CMDBaseDialog {


  private TextView mTitle;
  private TextView mMessage;

  public CMDConfirmDialog(Context context) {
    super(context, R.style.Theme_Transparent);
    init();
  }

  public CMDConfirmDialog(Context context, int theme) {
    super(context, R.style.Theme_Transparent);
    init();
  }

  protected CMDConfirmDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init();
  }

  /**
   * init must run before setData, since setData writes to the TextViews that init looks up.
   */
  public CMDConfirmDialog(Context context, String title, String message) {
    super(context, R.style.Theme_Transparent);
    init();
    setData(title,message);
  }

  private void init() {

    setContentView(
        R.layout.dialog_generic);

    /**
     * Close button actions
     */
    findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
    findViewById(R.id.dialog_accept).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });

    mTitle = (TextView) findViewById(R.id.dialog_title);
    mMessage = (TextView) findViewById(R.id.dialog_message);
  }

  /**
   * Replaces the shown texts; it can be called again while the dialog is open.
   */
  public void setData(String title, String message) {
    mTitle.setText(title);
    mMessage.setText(message);
  }

}
