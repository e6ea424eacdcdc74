/*
 * Parses an agent's business transaction registration upload and collects the controller's answer
 * to it. The servlet constructor parses the body once and takes the account key from it when
 * present. It also turns each list of Java serialized entries into DTO collections held in final
 * fields. Node id, backend call ids, diagnostic data and EUM id lists are instead read from the
 * parsed message on each call. Registration code fills the shared response builder through the
 * setters, and getResponseMessage builds the reply from whatever has been set by then. The
 * logger-only constructor gives an empty request whose getters return empty collections, zero or
 * null.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.RegisteredMetadata;
import com.fenvetra.ee.controller.api.dto.federation.UnregisteredMetadataKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.exitcall.FederatedUnresolvedBackendKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.IBTControllerRegistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Business transaction, backend and diagnostic data registration uploaded by an agent as a
 * DTOProtocolBuffers.BTRegistrationRequest ("btregistration_PB_"). The reply is a
 * BTRegistrationResponse with the registration results.
 */
public class BTRegistrationProtocolBufferRequest extends AProtocolBufferRequest implements IBTControllerRegistrationRequest
{
    /**
     * The parsed upload. In the logger-only constructor it is the protocol buffer default
     * instance, so every field reads as unset, zero or empty.
     */
    private final DTOProtocolBuffers.BTRegistrationRequest message;
    /**
     * Accumulates the reply across setter calls. It becomes a message only in getResponseMessage,
     * so setters called after that do not change a message already built.
     */
    private final DTOProtocolBuffers.BTRegistrationResponse.Builder response = DTOProtocolBuffers.BTRegistrationResponse.newBuilder();

    /**
     * Decoded once at construction. The getters hand out these same instances, so changes made by
     * one caller are seen by later callers.
     */
    private final Collection<BusinessTransaction> transactions;
    private final Collection<UnresolvedBackendCallInfo> unresolvedBackendCallInfos;
    private final FederatedUnresolvedBackendKey[] federatedUnresolvedBackendsToResolve;
    private final Collection<UnregisteredMetadataKey> unregisteredFederatedMetadataKeys;

    public BTRegistrationProtocolBufferRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            // A malformed body is reported as RequestReadException carrying the request url, so no
            // instance exists for an unreadable upload.
            this.message = DTOProtocolBuffers.BTRegistrationRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            throw new RequestReadException("Failed to read bt registration request " + url, e);
        }
        if (message.hasAccountKey()) {
            setAccountKey(message.getAccountKey());
        }
        // Decoding happens here, up front. One entry that fails to deserialize or has the wrong
        // class throws RequestReadException and rejects the whole upload. An empty entry becomes a
        // null element of the collection.
        this.transactions = ProtocolBufferSerialization.fromBytesList(message.getTransactionsList(), BusinessTransaction.class);
        this.unresolvedBackendCallInfos = ProtocolBufferSerialization.fromBytesList(message.getUnresolvedBackendCallInfosList(),
                UnresolvedBackendCallInfo.class);
        // Decoded through a list and copied into an array because the interface exposes an array.
        // With no entries this is a zero-length array.
        this.federatedUnresolvedBackendsToResolve = ProtocolBufferSerialization.fromBytesList(
                message.getFederatedUnresolvedBackendsToResolveList(), FederatedUnresolvedBackendKey.class)
                .toArray(new FederatedUnresolvedBackendKey[0]);
        this.unregisteredFederatedMetadataKeys = ProtocolBufferSerialization.fromBytesList(
                message.getUnregisteredFederatedMetadataKeysList(), UnregisteredMetadataKey.class);
    }

    public BTRegistrationProtocolBufferRequest(ILogger logger)
    {
        super(logger);
        this.message = DTOProtocolBuffers.BTRegistrationRequest.getDefaultInstance();
        this.transactions = new ArrayList<BusinessTransaction>();
        this.unresolvedBackendCallInfos = new ArrayList<UnresolvedBackendCallInfo>();
        this.federatedUnresolvedBackendsToResolve = new FederatedUnresolvedBackendKey[0];
        this.unregisteredFederatedMetadataKeys = new ArrayList<UnregisteredMetadataKey>();
    }

    /**
     * Converts diagnostic data messages into unregistered diagnostic data objects.
     *
     * @param messages the diagnostic data of a request
     * @param applicationComponentNodeId the node that reported them, or null to keep the node id of
     *            each message
     * @param applicationComponentDiagnosticData true when the data belong to the tier rather than
     *            to the node, in addition to those whose message says so
     */
    public static Collection<ApplicationDiagnosticData> getUnregisteredApplicationDiagnosticData(
            List<DTOProtocolBuffers.ApplicationDiagnosticData> messages, Long applicationComponentNodeId,
            boolean applicationComponentDiagnosticData)
    {
        // Builds one unregistered DTO per message in input order; an empty input list gives an
        // empty result.
        List<ApplicationDiagnosticData> result = new ArrayList<ApplicationDiagnosticData>(messages.size());
        for (DTOProtocolBuffers.ApplicationDiagnosticData add : messages) {
            ApplicationDiagnosticData data = new ApplicationDiagnosticData();
            data.setName(add.getName());
            data.setKey(add.getKey());
            if (add.hasDiagnosticType()) {
                // The type arrives as the enum constant name, the same form
                // setRegisteredApplicationDiagnosticDataMap writes with name(). A name with no
                // matching constant throws IllegalArgumentException and aborts the whole
                // conversion.
                data.setDiagnosticType(ApplicationDiagnosticDataType.valueOf(add.getDiagnosticType()));
            }
            if (add.hasEntityDefinition()) {
                DTOProtocolBuffers.EntityDefinition entity = add.getEntityDefinition();
                data.setEntityDefinition(new EntityDefinition(EntityType.valueOf(entity.getEntityType()), entity.getEntityId()));
            }
            data.setApplicationComponentId(add.getApplicationComponentId());
            // A non-null argument overrides every message's own node id. For example, with
            // argument 42 a message carrying node 7 still ends up with 42.
            data.setApplicationComponentNodeId(applicationComponentNodeId != null ? applicationComponentNodeId
                    : add.getApplicationComponentNodeId());
            // The flag is an OR: true here marks every item as tier data, while false keeps each
            // message's own flag.
            data.setApplicationComponentDiagnosticData(applicationComponentDiagnosticData || add.getApplicationComponentDiagnosticData());
            if (add.hasSummary()) {
                data.setSummary(add.getSummary());
            }
            if (add.hasDetails()) {
                // Copies the bytes out of the ByteString so the DTO holds a plain array.
                data.setDetails(add.getDetails().toByteArray());
            }
            // With no meta info the setter is skipped, leaving the DTO's own default rather than
            // an empty array.
            if (add.getMetaInfoCount() > 0) {
                NameValuePair[] metaInfo = new NameValuePair[add.getMetaInfoCount()];
                for (int i = 0; i < metaInfo.length; i++) {
                    // Pairs keep the message order. For two entries the array has length 2, and
                    // index 0 holds the first name and value.
                    metaInfo[i] = new NameValuePair(add.getMetaInfo(i).getName(), add.getMetaInfo(i).getValue());
                }
                data.setMetaInfo(metaInfo);
            }
            data.setExcluded(add.getExcluded());
            result.add(data);
        }
        return result;
    }

    @Override
    protected MessageLite getResponseMessage()
    {
        // Built from the builder as it stands at this call, so all setters meant for the reply
        // must run first.
        return response.build();
    }

    @Override
    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack)
    {
        // A null piggyback leaves any earlier one in the reply instead of clearing it.
        if (piggyBack != null) {
            response.setPiggyBack(ProtocolBufferSerialization.toBytes(piggyBack));
        }
    }

    @Override
    public long getComponentNodeId()
    {
        // Protocol buffer getter, so an upload without a node id yields 0.
        return message.getComponentNodeId();
    }

    @Override
    public Collection<BusinessTransaction> getTransactions()
    {
        return transactions;
    }

    @Override
    public Collection<UnresolvedBackendCallInfo> getUnresolvedBackendCallInfos()
    {
        return unresolvedBackendCallInfos;
    }

    @Override
    public Set<Long> getBackendCallIdsToResolve()
    {
        // Builds a new set on every call. It drops duplicate ids but keeps first-seen order; for
        // example, ids 5, 3, 5 give {5, 3}.
        return new LinkedHashSet<Long>(message.getBackendCallIdsToResolveList());
    }

    @Override
    public FederatedUnresolvedBackendKey[] getFederatedUnresolvedBackendsToResolve()
    {
        return federatedUnresolvedBackendsToResolve;
    }

    @Override
    public Collection<ApplicationDiagnosticData> getUnregisteredApplicationDiagnosticData()
    {
        // Passes the upload's own node id, which is never null once boxed, so each item is stamped
        // with this request's node (0 when unset). Passing false leaves the tier flag to each
        // message.
        return getUnregisteredApplicationDiagnosticData(message.getUnregisteredApplicationDiagnosticDataList(),
                message.getComponentNodeId(), false);
    }

    @Override
    public Collection<UnregisteredMetadataKey> getUnregisteredFederatedMetadataKeys()
    {
        return unregisteredFederatedMetadataKeys;
    }

    @Override
    public long[] getEumAutoEnablePossibleBtIds()
    {
        // No ids gives null, not an empty array, so callers must check for null. Otherwise the ids
        // are unboxed in list order.
        return message.getEumAutoEnablePossibleBtIdsCount() == 0 ? null
                : ProtocolBufferSerialization.toLongArray(message.getEumAutoEnablePossibleBtIdsList());
    }

    @Override
    public long[] getEumAutoEnableNotPossibleBtIds()
    {
        // Same null-for-empty rule as the possible list above.
        return message.getEumAutoEnableNotPossibleBtIdsCount() == 0 ? null
                : ProtocolBufferSerialization.toLongArray(message.getEumAutoEnableNotPossibleBtIdsList());
    }

    @Override
    public void setBTRegistrationAttempted()
    {
        // Only ever sets the flag to true; nothing in this class resets it.
        response.setBtRegistrationAttempted(true);
    }

    @Override
    public void setTransactions(Collection<BusinessTransaction> transactions)
    {
        // Clearing first makes every call replace the previous list rather than append. A null
        // collection leaves the list empty, since toBytesList yields no entries for it.
        response.clearTransactions().addAllTransactions(ProtocolBufferSerialization.toBytesList(transactions));
    }

    @Override
    public void setInvalidTransactions(Collection<BusinessTransaction> transactions)
    {
        response.clearInvalidTransactions().addAllInvalidTransactions(ProtocolBufferSerialization.toBytesList(transactions));
    }

    @Override
    public void setUnregisteredTransactions(Collection<BusinessTransaction> transactions)
    {
        response.clearUnregisteredTransactions().addAllUnregisteredTransactions(ProtocolBufferSerialization.toBytesList(transactions));
    }

    @Override
    public void setRegisteredBackends(Collection<UnresolvedBackendCallInfo> backends)
    {
        // Follows the same replace-not-append rule as the transaction setters; each entry is one
        // Java serialized UnresolvedBackendCallInfo.
        response.clearRegisteredBackends().addAllRegisteredBackends(ProtocolBufferSerialization.toBytesList(backends));
    }

    @Override
    public void setInvalidBackends(Collection<UnresolvedBackendCallInfo> backends)
    {
        response.clearInvalidBackends().addAllInvalidBackends(ProtocolBufferSerialization.toBytesList(backends));
    }

    @Override
    public void setUnregisteredBackends(Collection<UnresolvedBackendCallInfo> backends)
    {
        response.clearUnregisteredBackends().addAllUnregisteredBackends(ProtocolBufferSerialization.toBytesList(backends));
    }

    @Override
    public void setResolvedBackendCallInfosMap(Map<Long, NodeResolutionInfo> resolvedBackends)
    {
        // Null removes the map from the reply altogether, whereas an empty map is still serialized
        // and sent.
        if (resolvedBackends == null) {
            response.clearResolvedBackendCallInfosMap();
        }
        else {
            // The map is copied into a HashMap first, so the serialized object is always a HashMap
            // whatever map class the caller passed. Later changes to the caller's map do not reach
            // the reply.
            response.setResolvedBackendCallInfosMap(ProtocolBufferSerialization.toBytes(new HashMap<Long, NodeResolutionInfo>(resolvedBackends)));
        }
    }

    @Override
    public void setRegisteredApplicationDiagnosticDataMap(Map<ApplicationDiagnosticDataType, Map<String, Long>> registered)
    {
        // Cleared before the null check, so a null argument also removes entries set by an earlier
        // call.
        response.clearRegisteredApplicationDiagnosticData();
        if (registered == null) {
            return;
        }
        // Flattens the nested map to one entry per type and key. For example, type A with keys "x"
        // mapped to 1 and "y" mapped to 2 becomes two entries: (A, "x", 1) and (A, "y", 2).
        for (Map.Entry<ApplicationDiagnosticDataType, Map<String, Long>> byType : registered.entrySet()) {
            for (Map.Entry<String, Long> byKey : byType.getValue().entrySet()) {
                response.addRegisteredApplicationDiagnosticData(DTOProtocolBuffers.RegisteredApplicationDiagnosticData.newBuilder()
                        .setDiagnosticType(byType.getKey().name())
                        .setKey(byKey.getKey())
                        .setId(byKey.getValue()));
            }
        }
    }

    @Override
    public void setRegisteredFederatedMetadataCollection(Collection<RegisteredMetadata> registered)
    {
        // Replaces earlier entries; each entry is one Java serialized RegisteredMetadata.
        response.clearRegisteredFederatedMetadata().addAllRegisteredFederatedMetadata(ProtocolBufferSerialization.toBytesList(registered));
    }
}
