/*
 * Contract for creating, reading, describing, cancelling, timing out and deleting operations that
 * app agents run on nodes, and for reading machine agent operations by machine. Status changes
 * arrive as a map from operation id to its new status. Deletion comes in plain, Hibernate and
 * direct SQL variants that take ids as varargs. Guice binds the interface to
 * AgentOperationServiceImpl as a singleton.
 */
package com.appdynamics.apm.agentoperation;

import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.rest.controller.request.AppAgentOperationInfo;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AgentOperationService {

    /**
     * Takes a map keyed by operation id, so each operation gets at most one new status per call.
     */
    void appAgentOperationsStatusChanges(Map<Long, AppAgentOperationStatus> operationIdVsStatus);

    AppAgentOperationInfo getAppAgentOperationInfoForNode(long nodeId);

    List<SystemAgentOperation> getMachineAgentOperationInfoForMachine(long machineId) throws ServerException;

    AppAgentOperation createAppAgentOperationOnNode(AppAgentOperation dto) throws ServerException;

    /**
     * An internal variant next to the public create; both take and return the operation DTO and
     * may throw ServerException.
     */
    AppAgentOperation createAppAgentOperationOnNodeInternal(AppAgentOperation dto) throws ServerException;

    AppAgentOperation[] getAgentOperations(AppAgentOperationFilter filter) throws ServerException;

    void markAppAgentOperationAsCancelled(long operationId) throws ServerException;

    AppAgentOperation getAppAgentOperationById(long operationId) throws ServerException;

    AppAgentOperation getAppAgentOperationSummaryById(long operationId) throws ServerException;

    /**
     * Takes a retention age in milliseconds and a per-account quota, and returns the matching ids
     * as a primitive array.
     */
    long[] getStaleAppAgentOperations(long retentionAgeMillis, int perAccountAppAgentOperationQuota) throws ServerException;

    int deleteStaleAppAgentOperations();

    /**
     * Varargs, so a caller may pass no ids, a single id or a whole array.
     */
    void deleteAppAgentOperations(long... ids) throws ServerException;

    void purgeAppAgentOperationFiles();

    void setDescriptionForAppAgentOperation(long operationId, String description) throws ServerException;

    void timeoutOldAppAgentOperations();

    void deleteAppAgentOperationsHibernate(long... ids) throws ServerException;

    void deleteAppAgentOperationsDirectSQL(long... ids);

    void refreshCaches();

    /**
     * Called with the class of the objects about to be deleted and their ids, so that operations
     * tied to them can be handled first.
     */
    void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds) throws ServerException;
}
