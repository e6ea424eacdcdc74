/*
 * A stateless timer bean that, on each tick, asks the node delete service to remove nodes and
 * machines for machines marked for delete and for accounts marked for purge.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.topology.api.NodeDeleteService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;

@Stateless
@Interceptors(GuiceInterceptor.class)
@Local(ISchedulerTimerTask.class)
public class DeleteMarkedMachineTimerTaskBean extends ANoTxnScheduleTimerTask {

    @Inject
    private NodeDeleteService nodeDeleteService;

    @Override
    protected void doInit() {
        // runs immediately, then every 5 minutes
        createTimer(0L, 300000L, null);
    }

    @Override
    protected void doProcess(Timer timer) {
        // Machines marked for delete are handled before accounts marked for purge, and both calls
        // run on every tick.
        nodeDeleteService.deleteNodesAndMachinesForMachinesMarkedForDelete();
        nodeDeleteService.deleteNodesAndMachinesForAccountsMarkedForPurge();
    }
}
