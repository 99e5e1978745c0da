/*
 * Tests two static helpers in EcpmUtils. One groups eCPM beans by ad type and scene into a map
 * keyed "type_scene" whose values are averages written with two decimals. The other turns a scene
 * number into an ad-type constant.
 */
package com.renriren.king.antifraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renriren.king.AppTestCase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EcpmUtilsTest extends AppTestCase {

    /**
     * Builds a bean from a value, an ad type and a scene. The null and 0 arguments play no part in
     * these checks.
     */
    private static EcpmBean ecpm(double value, int adType, int adScene) {
        return new EcpmBean(null, value, 0, adType, adScene);
    }

    @Test
    public void averagesPerTypeAndSceneLeavingOutNonPositive() {
        // Worked cases. "2_2" averages 1.5 and 2 to 1.75. "5_6" averages -1 and 3 to 1.00, so a
        // negative value still counts inside its group. "1_1" (0) and "3_4" (-2) are missing
        // because their averages are not positive.
        Map<String, String> expected = new HashMap<>();
        expected.put("2_2", "1.75");
        expected.put("2_3", "3.00");
        expected.put("5_6", "1.00");
        assertEquals(expected, EcpmUtils.calculateAverageEcpm(Arrays.asList(ecpm(1.5, 2, 2), ecpm(3, 2, 3),
                ecpm(2, 2, 2), ecpm(0, 1, 1), ecpm(-2, 3, 4), ecpm(-1, 5, 6), ecpm(3, 5, 6))));
        // Both null and an empty list give null, not an empty map.
        assertNull(EcpmUtils.calculateAverageEcpm(null));
        assertNull(EcpmUtils.calculateAverageEcpm(Collections.emptyList()));
    }

    @Test
    public void sceneMapsToAdType() {
        // Indexed by scene. Scenes 0 and 7 give 0, and scenes 4 and 5 both give the interaction
        // type.
        int[] expected = {0, EcpmUtils.ECPM_AD_TYPE_SPLASH, EcpmUtils.ECPM_AD_TYPE_NATIVE,
                EcpmUtils.ECPM_AD_TYPE_BANNER, EcpmUtils.ECPM_AD_TYPE_INTERACTION,
                EcpmUtils.ECPM_AD_TYPE_INTERACTION, EcpmUtils.ECPM_AD_TYPE_REWARD, 0};
        for (int scene = 0; scene < expected.length; scene++) {
            assertEquals("scene " + scene, expected[scene], EcpmUtils.getEcpmAdType(scene));
        }
    }
}
