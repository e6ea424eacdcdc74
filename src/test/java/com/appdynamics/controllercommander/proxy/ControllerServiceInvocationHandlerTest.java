/*
 * Checks ControllerServiceInvocationHandler the same way for service calls. invoke stubs
 * invokeService for BTDiscoveryManager.getCapturedURLs with a given reply JSON and type name, then
 * calls the handler with that Method and the arguments "session1", 0 and 10. A reply of the
 * controller's own DTO type is read, and one naming java.io.File is refused with Jackson's
 * InvalidTypeIdException.
 */
package com.appdynamics.controllercommander.proxy;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controller.mds.config.BTDiscoveryManager;
import com.appdynamics.controllercommander.api.ControllerAutomationService;
import com.appdynamics.controllercommander.api.TransitObject;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTURLData;

import java.lang.reflect.Method;

import org.testng.annotations.Test;

/**
 * Replies of the service calls, as the automation service writes them: JSON with the type ids of the
 * values' classes.
 */
public class ControllerServiceInvocationHandlerTest {

    private static Object invoke(String json, String type) throws Throwable {
        ControllerAutomationService automationService = mock(ControllerAutomationService.class);
        when(automationService.invokeService(eq(BTDiscoveryManager.class.getName()), eq("getCapturedURLs"), any(), any()))
                .thenReturn(new TransitObject(json, type, false, false));
        // getMethod needs the exact signature, a String then two ints, or it throws
        // NoSuchMethodException.
        Method method = BTDiscoveryManager.class.getMethod("getCapturedURLs", String.class, int.class, int.class);
        return new ControllerServiceInvocationHandler(BTDiscoveryManager.class, automationService)
                .invoke(null, method, new Object[]{"session1", 0, 10});
    }

    @Test
    public void replyOfTheControllersTypesIsRead() throws Throwable {
        String type = TransientBTURLData.class.getName();
        // The JSON is a type id followed by the value; the size of 2 must reach the
        // TransientBTURLData.
        assertEquals(((TransientBTURLData) invoke("[\"" + type + "\",{\"size\":2}]", type)).getSize(), 2);
    }

    @Test(expectedExceptions = InvalidTypeIdException.class)
    public void replyNamingATypeOutsideTheProtocolIsRefused() throws Throwable {
        // Both the type id and the TransitObject's type name say java.io.File, so the refusal
        // cannot come from a mismatch between the two.
        invoke("[\"java.io.File\",\"session1\"]", "java.io.File");
    }
}
