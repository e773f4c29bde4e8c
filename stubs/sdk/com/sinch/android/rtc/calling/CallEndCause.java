// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.calling;

/**
 * NONE until the call ends; HUNG_UP after an answer, DENIED when the callee declines, CANCELED
 * when the caller hangs up first.
 */
public enum CallEndCause {
    NONE, HUNG_UP, DENIED, CANCELED
}
