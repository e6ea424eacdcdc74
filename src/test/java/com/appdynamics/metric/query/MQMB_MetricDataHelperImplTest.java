/*
 * Calls getMetricDataInternal for tier entities 1 and 2, each asking for metric 7, with the reader
 * mocked to return data only for entity 1. The reader comes through the bridge supplier, and the
 * frequency is fixed at ONE_MIN. The result must hold one MetricData with metric id 7 for entity 1
 * and an empty array for entity 2.
 */
package com.appdynamics.metric.query;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metric.query.spi.MetricDataReader;
import com.appdynamics.metric.query.spi.TemporaryControllerBeansBridge;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.testng.annotations.Test;

/**
 * Every entity asked for has an entry in the metric data read, one without data an empty one (the
 * stats of a tier without data iterate it).
 */
public class MQMB_MetricDataHelperImplTest {

    @Test
    public void entityWithoutDataGetsAnEmptyEntry() throws Exception {
        MetricDataReader reader = mock(MetricDataReader.class);
        // The read map has only key 1, so the entry for entity 2 must be filled in by the helper
        // itself.
        Map<Long, Collection<MetricDataV2>> read = Collections.singletonMap(1L, Collections.singletonList(
                MetricDataV2.createMetricData(7L, Duration.ofMinutes(1), "Calls per Minute", Collections.emptyList())));
        when(reader.read(any(), any(), any(), anyInt(), anyBoolean(), any())).thenReturn(read);
        TemporaryControllerBeansBridge bridge = mock(TemporaryControllerBeansBridge.class);
        // Any arguments to createMySqlZeroFillMetricDataReader return the stubbed reader, so the
        // helper's choice of flags does not matter here.
        when(bridge.createMySqlZeroFillMetricDataReader(anyInt(), anyBoolean())).thenReturn(reader);
        CalcFrequencyBean calcFrequencyBean = mock(CalcFrequencyBean.class);
        when(calcFrequencyBean.calcFrequency(any())).thenReturn(MetricDataFrequency.ONE_MIN);

        // The metric-id arrays are given per entity, in the same order as the entity ids. The
        // range runs from 0 to 60000 ms, which is one minute.
        Map<Long, MetricData[]> data = new MQMB_MetricDataHelperImpl(() -> bridge, calcFrequencyBean).getMetricDataInternal(
                EntityType.APPLICATION_COMPONENT, new long[]{1L, 2L}, new long[][]{{7L}, {7L}},
                new TimeRangeSpecifier(0L, 60000L), true, true, false);

        assertEquals(data.get(1L).length, 1);
        assertEquals(data.get(1L)[0].getMetricId(), 7L);
        // data.get(2L) would throw NullPointerException if the helper left out the key, so this
        // also checks that the entry exists.
        assertEquals(data.get(2L).length, 0);
    }
}
