/*
 * Checks what LogSourceTemplates serves: the set of type names, the collection configuration of
 * the FILE and NETWORK templates, and null for an unknown type. The lookups are static, so no
 * setup or mocks are needed.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;

import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.CollectionType;
import com.fenvetra.ee.controller.api.dto.analytics.log.NetworkProtocol;

import java.util.Arrays;
import java.util.HashSet;

import org.testng.annotations.Test;

/**
 * The log source templates the analytics UI offers are read from the lsc folder of the class path.
 */
public class LogSourceTemplatesTest {

    @Test
    public void theTemplatesOfEachCollectionTypeAreOffered() {
        // The types are compared as sets, so their order does not matter, but an extra or missing
        // type still fails.
        assertEquals(new HashSet<String>(Arrays.asList(LogSourceTemplates.getLogSourceTypes())),
                new HashSet<String>(Arrays.asList("FILE", "NETWORK")));

        AnalyticsLogSourceConfigDTO file = LogSourceTemplates.getLogSourceTemplate("FILE");
        assertEquals(file.getCollectionType(), CollectionType.FILE);
        assertNotNull(file.getFileCollectionConfiguration());
        AnalyticsLogSourceConfigDTO network = LogSourceTemplates.getLogSourceTemplate("NETWORK");
        // If the network configuration were absent, this line would fail with a
        // NullPointerException rather than an assertion.
        assertEquals(network.getNetworkCollectionConfiguration().getProtocol(), NetworkProtocol.TCP);

        // An unknown type name yields null, not an exception.
        assertNull(LogSourceTemplates.getLogSourceTemplate("no-such-type"));
    }
}
