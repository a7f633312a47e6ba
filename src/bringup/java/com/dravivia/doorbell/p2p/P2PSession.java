// Bring-up placeholder: P2PSession comes into the build with its own issue.
package com.dravivia.doorbell.p2p;

import android.content.Context;

public class P2PSession {

    public static P2PSession getInstance(Context context) {
        return new P2PSession();
    }

    public void loginP2P(String account, String host, int port, String stunHost, int stunPort) {
    }

    public void logoutP2P() {
    }
}
