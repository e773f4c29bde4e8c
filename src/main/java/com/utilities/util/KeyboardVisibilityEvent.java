package com.utilities.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityEvent {

    /**
     * Watches the activity's content root: the keyboard counts as visible when the visible frame
     * is short of the root view's height by more than a quarter. Only changes are reported.
     */
    public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View activityRoot = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect frame = new Rect();
            private boolean wasVisible = false;

            @Override
            public void onGlobalLayout() {
                activityRoot.getWindowVisibleDisplayFrame(frame);
                int height = activityRoot.getRootView().getHeight();
                boolean isVisible = height - frame.height() > height / 4;

                if (isVisible != wasVisible) {
                    wasVisible = isVisible;
                    listener.onVisibilityChanged(isVisible);
                }
            }
        });
    }
}
