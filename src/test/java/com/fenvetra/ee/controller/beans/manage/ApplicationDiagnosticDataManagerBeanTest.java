/*
 * Calls the bean's setPerformanceValue through reflection, using the metric name for bytes
 * downloaded before fully loaded. It then checks that the value lands in the summary's
 * bytes-per-pageview slot while the resources-per-pageview slot stays null.
 */
package com.fenvetra.ee.controller.beans.manage;

import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;

import java.lang.reflect.Method;

import org.testng.annotations.Test;

import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

/**
 * The bytes downloaded before fully loaded go to their own value, not the resources per pageview.
 */
public class ApplicationDiagnosticDataManagerBeanTest {

    @Test
    public void bytesPerPageviewDoesNotOverwriteResourcesPerPageview() throws Exception {
        // The method is looked up by its exact parameter types, so a change to its signature makes
        // getDeclaredMethod throw NoSuchMethodException.
        Method setPerformanceValue = ApplicationDiagnosticDataManagerBean.class.getDeclaredMethod("setPerformanceValue",
                String.class, PagePerformanceSummary.class, PerformanceValue.class);
        // Lets the reflective call reach the method even though it is not public.
        setPerformanceValue.setAccessible(true);
        PagePerformanceSummary summary = new PagePerformanceSummary();
        PerformanceValue bytes = new PerformanceValue();

        setPerformanceValue.invoke(new ApplicationDiagnosticDataManagerBean(), "Data Downloaded Before Fully Loaded (bytes)",
                summary, bytes);

        assertNull(summary.getNumberOfResourcesPerPageview());
        // assertSame requires the very object that was passed in to be stored, not a copy of it.
        assertSame(summary.getNumberOfBytesPerPageview(), bytes);
    }
}
