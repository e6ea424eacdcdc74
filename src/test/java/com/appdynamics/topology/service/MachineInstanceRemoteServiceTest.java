/*
 * Builds a MachineInstanceRemoteService with only its machine DAO and request-context service set
 * and every other argument null. It then asks isAgentDisabled about machine 5, a bare entity with
 * an id and an account but no agent data, and expects false.
 */
package com.appdynamics.topology.service;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertFalse;

import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import org.testng.annotations.Test;

/**
 * A machine that has no machine agent, such as one registered only by an app agent, has no
 * disabled agent.
 */
public class MachineInstanceRemoteServiceTest {

    @Test
    public void machineWithoutMachineAgentIsNotDisabled() throws Exception {
        MachineInstanceEntity machine = new MachineInstanceEntity();
        machine.setId(5L);
        // The machine's account 3 matches the current account stubbed below, so the machine
        // belongs to the caller's account.
        machine.setAccountId(3L);
        MachineInstanceDao machineInstanceDao = mock(MachineInstanceDao.class);
        when(machineInstanceDao.findById(5L)).thenReturn(machine);
        IControllerRequestContextService requestContext = mock(IControllerRequestContextService.class);
        when(requestContext.getCurrentAccountId()).thenReturn(3L);
        MachineInstanceRemoteService service = new MachineInstanceRemoteService(null, null, null, null, null, null, null,
                null, null, null, null, null, null, machineInstanceDao, null, null, null, null, null, null,
                requestContext, null, null, null, null);

        // A machine with no agent data must yield false; an exception here would fail the test.
        assertFalse(service.isAgentDisabled(5L));
    }
}
