package com.dravivia.doorbell;

import com.dravivia.doorbell.api.CommandSocket;

import org.junit.After;
import org.junit.Before;

import standin.cloud.StandInCloud;

/**
 * A test against the stand-in cloud: it runs for each test, the app points at it, and the phone
 * and the connections are closed afterwards.
 */
public abstract class StandInTest {

    protected final StandInCloud cloud = new StandInCloud();
    protected Phone phone;

    @Before
    public void startCloud() throws Exception {
        cloud.start();
        Phone.pointAt(cloud);
    }

    @After
    public void stopCloud() {
        if (phone != null) phone.close();
        CommandSocket.getInstance().close();
        if (app.link.command.SocketManager.Companion.getInstance() != null) {
            app.link.command.SocketManager.Companion.getInstance().disconnect();
        }
        cloud.stop();
    }
}
