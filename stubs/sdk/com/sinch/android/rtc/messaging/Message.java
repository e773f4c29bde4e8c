// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.messaging;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A sent message, as both the sender's and the recipient's listeners see it.
 */
public interface Message {

    String getMessageId();

    Map<String, String> getHeaders();

    String getTextBody();

    List<String> getRecipientIds();

    String getSenderId();

    Date getTimestamp();
}
