/*
 * Checks that ControllerAutomationServiceImpl.invokeService finds the named EJB interface through
 * the injector in GuiceEJBInjectorHolder, reads each TransitObject argument as JSON of the class
 * named in it, and calls the method picked by the parameter type names. The test binds a mock
 * IEventReactorManager, sends DiagnosticSessionAction JSON to a method declared with the Action
 * type, and inspects what the mock received. The injector is process-wide state, so it is reset
 * after each test method.
 */
package com.appdynamics.controllercommander.api;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.DiagnosticSessionAction;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.google.inject.Guice;

import java.util.concurrent.atomic.AtomicReference;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * The server side of the commander's generic calls: arguments arrive as the JSON the commander's
 * invocation handler writes, typed by the class the client names.
 */
public class ControllerAutomationServiceImplTest {

    @AfterMethod
    public void resetInjector() {
        // Without this reset, the bound mock would stay in the holder for later tests in the same
        // JVM.
        GuiceEJBInjectorHolder.resetInjector();
    }

    /**
     * perfSetup createPolicyWithActions: the commander's DiagnosticSessionActionBuilder leaves the
     * action's instanceType (the type id of the Action hierarchy) unset.
     */
    @Test
    public void actionWithoutInstanceTypeIsReadAsTheClassTheClientNames() throws Exception {
        AtomicReference<Action> received = new AtomicReference<>();
        IEventReactorManager eventReactorManager = mock(IEventReactorManager.class);
        // The answer both records the argument and returns it, so invokeService has a non-null
        // result to serialize back.
        when(eventReactorManager.createAction(any())).thenAnswer(call -> {
            received.set(call.getArgument(0));
            return call.getArgument(0);
        });
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(
                binder -> binder.bind(IEventReactorManager.class).toInstance(eventReactorManager)));
        // instanceType is null here, so the JSON carries no type id; the class has to come from
        // the TransitObject's type name.
        String json = "{\"id\":0,\"version\":0,\"name\":\"DiagnosticSession Action - 1\",\"nameUnique\":true,"
                + "\"applicationId\":3,\"priority\":0,\"description\":null,\"instanceType\":null,\"adjudicate\":false,"
                + "\"adjudicatorEmail\":null,\"businessTransactionIds\":null,\"durationInMinutes\":2,"
                + "\"numberOfSnapshotsPerMinute\":3}";

        // The parameter type array names Action, the declared type of createAction, while the
        // TransitObject names the concrete subclass.
        TransitObject result = new ControllerAutomationServiceImpl().invokeService(IEventReactorManager.class.getName(),
                "createAction", new String[]{Action.class.getName()},
                new TransitObject[]{new TransitObject(json, DiagnosticSessionAction.class.getName(), false, false)});

        // A server-side failure comes back flagged in the TransitObject rather than thrown, so the
        // flag is checked, with the serialized text as the message.
        assertFalse(result.isException(), result.getSerializedObject());
        // First the concrete class is checked, then that the values 3, 2 and 3 from the JSON
        // reached the object.
        assertTrue(received.get() instanceof DiagnosticSessionAction, String.valueOf(received.get()));
        DiagnosticSessionAction action = (DiagnosticSessionAction) received.get();
        assertEquals(action.getApplicationId(), 3L);
        assertEquals(action.getDurationInMinutes(), 2);
        assertEquals(action.getNumberOfSnapshotsPerMinute(), 3);
    }
}
