package com.fenvetra.ee.controller.api.dto;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.constants.FunctionType;

import org.testng.annotations.Test;

/**
 * A metric value read for a chart or a metric expression gives the part its function type names.
 */
public class MetricValueTest {

    @Test
    public void groupCountFunctionReadsTheGroupCount() {
        MetricValue value = new MetricValue(7, 1, 9, 70, 10, 5);
        value.setGroupCount(3);

        assertEquals(value.getTypedValue(FunctionType.COUNT), 10);
        assertEquals(value.getTypedValue(FunctionType.GROUP_COUNT), 3);
    }
}
