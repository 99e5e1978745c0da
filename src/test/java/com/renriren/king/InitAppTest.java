/*
 * Checks that Robolectric creates InitApp as the application and exposes it through getAppContext.
 * It then checks that the start fetches both the app config and the risk config from the local
 * server.
 */
package com.renriren.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renriren.king.antifraud.RiskConfigUtils;
import com.renriren.king.utils.ConfigUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InitAppTest extends AppTestCase {

    @Test
    public void startFetchesConfigsFromTheServer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof InitApp);
        assertEquals(RuntimeEnvironment.getApplication(), InitApp.getAppContext());
        idleUntil(() -> ConfigUtils.getInstance().getConfigBean() != null
                && RiskConfigUtils.getInstance().getRiskLevels() != null);
        assertNotNull(ConfigUtils.getInstance().getCommonConfig());
        // Only the application exists here, with no activity built, and resetServerData has set
        // the started count to 0, so the app counts as in background.
        assertTrue(InitApp.isBackground());
    }
}
