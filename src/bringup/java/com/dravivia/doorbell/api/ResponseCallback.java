// Bring-up placeholder: ResponseCallback comes into the build with its own issue.
package com.dravivia.doorbell.api;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(JSONObject result);
}
