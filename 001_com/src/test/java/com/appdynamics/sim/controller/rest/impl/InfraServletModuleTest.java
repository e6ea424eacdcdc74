package com.appdynamics.sim.controller.rest.impl;

import static org.testng.Assert.assertTrue;

import com.appdynamics.sim.controller.rest.impl.machines.SimMachinesUserResource;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceServletModuleTest;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.Test;

/**
 * The Jersey 1 container at /sim builds its resource config from its init parameters, as Jersey 1 does.
 */
public class InfraServletModuleTest {

    @Test
    public void theMachinesOfTheUserAreServedUnderSim() throws Exception {
        Map<String, String> initParams = DbMonUiServiceServletModuleTest.initParamsOf(new InfraServletModule(), "/sim/*");
        ResourceConfig config = (ResourceConfig) Class.forName(initParams.get(ServletContainer.RESOURCE_CONFIG_CLASS))
                .getConstructor(Map.class).newInstance(new HashMap<String, Object>(initParams));

        assertTrue(config.getRootResourceClasses().contains(SimMachinesUserResource.class));
    }
}
