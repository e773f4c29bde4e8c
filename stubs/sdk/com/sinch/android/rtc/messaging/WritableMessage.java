// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message being written, for {@link MessageClient#send(WritableMessage)}.
 */
public class WritableMessage {

    private final String mRecipientId;
    private final String mTextBody;
    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public WritableMessage(String recipientUserId, String textBody) {
        mRecipientId = recipientUserId;
        mTextBody = textBody;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public List<String> getRecipientIds() {
        return Collections.singletonList(mRecipientId);
    }

    public String getTextBody() {
        return mTextBody;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
