// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.calling;

/**
 * TRANSFERRING is named by the app but never reached here.
 */
public enum CallState {
    INITIATING, PROGRESSING, ESTABLISHED, ENDED, TRANSFERRING
}
