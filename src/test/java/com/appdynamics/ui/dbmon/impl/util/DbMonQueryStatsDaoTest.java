package com.appdynamics.ui.dbmon.impl.util;

import static org.testng.Assert.assertEquals;

import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.dbmon.api.dtos.QueryStatType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.Test;

/**
 * The query list and the cached execution plans read the query statistics in the form the
 * measurement store writes them: the values as JSON keyed by statistic id, the plan handles as
 * comma separated decimal numbers.
 */
public class DbMonQueryStatsDaoTest {

    /**
     * The executions of a statistic count as the hits of its query, and its plans are named by
     * their handles in hex.
     */
    @Test
    public void storedStatisticGivesExecutionsAndPlans() throws Exception {
        Map<Integer, Number> values = new HashMap<>();
        values.put(QueryStatType.EXECUTION_COUNT.id(), 7L);
        values.put(QueryStatType.TOTAL_ELAPSED_TIME.id(), 3500000L);
        values.put(QueryStatType.PLAN_HANDLE.id(), new BigInteger("18446744073709551615"));
        String statValues = new ObjectMapper().writeValueAsString(values);

        QueryStatMeasurement stat = DbMonQueryStatsDao.readQueryStat(1000L, 42L, statValues, "255,4096");
        assertEquals(stat.getQueryId(), 42L);
        assertEquals(DbMonQueryStatsDao.executions(stat), 7L);
        assertEquals(stat.collectPlanHandles(), Arrays.asList("0xff", "0x1000"));

        QueryStatMeasurement withoutHandles = DbMonQueryStatsDao.readQueryStat(1000L, 42L, statValues, null);
        assertEquals(withoutHandles.collectPlanHandles(), Arrays.asList("0xffffffffffffffff"));
    }
}
