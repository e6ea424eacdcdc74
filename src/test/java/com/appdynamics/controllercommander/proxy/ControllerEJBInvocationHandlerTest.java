/*
 * Checks how ControllerEJBInvocationHandler turns a TransitObject reply into the Java return value
 * of the proxied interface method. invoke stubs invokeGeneric for one IApplicationComponentManager
 * method and calls the handler directly with that Method and the arguments 1 and 2. The JSON uses
 * Jackson's wrapper-array form, where each value is a type id followed by the value.
 */
package com.appdynamics.controllercommander.proxy;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controllercommander.api.ControllerAutomationService;
import com.appdynamics.controllercommander.api.TransitObject;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.lang.reflect.Method;
import java.util.List;

import org.testng.annotations.Test;

/**
 * Replies of the generic EJB calls, as the automation service writes them: JSON with the type ids of
 * the values' classes.
 */
public class ControllerEJBInvocationHandlerTest {

    /**
     * The TransitObject's type name is always ArrayList here; the test varies only the JSON inside
     * it.
     */
    private static Object invoke(String json) throws Throwable {
        ControllerAutomationService automationService = mock(ControllerAutomationService.class);
        when(automationService.invokeGeneric(eq(IApplicationComponentManager.class.getName()),
                eq("getApplicationComponentNodesByMachineIdAndAppId"), any(), any()))
                .thenReturn(new TransitObject(json, "java.util.ArrayList", false, false));
        // getMethod needs the exact signature, two primitive longs, or it throws
        // NoSuchMethodException.
        Method method = IApplicationComponentManager.class.getMethod("getApplicationComponentNodesByMachineIdAndAppId",
                long.class, long.class);
        return new ControllerEJBInvocationHandler(IApplicationComponentManager.class, automationService)
                .invoke(null, method, new Object[]{1L, 2L});
    }

    @Test
    public void replyOfTheControllersTypesIsRead() throws Throwable {
        // The outer array is the ArrayList type id followed by its elements; each element is again
        // a class name followed by its fields.
        List<?> nodes = (List<?>) invoke("[\"java.util.ArrayList\",[[\"" + ApplicationComponentNode.class.getName()
                + "\",{\"id\":7,\"name\":\"node1\"}]]]");
        assertEquals(((ApplicationComponentNode) nodes.get(0)).getName(), "node1");
    }

    @Test(expectedExceptions = InvalidTypeIdException.class)
    public void replyNamingATypeOutsideTheProtocolIsRefused() throws Throwable {
        // java.io.File is not one of the accepted types, so the handler's reader rejects this id
        // and Jackson reports it as InvalidTypeIdException.
        invoke("[\"java.util.ArrayList\",[[\"java.io.File\",\"node1\"]]]");
    }
}
