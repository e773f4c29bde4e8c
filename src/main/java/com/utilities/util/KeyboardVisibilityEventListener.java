package com.utilities.util;

/**
 * Callback for soft keyboard show and hide changes.
 */
public interface KeyboardVisibilityEventListener {

	/** Called when the keyboard visibility changes */
	void onVisibilityChanged(boolean isVisible);

}
