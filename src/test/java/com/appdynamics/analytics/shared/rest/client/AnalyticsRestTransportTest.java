/*
 * Serialises a PerformanceConfiguration with toJson and parses it back with read on the same
 * AnalyticsRestTransport. It checks that a Joda LocalDate start date and a DateTime creation time
 * come back unchanged; the test calls only these two methods and sends no request.
 */
package com.appdynamics.analytics.shared.rest.client;

import static org.testng.Assert.assertEquals;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfigurationMetadata;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.testng.annotations.Test;

/**
 * The XLM configurations go to the events service as JSON and come back from it (create, list,
 * export and import).
 */
public class AnalyticsRestTransportTest {

    @Test
    public void xlmConfigurationIsWrittenAndReadBackWithItsDates() throws Exception {
        // try-with-resources closes the transport even when an assertion fails.
        try (AnalyticsRestTransport transport = new AnalyticsRestTransport("http", "localhost", 9080, null, null, null,
                null, 1000, 1000)) {
            PerformanceConfiguration config = PerformanceConfiguration.builder()
                    .configurationName("orders-xlm")
                    .startDate(new LocalDate(2026, 12, 1))
                    .metadata(new PerformanceConfigurationMetadata(new DateTime(1797292800000L), null, 3L, 3L))
                    .build();

            PerformanceConfiguration read = transport.read(transport.toJson(config), PerformanceConfiguration.class);

            assertEquals(read.getStartDate(), new LocalDate(2026, 12, 1));
            // Compared as milliseconds, so the check holds whatever time zone the DateTime is read
            // back in.
            assertEquals(read.getMetadata().getCreationTime().getMillis(), 1797292800000L);
        }
    }
}
