package com.appdynamics.ui.controllerWeb.util;

import static org.testng.Assert.assertNull;

import com.appdynamics.analytics.log.shared.dynamic.DslBaseConfiguration;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;

import org.testng.annotations.Test;

/**
 * A job configuration without a fields map, which the add-field step allows, has no source type.
 */
public class AnalyticsLogSourceConfigUtilTest {

    @Test
    public void aJobWithoutFieldsHasNoSourceType() {
        AnalyticsLogSourceConfigDTO dto = new AnalyticsLogSourceConfigDTO();
        AnalyticsLogSourceConfigUtil.setSourceTypeConfiguration(new DslBaseConfiguration(), dto);
        assertNull(dto.getSourceType());
    }
}
