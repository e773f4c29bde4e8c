/*
 * Shows a transparent dialog with a title, a message and two buttons. Each constructor runs init,
 * which sets the layout, wires the buttons and looks up the two text views, so setData only works
 * after init has run. The close button just dismisses the dialog. The accept button starts
 * MainActivity in a fresh task, asking it to open the directory screen, and then dismisses.
 */
package com.renvitor.patients.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvitor.model.ScreenName;
import com.renvitor.patients.R;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.ui.dialog.CMDBaseDialog;
import com.renvitor.utils.Constant;

public class DoctorIsBusyDialog extends CMDBaseDialog {

    private TextView mTitle;
    private TextView mMessage;



    public DoctorIsBusyDialog(Context context) {
        super(context, R.style.Theme_Transparent);
        init();
    }

    public DoctorIsBusyDialog(Context context, int themeResId) {
        super(context, R.style.Theme_Transparent);
        init();
    }

    /**
     * Passes the cancel flag and listener to the base dialog and sets no theme here, unlike the
     * other constructors, which always use the transparent theme.
     */
    protected DoctorIsBusyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public DoctorIsBusyDialog(Context context, String title, String message) {
        super(context, R.style.Theme_Transparent);
        init();
        setData(title,message);
    }

    /**
     * Must run before setData: findViewById finds views only after setContentView, so mTitle and
     * mMessage stay null until this runs.
     */
    private void init() {
        setContentView(R.layout.dialog_doctor_is_busy);

        findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                // CLEAR_TASK only works together with NEW_TASK and removes every activity in the
                // task first, so Back from MainActivity does not return to the screen that showed
                // this dialog.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // MainActivity gets the directory screen's name as a string under
                // ARG_SCREEN_TO_OPEN.
                intent.putExtra(Constant.ARG_SCREEN_TO_OPEN, ScreenName.DIRECTORY.getName());
                getContext().startActivity(intent);
                dismiss();
            }
        });

        mTitle = (TextView) findViewById(R.id.dialog_title);
        mMessage = (TextView) findViewById(R.id.dialog_message);
    }

    public void setData(String title, String message){
        mTitle.setText(title);
        mMessage.setText(message);
    }
}
