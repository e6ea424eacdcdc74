package com.fenvetra.ee.controller.api.dto;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import org.testng.annotations.Test;

/**
 * The thresholds of a tier's default health metrics and of the business transaction SLAs: both
 * levels given are enabled and valid, a critical level below the warning one is not, and a level
 * stored as null is disabled.
 */
public class ThresholdTest {

    @Test
    public void aTiersDefaultThresholdIsValidWithBothLevelsEnabled() {
        Threshold threshold = new Threshold(75, 90);

        assertEquals(new boolean[] {threshold.isValid(), threshold.isWarningThresholdEnabled(), threshold.isCriticalThresholdEnabled()},
                new boolean[] {true, true, true});
    }

    @Test
    public void aCriticalLevelBelowTheWarningOneOrAnEnabledLevelWithoutValueIsInvalid() {
        assertFalse(new Threshold(90, 75).isValid());
        Threshold noValue = new Threshold();
        noValue.setCriticalThresholdEnabled(true);
        assertFalse(noValue.isValid());
    }

    @Test
    public void aNullLevelIsDisabledAndTheOtherOneAlone() {
        Threshold warningOnly = new Threshold(90, null);

        assertEquals(new boolean[] {warningOnly.isValid(), warningOnly.isWarningThresholdEnabled(), warningOnly.isCriticalThresholdEnabled()},
                new boolean[] {true, true, false});
        assertTrue(new Threshold(null, null).isValid());
    }
}
