/*
 * Checks, under Robolectric, that the platform factory builds an MTKLogManager, and that its
 * general log reads as stopped at first, then running after a start and stopped after a stop, with
 * the connectivity log left off.
 */
package com.ralsalia.endusertest.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsalia.endusertest.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTKLogManagerTest {

    @Test
    public void generalLogStartsAndStopsThroughTheDeviceLogger() throws Exception {
        AppHost.startStandIns();
        LogManager manager = PlatformFactory.createLogManager(AppHost.context());
        assertTrue(manager instanceof MTKLogManager);
        assertFalse(manager.isGeneralLogRunning());

        assertTrue(manager.startGeneralLog());
        AppHost.idle();
        assertTrue(manager.isGeneralLogRunning());
        // Starting the general log must not also turn the connectivity log on.
        assertFalse(manager.isConnectivityLogRunning());

        assertTrue(manager.stopGeneralLog());
        AppHost.idle();
        assertFalse(manager.isGeneralLogRunning());
    }
}
