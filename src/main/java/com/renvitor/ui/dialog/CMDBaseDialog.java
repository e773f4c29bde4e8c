package com.renvitor.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.renvitor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Base class for manage dialogs
 */
public class CMDBaseDialog extends Dialog {


  /**
   * Progress dialog to show while loading
   */
  protected ProgressDialog progressDialog;

  /**
   * Default image display options for Universal Image Loader Library
   */
  public DisplayImageOptions mDisplayImageOptions =
      new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user)
          .showImageForEmptyUri(R.drawable.default_user)
          .showImageOnFail(R.drawable.default_user)

          .cacheInMemory(true)
          .cacheOnDisk(false)

          .bitmapConfig(Bitmap.Config.RGB_565)
          .considerExifParams(true)
          .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)

          .resetViewBeforeLoading(true)
          .build();

  /**
   * Constructor
   *
   * @param context
   */
  public CMDBaseDialog(Context context) {
    super(context);
  }

  /**
   * Constructor
   *
   * @param context
   * @param theme
   */
  public CMDBaseDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * Constructor
   *
   * @param context
   * @param cancelable
   * @param cancelListener
   */
  protected CMDBaseDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  /**
   * Shows a progress dialog with the specified message, and defaults for other options
   *
   * @param messageId String resource containing the message to display in the dialog
   */
  public void showProgressDialog(final int messageId) {
    // Dismissing first keeps at most one progress dialog referenced, so a repeated call never
    // leaves an older one on screen.
    dismissProgressDialog();
    progressDialog =
        ProgressDialog.show(getContext(), getContext().getString(R.string.app_name), getContext().getString(messageId),
            true);
  }

  /** Shows a progress dialog with the specified title and message, and defaults for other options
   *
   * @param titleString String containing the title of the dialog
   * @param messageString String containing the message to display in the dialog
   */
  public void showProgressDialog(final String titleString, final String messageString) {
    dismissProgressDialog();
    // A null title falls back to the application name; a null message is passed through.
    String title = titleString == null ? getContext().getString(R.string.app_name) : titleString;
    progressDialog = ProgressDialog.show(getContext(), title, messageString, true);
  }

  /**
   * Dismisses the current progress dialog shown on the dialog
   */
  public void dismissProgressDialog() {
    // Dismissal errors are swallowed, for example when the window has already gone, so callers can
    // always call this.
    try {
      if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    } catch (Exception ignored) {
    }
  }
}
