/*
 * Extends the public dev mode manager contract with controller-internal operations. These report
 * dev-mode state per application, generate dev-mode events and change instrumentation level. They
 * also feed request segments or older agents' transaction snapshots into dev-mode monitoring, map
 * nodes to applications and fetch a business transaction's configuration for agents.
 */
package com.fenvetra.ee.controller.beans.manage.devmode;

import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshot;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.rest.controller.request.BTConfiguration;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.ejb.Local;

@Local
public interface IDevModeManagerInternal extends IDevModeManager {
    boolean isDevModeEnabledForApplication(long applicationId) throws ServerException, ServerException;

    /**
     * With onlyEnabled true this returns only enabled configs, which is how DevModeConfigCache
     * loads its sets.
     */
    List<Long> getBusinessTransactionIdsInDevModeForApplication(long applicationId, boolean onlyEnabled) throws ServerException;

    void generateEventForDevModeConfigUpdate(EventOwner eventOwner, String eventSummary, String eventSubType) throws ServerException;

    void changeApplicationInstrumentationLevelWithEventGeneration(long applicationId) throws ServerException;

    /**
     * Has the same signature and exceptions as the monitor's method of the same name.
     */
    void inspectForDevModeMonitoring(Collection<RequestSegmentData> segments) throws ExecutionException, ServerException;

    /**
     *  This is being used by Process runtime for older agents which do
     *  not send RSD details in queue. So DIS does not populate RSDs.
     *
     * @param transactionSnapshots
     * @throws ExecutionException
     * @throws ServerException
     */
    void inspectForDevModeMonitoringForOlderAgents(Collection<TransactionSnapshot> transactionSnapshots) throws ExecutionException, ServerException;

    long getApplicationIdByNodeId(long nodeId) throws ServerException;

    BTConfiguration getBtConfigForAgent(long btId) throws ServerException;

    /**
     * Test entry point taking request segment data.
     */
    void inspectRSDsForTest(Collection<RequestSegmentData> requestSegmentDatas) throws ServerException, ExecutionException;
}
