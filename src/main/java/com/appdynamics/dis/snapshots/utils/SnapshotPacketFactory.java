/*
 * Builds the SnapshotPacket published to DIS from one agent upload. buildFor writes a header with
 * machine, node, agent type, receive time and request context. It then appends each request
 * segment, converted field by field through the private toProto overloads, together with process
 * summaries serialized by ProcessSnapshotDataFactory and machine summaries stored as protobuf
 * bytes. Reference fields that are null on the controller objects are left unset in the messages.
 */
package com.appdynamics.dis.snapshots.utils;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.UploadMetadata;
import com.appdynamics.dis.snapshots.messages.MachineSnapshotDataSummary;
import com.appdynamics.dis.snapshots.messages.ProcessSnapshotDataSummary;
import com.appdynamics.dis.snapshots.messages.SnapshotPacket;
import com.appdynamics.dis.snapshots.messages.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;
import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Builds the snapshot packet published to DIS from the snapshot data of one agent upload.
 */
public final class SnapshotPacketFactory {

    private SnapshotPacketFactory() {
    }

    /**
     * Machine snapshots arrive without a node (node id 0); every other upload comes from an app
     * agent.
     */
    public static AgentType inferAgentType(int nodeId) {
        // Example: node id 0 yields MACHINE_AGENT, while any other value, negative ones included,
        // yields APP_AGENT.
        return nodeId == 0 ? AgentType.MACHINE_AGENT : AgentType.APP_AGENT;
    }

    public static SnapshotPacket buildFor(int machineId, int nodeId, AgentType agentType, String accountKey,
                                          List<RequestSegmentData> rsds, List<ProcessSnapshotData> psds,
                                          List<AgentAPI.MachineSnapshotData> msds, RequestContext requestContext) {
        // The receive timestamp is the wall clock at the moment the packet is built, not a time
        // reported by the agent.
        UploadMetadata.Builder header = UploadMetadata.newBuilder()
                .setMachineId(machineId)
                .setNodeId(nodeId)
                .setAgentType(agentType)
                .setReceiveTimeStamp(System.currentTimeMillis())
                .setRequestContext(requestContext);
        // Generated protobuf setters throw NullPointerException on null, so a missing account key
        // leaves the field unset.
        if (accountKey != null) {
            header.setAccountKey(accountKey);
        }
        SnapshotPacket.Builder packet = SnapshotPacket.newBuilder().setHeader(header);
        // Segments keep the order of the input list.
        for (RequestSegmentData rsd : rsds) {
            packet.addRsds(toProto(rsd));
        }
        for (ProcessSnapshotData psd : psds) {
            // Process snapshots without a summary are dropped, so the packet can hold fewer
            // process entries than were uploaded.
            if (psd.getProcessSnapshotDataSummary() != null) {
                // The request id is copied beside the serialized bytes, so readers can name the
                // snapshot without deserializing it, and ProcessSnapshotDataFactory.map uses it in
                // its error message.
                packet.addPsdSummaries(ProcessSnapshotDataSummary.newBuilder()
                        .setSnapshotRequestID(psd.getProcessSnapshotDataSummary().getSnapshotRequestID())
                        .setSummary(ByteString.copyFrom(ProcessSnapshotDataFactory.serialize(psd.getProcessSnapshotDataSummary()))));
            }
        }
        // Each machine summary is kept as its serialized protobuf bytes, which
        // MachineSnapshotDataFactory.map parses back; every entry is assumed to carry a summary.
        for (AgentAPI.MachineSnapshotData msd : msds) {
            packet.addMsdSummaries(MachineSnapshotDataSummary.newBuilder()
                    .setSummary(msd.getMachineSnapshotDataSummary().toByteString()));
        }
        return packet.build();
    }

    /**
     * Copies a controller request segment into its DIS message. Primitive fields are set
     * unconditionally, while every reference field is checked for null first because protobuf
     * setters reject null; a skipped field reads back as the protobuf default. Package-private so
     * other code in this package can convert single segments.
     */
    static com.appdynamics.dis.snapshots.messages.RequestSegmentData toProto(RequestSegmentData rsd) {
        com.appdynamics.dis.snapshots.messages.RequestSegmentData.Builder b =
                com.appdynamics.dis.snapshots.messages.RequestSegmentData.newBuilder();
        b.setId(rsd.getId());
        b.setApplicationComponentId(rsd.getApplicationComponentId());
        b.setApplicationComponentNodeId(rsd.getApplicationComponentNodeId());
        b.setApplicationId(rsd.getApplicationId());
        b.setArchived(rsd.isArchived());
        b.setAsync(rsd.isAsync());
        b.setBusinessTransactionId(rsd.getBusinessTransactionId());
        if (rsd.getCallChain() != null) {
            b.setCallChain(rsd.getCallChain());
        }
        b.setCpuTimeTakenInMilliSecs(rsd.getCpuTimeTakenInMilliSecs());
        if (rsd.getCriticalThreshold() != null) {
            b.setCriticalThreshold(rsd.getCriticalThreshold());
        }
        if (rsd.getDeepDivePolicy() != null) {
            b.setDeepDivePolicy(rsd.getDeepDivePolicy());
        }
        b.setDelayedDeepDive(rsd.isDelayedDeepDive());
        b.setDelayedDeepDiveOffSet(rsd.getDelayedDeepDiveOffSet());
        if (rsd.getDiagnosticSessionGUID() != null) {
            b.setDiagnosticSessionGUID(rsd.getDiagnosticSessionGUID());
        }
        b.setErrorOccured(rsd.isErrorOccured());
        if (rsd.getErrorSummary() != null) {
            b.setErrorSummary(rsd.getErrorSummary());
        }
        b.setExitCallsDataTruncated(rsd.isExitCallsDataTruncated());
        if (rsd.getExitCallsDataTruncationMessage() != null) {
            b.setExitCallsDataTruncationMessage(rsd.getExitCallsDataTruncationMessage());
        }
        b.setFirstInChain(rsd.isFirstInChain());
        b.setHasDeepDiveData(rsd.isHasDeepDiveData());
        if (rsd.getHttpSessionID() != null) {
            b.setHttpSessionID(rsd.getHttpSessionID());
        }
        if (rsd.getRequestGUID() != null) {
            b.setRequestGUID(rsd.getRequestGUID());
        }
        if (rsd.getSecurityID() != null) {
            b.setSecurityID(rsd.getSecurityID());
        }
        b.setServerStartTime(rsd.getServerStartTime());
        b.setLocalStartTime(rsd.getLocalStartTime());
        if (rsd.getStallDump() != null) {
            b.setStallDump(rsd.getStallDump());
        }
        if (rsd.getSummary() != null) {
            b.setSummary(rsd.getSummary());
        }
        if (rsd.getThreadID() != null) {
            b.setThreadID(rsd.getThreadID());
        }
        if (rsd.getThreadName() != null) {
            b.setThreadName(rsd.getThreadName());
        }
        b.setTimeTakenInMilliSecs(rsd.getTimeTakenInMilliSecs());
        b.setUnresolvedCallInCallChain(rsd.isUnresolvedCallInCallChain());
        if (rsd.getURL() != null) {
            b.setURL(rsd.getURL());
        }
        if (rsd.getUserExperience() != null) {
            b.setUserExperience(rsd.getUserExperience());
        }
        if (rsd.getWarningThreshold() != null) {
            b.setWarningThreshold(rsd.getWarningThreshold());
        }
        // Name/value arrays go through PropertiesConverter.toProperties, which drops null pairs.
        if (rsd.getBusinessData() != null) {
            b.setBusinessData(PropertiesConverter.toProperties(rsd.getBusinessData()));
        }
        if (rsd.getCookies() != null) {
            b.setCookies(PropertiesConverter.toProperties(rsd.getCookies()));
        }
        // Id arrays are appended one element at a time in array order; a null array leaves the
        // repeated field empty.
        if (rsd.getErrorIDs() != null) {
            for (long id : rsd.getErrorIDs()) {
                b.addErrorIDs(id);
            }
        }
        if (rsd.getErrorDetails() != null) {
            b.setErrorDetails(PropertiesConverter.toProperties(rsd.getErrorDetails()));
        }
        if (rsd.getHttpHeaders() != null) {
            b.setHttpHeaders(PropertiesConverter.toProperties(rsd.getHttpHeaders()));
        }
        if (rsd.getHttpParameters() != null) {
            b.setHttpParameters(PropertiesConverter.toProperties(rsd.getHttpParameters()));
        }
        if (rsd.getLogMessages() != null) {
            b.setLogMessages(PropertiesConverter.toProperties(rsd.getLogMessages()));
        }
        if (rsd.getResponseHeaders() != null) {
            b.setResponseHeaders(PropertiesConverter.toProperties(rsd.getResponseHeaders()));
        }
        if (rsd.getSessionKeys() != null) {
            b.setSessionKeys(PropertiesConverter.toProperties(rsd.getSessionKeys()));
        }
        if (rsd.getTransactionEvents() != null) {
            b.setTransactionEvents(PropertiesConverter.toProperties(rsd.getTransactionEvents()));
        }
        if (rsd.getTransactionProperties() != null) {
            b.setTransactionProperties(PropertiesConverter.toProperties(rsd.getTransactionProperties()));
        }
        // The nested snapshot data, exit calls and stack traces use the private overloads below,
        // and list order is preserved.
        if (rsd.getSnapshotData() != null) {
            b.setSnapshotData(toProto(rsd.getSnapshotData()));
        }
        if (rsd.getSnapshotExitCalls() != null) {
            for (SnapshotExitCall exitCall : rsd.getSnapshotExitCalls()) {
                b.addSnapshotExitCalls(toProto(exitCall));
            }
        }
        if (rsd.getSnapshotExitSequence() != null) {
            b.setSnapshotExitSequence(rsd.getSnapshotExitSequence());
        }
        if (rsd.getStackTraces() != null) {
            for (StackTrace stackTrace : rsd.getStackTraces()) {
                b.addStackTraces(toProto(stackTrace));
            }
        }
        if (rsd.getServiceEndPointIds() != null) {
            for (long id : rsd.getServiceEndPointIds()) {
                b.addServiceEndPointIds(id);
            }
        }
        b.setEndToEndLatency(rsd.getEndToEndLatency());
        if (rsd.getEndToEndUserExperience() != null) {
            b.setEndToEndUserExperience(rsd.getEndToEndUserExperience());
        }
        b.setTotalWaitTime(rsd.getTotalWaitTime());
        b.setTotalBlockTime(rsd.getTotalBlockTime());
        if (rsd.getAsyncActivity() != null) {
            b.setAsyncActivity(rsd.getAsyncActivity());
        }
        b.setThreadPoolWaitTime(rsd.getThreadPoolWaitTime());
        if (rsd.getThreadPoolName() != null) {
            b.setThreadPoolName(rsd.getThreadPoolName());
        }
        b.setEndSegment(rsd.isEndSegment());
        if (rsd.getDotnetProperty() != null) {
            b.setDotnetProperty(PropertiesConverter.toProperties(rsd.getDotnetProperty()));
        }
        b.setLocalID(rsd.getLocalID());
        return b.build();
    }

    /**
     * Copies the snapshot payload and its compression flag and original length;
     * ByteString.copyFrom copies the array, so later changes to the source bytes do not reach the
     * message.
     */
    private static com.appdynamics.dis.snapshots.messages.TransactionSnapshotData toProto(TransactionSnapshotData data) {
        com.appdynamics.dis.snapshots.messages.TransactionSnapshotData.Builder b =
                com.appdynamics.dis.snapshots.messages.TransactionSnapshotData.newBuilder()
                        .setOriginalLength(data.getOriginalLength())
                        .setIsCompressed(data.isCompressed());
        if (data.getCompressedData() != null) {
            b.setCompressedData(ByteString.copyFrom(data.getCompressedData()));
        }
        return b.build();
    }

    /**
     * Maps the exit call type by enum constant name, so a controller type of X becomes
     * TransactionExitPointType.X. A null type becomes UNKNOWN, and a name with no matching message
     * constant makes valueOf throw IllegalArgumentException. The numeric counts and timestamp are
     * copied as they are, and null reference fields are left unset.
     */
    private static com.appdynamics.dis.snapshots.messages.SnapshotExitCall toProto(SnapshotExitCall exitCall) {
        com.appdynamics.dis.snapshots.messages.SnapshotExitCall.Builder b =
                com.appdynamics.dis.snapshots.messages.SnapshotExitCall.newBuilder()
                        .setType(exitCall.getType() == null ? TransactionExitPointType.UNKNOWN
                                         : TransactionExitPointType.valueOf(exitCall.getType().name()))
                        .setCustomExitPointId(exitCall.getCustomExitPointId())
                        .setTimeTakenInMillis(exitCall.getTimeTakenInMillis())
                        .setCount(exitCall.getCount())
                        .setErrorCount(exitCall.getErrorCount())
                        .setTimestamp(exitCall.getTimestamp());
        if (exitCall.getProperties() != null) {
            b.setProperties(PropertiesConverter.toProperties(exitCall.getProperties()));
        }
        if (exitCall.getDetailString() != null) {
            b.setDetailString(exitCall.getDetailString());
        }
        if (exitCall.getToComponentId() != null) {
            b.setToComponentId(exitCall.getToComponentId());
        }
        if (exitCall.getErrorDetails() != null) {
            b.setErrorDetails(exitCall.getErrorDetails());
        }
        if (exitCall.getSnapshotSequenceCounter() != null) {
            b.setSnapshotSequenceCounter(exitCall.getSnapshotSequenceCounter());
        }
        if (exitCall.getCallingMethod() != null) {
            b.setCallingMethod(exitCall.getCallingMethod());
        }
        if (exitCall.getExitPointName() != null) {
            b.setExitPointName(exitCall.getExitPointName());
        }
        if (exitCall.getRemoteSnapshotGuid() != null) {
            b.setRemoteSnapshotGuid(exitCall.getRemoteSnapshotGuid());
        }
        return b.build();
    }

    /**
     * Keeps only the diagnostic data id, its name and the exception message of a stack trace, with
     * null strings left unset.
     */
    private static com.appdynamics.dis.snapshots.messages.StackTrace toProto(StackTrace stackTrace) {
        com.appdynamics.dis.snapshots.messages.StackTrace.Builder b =
                com.appdynamics.dis.snapshots.messages.StackTrace.newBuilder()
                        .setApplicationDiagnosticDataId(stackTrace.getApplicationDiagnosticDataId());
        if (stackTrace.getApplicationDiagnosticDataName() != null) {
            b.setApplicationDiagnosticDataName(stackTrace.getApplicationDiagnosticDataName());
        }
        if (stackTrace.getExceptionMessage() != null) {
            b.setExceptionMessage(stackTrace.getExceptionMessage());
        }
        return b.build();
    }
}
