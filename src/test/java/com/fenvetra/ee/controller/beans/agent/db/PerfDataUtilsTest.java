package com.fenvetra.ee.controller.beans.agent.db;

import static org.testng.Assert.assertEquals;

import org.testng.annotations.Test;

/**
 * The IN list built from several id arrays holds every id once, comma separated, whichever arrays
 * are empty.
 */
public class PerfDataUtilsTest {

    @Test
    public void anEmptyFirstArrayLeavesNoLeadingComma() {
        assertEquals(PerfDataUtils.getInClause(new long[][] {{}, {7, 8}}), "(7,8)");
    }
}
