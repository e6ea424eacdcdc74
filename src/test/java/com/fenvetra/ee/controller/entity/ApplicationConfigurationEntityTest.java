/*
 * Converts the default ApplicationConfiguration into an ApplicationConfigurationEntity and
 * spot-checks three nested values the conversion must carry over.
 */
package com.fenvetra.ee.controller.entity;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.testng.annotations.Test;

/**
 * Every new application (created with its account, from the UI, the commander or an agent's
 * registration) starts from ApplicationConfiguration.getDefaultValue(): the entity has to accept it.
 */
public class ApplicationConfigurationEntityTest {

    @Test
    public void defaultConfigurationIsAccepted() throws Exception {
        ApplicationConfigurationEntity entity = new ApplicationConfigurationEntity();
        // The mock EntityManager answers every call with its default, so the conversion runs
        // without a database.
        entity.fromDTO(ApplicationConfiguration.getDefaultValue(), mock(EntityManager.class));

        assertEquals(entity.getCallGraphConfiguration().getMinDurationForDBCallsInMilliSeconds(), 10);
        // Each .NET call graph package is compared through its toString form, with both packages
        // in order.
        assertEquals(entity.getDotNetCallGraphConfiguration().getCallGraphPackages().stream()
                        .map(CallGraphPackageEntity::toString).collect(Collectors.toList()),
                Arrays.asList("System,,false", "Microsoft,,false"));
        // TestNG compares float arrays element by element, so the defaults must hold exactly one
        // percentile, 95.
        assertEquals(entity.getDefaultTransactionConfiguration().getRequestThresholds().getPercentileConfig()
                .getPercentileValues(), new float[] {95.0f});
    }
}
