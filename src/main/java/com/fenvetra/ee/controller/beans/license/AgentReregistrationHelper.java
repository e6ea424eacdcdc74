/*
 * Asks every monitored agent of one account to register again, in three steps: app agents by node
 * ID, machine agents by machine ID, then database agents for the whole account. Collaborators are
 * fetched from the global bean registry and the Guice injector when an instance is built, so it
 * needs no injection and can be created with new, as AccountLicenseValidator does. Each step has
 * its own try block, so a failure in one is logged as a warning and the remaining steps still run.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAgentReregistrationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentReregistrationHelper {

    private static final Logger logger = Logger.getLogger(AgentReregistrationHelper.class.getName());
    private final IApplicationComponentManagerInternal appCompMgr;
    private final IMachineInstanceManagerInternal machineMgr;
    private final IAgentManagerInternal agentMgr;
    private final IAgentReregistrationManagerInternal reregistrationMgr;

    /**
     * An exception from any of these lookups escapes the constructor before resetAgents can run;
     * AccountLicenseValidator catches and logs it.
     */
    public AgentReregistrationHelper() {
        this.appCompMgr = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
        this.machineMgr = GuiceEJBInjectorHolder.getInjector().getInstance(IMachineInstanceManagerInternal.class);
        this.agentMgr = ContextImpl.getInstance().getGlobalBeanInstance(IAgentManagerInternal.class);
        this.reregistrationMgr = ContextImpl.getInstance().getGlobalBeanInstance(IAgentReregistrationManagerInternal.class);
    }

    /**
     * Failures inside the steps never reach the caller: each block catches Exception and logs at
     * WARNING, so callers cannot tell which agents were reset.
     */
    public void resetAgents(long accountId, String accountName) {
        try {
            logger.fine("Resetting all app agents for account " + accountName);
            // If collecting IDs throws, the reregistration request for app agents is skipped, but
            // the machine and database steps still follow.
            long[] nodeIds = getAllAppAgentIdsForAccount(accountId);
            reregistrationMgr.requestAgentReregistrationForNodesInternal(nodeIds);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed during resetting the app agents for account " + accountName, e);
        }

        try {
            logger.fine("Resetting all machine agents for account " + accountName);
            long[] machineIds = getAllMachineAgentIdsForAccount(accountId);
            machineMgr.requestAgentsReregistrationInternal(true, machineIds);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed during resetting the machine agents for account " + accountName, e);
        }

        try {
            logger.fine("Resetting all database agents for account " + accountName);
            agentMgr.requestAllDBAgentReregistrationInternal(accountId);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed during resetting the databbase agents for account " + accountName, e);
        }

    }

    /**
     * Only monitored application component nodes for the account are included, converted to their
     * IDs by AEntity.getIds.
     */
    private long[] getAllAppAgentIdsForAccount(long accountId) throws ServerException {
        List<ApplicationComponentNodeEntity> nodes =
                appCompMgr.getAllMonitoredApplicationComponentNodesInternal(accountId);
        return AEntity.getIds(nodes);
    }

    private long[] getAllMachineAgentIdsForAccount(long accountId) throws ServerException {
        List<MachineInstanceEntity> machines = machineMgr.getAllMonitoredMachinesInternal(accountId);
        return AEntity.getIds(machines);
    }

}
