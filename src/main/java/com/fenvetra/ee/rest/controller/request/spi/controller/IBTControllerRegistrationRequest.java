/*
 * Declares the registration exchange for what an app agent found. Getters hand the controller
 * business transactions, unresolved backend calls, backend ids and federated keys to resolve,
 * unregistered diagnostic data and metadata keys, and EUM auto-enable id lists. Transactions and
 * backends each come back as three collections: setTransactions or setRegisteredBackends, an
 * invalid set and an unregistered set. The remaining setters return resolution and registration
 * maps.
 */
package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.RegisteredMetadata;
import com.fenvetra.ee.controller.api.dto.federation.UnregisteredMetadataKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.exitcall.FederatedUnresolvedBackendKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Registration of what an app agent discovered (business transactions, backends, application
 * diagnostic data, federated metadata) and the reply with the registration results.
 */
public interface IBTControllerRegistrationRequest extends IControllerRequest, IAgentRequest, IAppAgentRequest
{
    Collection<BusinessTransaction> getTransactions();

    Collection<UnresolvedBackendCallInfo> getUnresolvedBackendCallInfos();

    /**
     * Returned as a Set, so each id appears at most once.
     */
    Set<Long> getBackendCallIdsToResolve();

    FederatedUnresolvedBackendKey[] getFederatedUnresolvedBackendsToResolve();

    Collection<ApplicationDiagnosticData> getUnregisteredApplicationDiagnosticData();

    Collection<UnregisteredMetadataKey> getUnregisteredFederatedMetadataKeys();

    long[] getEumAutoEnablePossibleBtIds();

    long[] getEumAutoEnableNotPossibleBtIds();

    /**
     * Marks the reply as the result of a registration attempt.
     */
    void setBTRegistrationAttempted();

    void setTransactions(Collection<BusinessTransaction> transactions);

    void setInvalidTransactions(Collection<BusinessTransaction> transactions);

    void setUnregisteredTransactions(Collection<BusinessTransaction> transactions);

    void setRegisteredBackends(Collection<UnresolvedBackendCallInfo> backends);

    void setInvalidBackends(Collection<UnresolvedBackendCallInfo> backends);

    void setUnregisteredBackends(Collection<UnresolvedBackendCallInfo> backends);

    /**
     * Keyed by Long, the same type as the ids in getBackendCallIdsToResolve.
     */
    void setResolvedBackendCallInfosMap(Map<Long, NodeResolutionInfo> resolvedBackends);

    /**
     * A two-level map: diagnostic data type first, then a String to a Long.
     */
    void setRegisteredApplicationDiagnosticDataMap(Map<ApplicationDiagnosticDataType, Map<String, Long>> registered);

    void setRegisteredFederatedMetadataCollection(Collection<RegisteredMetadata> registered);

    /**
     * Has the same signature as the inherited IControllerRequest method, written with full type
     * names, so one implementation satisfies both.
     */
    void sendSuccessMessage(javax.servlet.http.HttpServletResponse response, String message, boolean log) throws java.io.IOException;
}
