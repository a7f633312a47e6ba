// Stand-in for the vivo push SDK's notification message (not served): its id, the content the
// click opens and its custom parameters.
package com.vivo.push.model;

import java.util.Map;

public class UPSNotificationMessage {
    private final long msgId;
    private final String skipContent;
    private final Map<String, String> params;

    public UPSNotificationMessage(long msgId, String skipContent, Map<String, String> params) {
        this.msgId = msgId;
        this.skipContent = skipContent;
        this.params = params;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
