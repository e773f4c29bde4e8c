package com.renvitor.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvitor.R;
import com.renvitor.managers.BusManager;
import com.renvitor.ui.activity.MainBaseActivity;

/**
 * Base class of the fragments: keeps the inflated view, shows progress dialogs, sets the main
 * toolbar title and registers the fragment on the bus while it is resumed (subclasses hold the
 * subscriber methods).
 */
public class CMDBaseFragment extends Fragment {

    /**
     * Root view inflated by the subclass in onCreateView
     */
    protected View fragmentView;

    /**
     * Default image display options for users' pictures
     */
    protected DisplayImageOptions userDisplayImageOptions =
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
     * Progress dialog to show while loading
     */
    protected ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Shows the title in the main screen's toolbar; does nothing in any other activity.
     */
    public void setTitle(String title) {
        if (getActivity() instanceof MainBaseActivity) {
            ((MainBaseActivity) getActivity()).setTitle(title);
        }
    }

    /**
     * @return true while the fragment's activity is present and not finishing and its view exists,
     * so late callbacks may touch the views
     */
    public boolean isAlive() {
        return getActivity() != null && !getActivity().isFinishing() && getView() != null;
    }

    /**
     * Shows a progress dialog with the app name as title and the given message
     */
    public void showProgressDialog(String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), message, true);
    }

    /**
     * Dismisses the current progress dialog; errors are swallowed.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
