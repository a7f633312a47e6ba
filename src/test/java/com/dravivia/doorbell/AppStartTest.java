/*
 * Checks under Robolectric that the manifest starts DoorbellApplication and that its static
 * identity is set. The app id must be 32 characters long, and a second getAppId call must return
 * the same value.
 */
package com.dravivia.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestStartsDoorbellApplicationWithItsIdentity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DoorbellApplication);
        assertEquals("1.0.0", DoorbellApplication.appVersion);
        String appId = DoorbellApplication.getAppId();
        assertEquals(32, appId.length());
        assertEquals(appId, DoorbellApplication.getAppId());
    }
}
