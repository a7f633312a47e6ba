package com.dravivia.doorbell.api;

import org.json.JSONObject;

/**
 * Gets the command socket's reply to one command.
 */
public interface ResponseCallback {
    void onResponse(JSONObject result);
}
