// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.messaging;

public interface MessageDeliveryInfo {

    String getMessageId();

    String getRecipientId();
}
