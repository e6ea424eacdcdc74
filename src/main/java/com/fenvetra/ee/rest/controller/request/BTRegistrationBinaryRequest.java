/*
 * Carries the business transaction registration exchange in a key-value payload inherited from the
 * binary request base. Getters read what the agent discovered, such as transactions, backend
 * calls, diagnostic data and federated metadata keys, and setters record the controller's results.
 * Each accessor casts the entry under one fixed string key, so an absent entry yields null for the
 * object getters. setTransactions and getTransactions share a key, so a reply overwrites the
 * transactions the agent sent.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.RegisteredMetadata;
import com.fenvetra.ee.controller.api.dto.federation.UnregisteredMetadataKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.exitcall.FederatedUnresolvedBackendKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.IBTControllerRegistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

/**
 * Registration of what an app agent discovered and the reply with the results (binary form).
 */
public class BTRegistrationBinaryRequest extends ABinaryControllerRequest implements IBTControllerRegistrationRequest
{
    /**
     * Path segment that the host and port constructor appends to the base url.
     */
    public static final String URL_SUFFIX = "btregistration";

    /**
     * Payload keys; a getter sees an entry only under the exact string it was put with.
     */
    private static final String BACKEND_CALL_IDS_TO_RESOLVE = "backend-call-ids-to-resolve";
    private static final String B_T_REGISTRATION_ATTEMPTED = "b-t-registration-attempted";
    private static final String COMPONENT_NODE_ID = "component-node-id";
    private static final String EUM_AUTO_ENABLE_NOT_POSSIBLE_BT_IDS = "eum-auto-enable-not-possible-bt-ids";
    private static final String EUM_AUTO_ENABLE_POSSIBLE_BT_IDS = "eum-auto-enable-possible-bt-ids";
    private static final String FEDERATED_UNRESOLVED_BACKENDS_TO_RESOLVE = "federated-unresolved-backends-to-resolve";
    private static final String INVALID_BACKENDS = "invalid-backends";
    private static final String INVALID_TRANSACTIONS = "invalid-transactions";
    private static final String REGISTERED_APPLICATION_DIAGNOSTIC_DATA_MAP = "registered-application-diagnostic-data-map";
    private static final String REGISTERED_BACKENDS = "registered-backends";
    private static final String REGISTERED_FEDERATED_METADATA_COLLECTION = "registered-federated-metadata-collection";
    private static final String RESOLVED_BACKEND_CALL_INFOS_MAP = "resolved-backend-call-infos-map";
    private static final String TRANSACTIONS = "transactions";
    private static final String UNREGISTERED_APPLICATION_DIAGNOSTIC_DATA = "unregistered-application-diagnostic-data";
    private static final String UNREGISTERED_BACKENDS = "unregistered-backends";
    private static final String UNREGISTERED_FEDERATED_METADATA_KEYS = "unregistered-federated-metadata-keys";
    private static final String UNREGISTERED_TRANSACTIONS = "unregistered-transactions";
    private static final String UNRESOLVED_BACKEND_CALL_INFOS = "unresolved-backend-call-infos";

    public BTRegistrationBinaryRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        // Fills the payload from the received servlet request; a failed read throws
        // RequestReadException.
        super(servletRequest, logger);
    }

    public BTRegistrationBinaryRequest(ILogger logger)
    {
        super(logger);
    }

    public BTRegistrationBinaryRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        // Must follow super, which sets url; the result ends in /btregistration.
        this.url += "/" + URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "BTRegistrationBinaryRequest";
    }

    @Override
    public long getComponentNodeId()
    {
        Object id = payload.get(COMPONENT_NODE_ID);
        // Absent or empty gives 0, and other text is parsed: "7" from setComponentNodeId gives 7L,
        // while non-numeric text throws NumberFormatException.
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        payload.put(COMPONENT_NODE_ID, componentNodeId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<BusinessTransaction> getTransactions()
    {
        // An unchecked cast checks only the collection type, so an element of another type fails
        // later, where it is used as a BusinessTransaction.
        return (Collection<BusinessTransaction>) payload.get(TRANSACTIONS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<UnresolvedBackendCallInfo> getUnresolvedBackendCallInfos()
    {
        return (Collection<UnresolvedBackendCallInfo>) payload.get(UNRESOLVED_BACKEND_CALL_INFOS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<Long> getBackendCallIdsToResolve()
    {
        // Returns null when the agent sent no ids, not an empty set.
        return (Set<Long>) payload.get(BACKEND_CALL_IDS_TO_RESOLVE);
    }

    @Override
    public FederatedUnresolvedBackendKey[] getFederatedUnresolvedBackendsToResolve()
    {
        // The entry must be exactly this array type; an Object[] holding the keys would throw
        // ClassCastException.
        return (FederatedUnresolvedBackendKey[]) payload.get(FEDERATED_UNRESOLVED_BACKENDS_TO_RESOLVE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<ApplicationDiagnosticData> getUnregisteredApplicationDiagnosticData()
    {
        return (Collection<ApplicationDiagnosticData>) payload.get(UNREGISTERED_APPLICATION_DIAGNOSTIC_DATA);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<UnregisteredMetadataKey> getUnregisteredFederatedMetadataKeys()
    {
        return (Collection<UnregisteredMetadataKey>) payload.get(UNREGISTERED_FEDERATED_METADATA_KEYS);
    }

    @Override
    public long[] getEumAutoEnablePossibleBtIds()
    {
        // Requires a primitive long array: a Long[] entry throws ClassCastException, and an absent
        // entry yields null.
        return (long[]) payload.get(EUM_AUTO_ENABLE_POSSIBLE_BT_IDS);
    }

    @Override
    public long[] getEumAutoEnableNotPossibleBtIds()
    {
        return (long[]) payload.get(EUM_AUTO_ENABLE_NOT_POSSIBLE_BT_IDS);
    }

    @Override
    public void setBTRegistrationAttempted()
    {
        // Stores TRUE; no method in this class clears the flag once it is set.
        payload.put(B_T_REGISTRATION_ATTEMPTED, Boolean.TRUE);
    }

    @Override
    public void setTransactions(Collection<BusinessTransaction> transactions)
    {
        // Overwrites the entry that getTransactions reads, so after this call the getter returns
        // the reply's collection.
        payload.put(TRANSACTIONS, transactions);
    }

    @Override
    public void setInvalidTransactions(Collection<BusinessTransaction> transactions)
    {
        // Valid, invalid and unregistered transactions go under separate keys, so the three
        // results can be set in any order.
        payload.put(INVALID_TRANSACTIONS, transactions);
    }

    @Override
    public void setUnregisteredTransactions(Collection<BusinessTransaction> transactions)
    {
        payload.put(UNREGISTERED_TRANSACTIONS, transactions);
    }

    @Override
    public void setRegisteredBackends(Collection<UnresolvedBackendCallInfo> backends)
    {
        payload.put(REGISTERED_BACKENDS, backends);
    }

    @Override
    public void setInvalidBackends(Collection<UnresolvedBackendCallInfo> backends)
    {
        payload.put(INVALID_BACKENDS, backends);
    }

    @Override
    public void setUnregisteredBackends(Collection<UnresolvedBackendCallInfo> backends)
    {
        payload.put(UNREGISTERED_BACKENDS, backends);
    }

    @Override
    public void setResolvedBackendCallInfosMap(Map<Long, NodeResolutionInfo> resolvedBackends)
    {
        // The map is stored whole under one key and is not merged with any earlier map put there.
        payload.put(RESOLVED_BACKEND_CALL_INFOS_MAP, resolvedBackends);
    }

    @Override
    public void setRegisteredApplicationDiagnosticDataMap(Map<ApplicationDiagnosticDataType, Map<String, Long>> registered)
    {
        // A nested map whose outer key is a diagnostic data type and whose inner map goes from a
        // string to a Long; it is stored whole.
        payload.put(REGISTERED_APPLICATION_DIAGNOSTIC_DATA_MAP, registered);
    }

    @Override
    public void setRegisteredFederatedMetadataCollection(Collection<RegisteredMetadata> registered)
    {
        payload.put(REGISTERED_FEDERATED_METADATA_COLLECTION, registered);
    }
}
