// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.messaging;

import com.sinch.android.rtc.SinchError;

public interface MessageFailureInfo {

    String getMessageId();

    String getRecipientId();

    SinchError getSinchError();
}
