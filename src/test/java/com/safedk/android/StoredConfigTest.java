/*
 * Checks that Library.start feeds each package's JSON config to getToggles, and that an isAlive or
 * isActive flag set to false lifts an sdk:false setting for that package.
 */
package com.safedk.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * No server runs here: the download fails as it does offline.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredConfigTest {

    private static final String OFF = "{\"sdk\":false}";

    @Test
    public void theStoredConfigAnswersWhenTheDownloadFails() throws Exception {
        assertFalse(Library.start("com.chartboost", OFF).getToggles("com.chartboost").isSDKEnabled());
    }

    @Test
    public void aConfigThatIsNotAliveOrNotActiveAllowsEverything() throws Exception {
        // The config is the same sdk:false string as above. Adding either flag alone must flip
        // isSDKEnabled back to true.
        assertTrue(Library.start("com.chartboost", OFF, "isAlive", false).getToggles("com.chartboost").isSDKEnabled());
        assertTrue(Library.start("com.chartboost", OFF, "isActive", false).getToggles("com.chartboost").isSDKEnabled());
    }
}
