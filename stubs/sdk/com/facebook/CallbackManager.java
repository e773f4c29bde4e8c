/*
 * Stand-in for the Facebook SDK's CallbackManager: the host activity hands it its activity
 * results, and it passes those of a Facebook request to the callback registered for it.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * @return true when the request code belongs to a registered Facebook request
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
