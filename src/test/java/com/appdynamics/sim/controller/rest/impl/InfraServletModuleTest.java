package com.appdynamics.sim.controller.rest.impl;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.sim.common.ui.rest.metrics.SimMetricQueryFilterDto;
import com.appdynamics.sim.controller.rest.impl.machines.SimMachinesUserResource;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceServletModuleTest;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.inject.Guice;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.testng.annotations.Test;

/**
 * The Jersey 1 container at /sim builds its resource config from its init parameters, as Jersey 1 does.
 */
public class InfraServletModuleTest {

    @Test
    public void theMachinesOfTheUserAreServedUnderSim() throws Exception {
        // The helper from the database-monitoring test collects the module's init parameters for
        // the given URL pattern.
        Map<String, String> initParams = DbMonUiServiceServletModuleTest.initParamsOf(new InfraServletModule(), "/sim/*");
        // The parameters are copied into a HashMap<String, Object> and passed to the named class's
        // Map constructor.
        ResourceConfig config = (ResourceConfig) Class.forName(initParams.get(ServletContainer.RESOURCE_CONFIG_CLASS))
                .getConstructor(Map.class).newInstance(new HashMap<String, Object>(initParams));

        assertTrue(config.getRootResourceClasses().contains(SimMachinesUserResource.class));
    }

    /**
     * The /sim container reads the SIM DTOs' Guava types: a machine metric query with a baseline.
     */
    @Test
    public void theSimContainerReadsAMetricQueryWithABaseline() throws Exception {
        ResourceConfig config = new DefaultResourceConfig();
        // An anonymous subclass calls initiate from its instance initializer, with a mocked
        // WebApplication, so providers are added to config without a servlet.
        new InfraServletModule.SimGuiceContainer(Guice.createInjector()) {
            { initiate(config, mock(WebApplication.class)); }
        };
        // getOnlyElement fails if initiate added no singletons or more than one.
        JacksonJsonProvider provider = (JacksonJsonProvider) Iterables.getOnlyElement(config.getSingletons());

        SimMetricQueryFilterDto query = provider.locateMapper(SimMetricQueryFilterDto.class, MediaType.APPLICATION_JSON_TYPE)
                .readValue("{\"timeRange\":\"last_1_hour.BEFORE_NOW.-1.-1.60\",\"ids\":[],\"metricNames\":[],"
                        + "\"rollups\":[],\"baselineId\":3}", SimMetricQueryFilterDto.class);
        // A JSON number 3 is read as Optional.of(3L), not Optional.absent() or an Integer.
        assertEquals(query.getBaselineId(), Optional.of(3L));
    }
}
