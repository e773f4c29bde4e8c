/*
 * Click callback that passes the clicked view along with its data.
 */
package com.utilities.listener;

import android.view.View;

public interface OnItemClickListenerPlus {
    void onClick(View view, Object data);
}
