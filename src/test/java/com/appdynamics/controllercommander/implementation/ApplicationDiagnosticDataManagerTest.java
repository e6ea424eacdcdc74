/*
 * Runs checkAppAgentOperationStatus with the clock faked through PowerMock, so the timeout path
 * runs at once. The data manager mock never lists the operation, and the second clock reading is
 * already past TIMEOUT_IN_MILLI_SECS.
 */
package com.appdynamics.controllercommander.implementation;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

/**
 * PowerMock must prepare the class that calls System.currentTimeMillis for the static mock below
 * to take effect inside it.
 */
@RunWith(PowerMockRunner.class)
@PrepareForTest(ApplicationDiagnosticDataManager.class)
public class ApplicationDiagnosticDataManagerTest {

    /**
     * An operation that never shows up in the node's list (a wrong or purged id) is polled until
     * the timeout runs out, then reported.
     */
    @Test(expected = IllegalObjectStateException.class)
    public void operationMissingFromTheNodeListTimesOut() throws Exception {
        IApplicationDiagnosticDataManager dataManager = mock(IApplicationDiagnosticDataManager.class);
        // Any one-argument call made with the data manager interface class returns the mock; all
        // other calls return null.
        ControllerClient client = mock(ControllerClient.class,
                call -> call.getArguments().length == 1 && call.getArgument(0) == IApplicationDiagnosticDataManager.class ? dataManager : null);
        AtomicInteger polls = new AtomicInteger();
        when(dataManager.getAgentOperations(any())).thenAnswer(call -> {
            // A guard: if the loop kept polling past ten rounds, the test fails with this error
            // instead of spinning.
            if (polls.incrementAndGet() > 10) {
                throw new AssertionError("still polling after the timeout");
            }
            // An empty list, so the operation is never found.
            return new AppAgentOperation[0];
        });
        PowerMockito.mockStatic(System.class);
        // The first reading is 0 and every later one is one millisecond past the timeout, because
        // Mockito repeats the last value; the deadline has passed by the second check.
        when(System.currentTimeMillis()).thenReturn(0L, ApplicationDiagnosticDataManager.TIMEOUT_IN_MILLI_SECS + 1);

        // The IllegalObjectStateException this should throw is the expected exception declared on
        // @Test.
        new ApplicationDiagnosticDataManager(client).checkAppAgentOperationStatus(new AppAgentOperation());
    }
}
