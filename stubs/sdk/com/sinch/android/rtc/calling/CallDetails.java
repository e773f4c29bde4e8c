// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.calling;

public interface CallDetails {

    CallEndCause getEndCause();
}
