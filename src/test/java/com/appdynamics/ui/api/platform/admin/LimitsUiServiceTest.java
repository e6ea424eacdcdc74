package com.appdynamics.ui.api.platform.admin;

import static org.testng.Assert.assertEquals;

import com.appdynamics.ui.controllerWeb.services.admin.LimitsUiServiceImpl;

import org.glassfish.jersey.model.Parameter;
import org.glassfish.jersey.server.model.Resource;
import org.testng.annotations.Test;

/**
 * A GET carries no body: the meter config id of getById comes from its path.
 */
public class LimitsUiServiceTest {

    @Test
    public void getByIdTakesTheIdFromThePath() {
        Resource getById = Resource.from(LimitsUiServiceImpl.class).getChildResources().stream()
                .filter(child -> child.getPath().startsWith("getById")).findFirst().get();

        assertEquals(getById.getResourceMethods().get(0).getInvocable().getParameters().get(0).getSource(),
                Parameter.Source.PATH);
    }
}
