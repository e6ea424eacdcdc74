/*
 * Checks that estimateOptimalChunkSize returns MAX_CHUNK_SIZE for a 30-second range without rollup
 * while the frequency bean reports one-minute data.
 */
package com.fenvetra.ee.controller.servlet.api.metric;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metric.query.CalcFrequencyBean;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import org.testng.annotations.Test;

/**
 * The chunk size of a metric data query without rollup.
 */
public class MetricApiServiceImplTest {

    @Test
    public void rangeShorterThanOneMinuteGetsTheLargestChunk() throws Exception {
        CalcFrequencyBean calcFrequencyBean = mock(CalcFrequencyBean.class);
        // Any range is reported as one-minute data.
        when(calcFrequencyBean.calcFrequency(any())).thenReturn(MetricDataFrequency.ONE_MIN);
        long now = System.currentTimeMillis();

        // The range is 30,000 ms, half of the one-minute frequency, and false is passed as the
        // last argument.
        int chunkSize = new MetricApiServiceImpl(null, null, calcFrequencyBean)
                .estimateOptimalChunkSize(new TimeRangeSpecifier(now - 30_000L, now), false);

        assertEquals(chunkSize, MetricApiServiceImpl.MAX_CHUNK_SIZE);
    }
}
