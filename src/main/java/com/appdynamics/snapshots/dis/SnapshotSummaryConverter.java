/*
 * Translates protobuf snapshot messages into controller DTOs. convertToRSDList walks the summary's
 * request segment list and passes each entry to convert. convert copies scalar fields directly,
 * copies strings only when non-empty and nested messages only when present, and hands repeated and
 * nested parts to the stack trace, exit call and snapshot data helpers.
 * switchBackendIdInRequestContext is separate: it rebuilds a summary with its request context
 * backend id replaced. All methods are static and keep no state.
 */
package com.appdynamics.snapshots.dis;

import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.dis.snapshots.messages.TransactionExitPointType;
import com.appdynamics.dis.snapshots.utils.PropertiesConverter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;

import java.util.ArrayList;
import java.util.List;

public class SnapshotSummaryConverter {

    /**
     * Backend id that switchBackendIdInRequestContext writes in place of whatever the incoming
     * request context held.
     */
    static final String CONTROLLER_UNIQUE_ID_DEFAULT = "default";

    /**
     * Protobuf messages are immutable, so the header and request context are each rebuilt through
     * toBuilder and nested back up. The argument is left unchanged, and a new summary is returned
     * with every other field carried over.
     */
    public static SnapshotSummary switchBackendIdInRequestContext(SnapshotSummary processedPacket) {
        return processedPacket.toBuilder()
                .setHeader(processedPacket.getHeader().toBuilder()
                        .setRequestContext(processedPacket.getHeader().getRequestContext().toBuilder()
                                .setBackendId(CONTROLLER_UNIQUE_ID_DEFAULT))).build();
    }

    /**
     * Output keeps the order of the summary's rsds list; an empty list yields an empty ArrayList,
     * not null.
     */
    public static List<RequestSegmentData> convertToRSDList(SnapshotSummary snapshotSummary) {
        List<RequestSegmentData> rsds = new ArrayList<>();
        snapshotSummary.getRsdsList().forEach(rsd -> rsds.add(convert(rsd)));
        return rsds;
    }

    /**
     * Convert the protobuf RequestSegmentData to the Controller DTO RSD
     *
     * @param r - protobuf RequestSegmentData
     */
    private static RequestSegmentData convert(com.appdynamics.dis.snapshots.messages.RequestSegmentData r) {
        RequestSegmentData rsd = new RequestSegmentData();
        rsd.setId(r.getId());
        rsd.setApplicationComponentId(r.getApplicationComponentId());
        rsd.setApplicationComponentNodeId(r.getApplicationComponentNodeId());
        rsd.setApplicationId(r.getApplicationId());
        rsd.setArchived(r.getArchived());
        rsd.setAsync(r.getAsync());
        rsd.setBusinessTransactionId(r.getBusinessTransactionId());
        // Protobuf string getters return an empty string for unset fields, so each string below is
        // copied only when non-empty and the DTO otherwise keeps its own default. Numeric and
        // boolean fields are copied unconditionally, so unset ones arrive as zero or false.
        if (!r.getCallChain().isEmpty()) {
            rsd.setCallChain(r.getCallChain());
        }
        rsd.setCpuTimeTakenInMilliSecs(r.getCpuTimeTakenInMilliSecs());
        if (!r.getCriticalThreshold().isEmpty()) {
            rsd.setCriticalThreshold(r.getCriticalThreshold());
        }
        if (!r.getDeepDivePolicy().isEmpty()) {
            rsd.setDeepDivePolicy(r.getDeepDivePolicy());
        }
        rsd.setDelayedDeepDive(r.getDelayedDeepDive());
        rsd.setDelayedDeepDiveOffSet(r.getDelayedDeepDiveOffSet());
        if (!r.getDiagnosticSessionGUID().isEmpty()) {
            rsd.setDiagnosticSessionGUID(r.getDiagnosticSessionGUID());
        }
        rsd.setErrorOccured(r.getErrorOccured());
        if (!r.getErrorSummary().isEmpty()) {
            rsd.setErrorSummary(r.getErrorSummary());
        }
        rsd.setExitCallsDataTruncated(r.getExitCallsDataTruncated());
        if (!r.getExitCallsDataTruncationMessage().isEmpty()) {
            rsd.setExitCallsDataTruncationMessage(r.getExitCallsDataTruncationMessage());
        }
        rsd.setFirstInChain(r.getFirstInChain());
        rsd.setHasDeepDiveData(r.getHasDeepDiveData());
        if (!r.getHttpSessionID().isEmpty()) {
            rsd.setHttpSessionID(r.getHttpSessionID());
        }
        if (!r.getRequestGUID().isEmpty()) {
            rsd.setRequestGUID(r.getRequestGUID());
        }
        if (!r.getSecurityID().isEmpty()) {
            rsd.setSecurityID(r.getSecurityID());
        }
        rsd.setServerStartTime(r.getServerStartTime());
        rsd.setLocalStartTime(r.getLocalStartTime());
        if (!r.getStallDump().isEmpty()) {
            rsd.setStallDump(r.getStallDump());
        }
        if (!r.getSummary().isEmpty()) {
            rsd.setSummary(r.getSummary());
        }
        if (!r.getThreadID().isEmpty()) {
            rsd.setThreadID(r.getThreadID());
        }
        if (!r.getThreadName().isEmpty()) {
            rsd.setThreadName(r.getThreadName());
        }
        rsd.setTimeTakenInMilliSecs(r.getTimeTakenInMilliSecs());
        rsd.setUnresolvedCallInCallChain(r.getUnresolvedCallInCallChain());
        if (!r.getURL().isEmpty()) {
            rsd.setURL(r.getURL());
        }
        if (!r.getUserExperience().isEmpty()) {
            rsd.setUserExperience(r.getUserExperience());
        }
        if (!r.getWarningThreshold().isEmpty()) {
            rsd.setWarningThreshold(r.getWarningThreshold());
        }
        // These property maps always go through PropertiesConverter.map, even when empty; among
        // the map conversions only errorDetails, transactionProperties and dotnetProperty are
        // guarded by has-checks.
        rsd.setBusinessData(PropertiesConverter.map(r.getBusinessData()));
        rsd.setCookies(PropertiesConverter.map(r.getCookies()));
        if (!r.getErrorIDsList().isEmpty()) {
            // Repeated int64 fields arrive as List<Long>, and mapToLong unboxes them into the
            // primitive long[] the DTO takes. An empty list leaves the DTO field unset rather than
            // setting a zero-length array.
            rsd.setErrorIDs(r.getErrorIDsList().stream().mapToLong(l -> l).toArray());
        }
        if (r.hasErrorDetails()) {
            rsd.setErrorDetails(PropertiesConverter.map(r.getErrorDetails()));
        }
        rsd.setHttpHeaders(PropertiesConverter.map(r.getHttpHeaders()));
        rsd.setHttpParameters(PropertiesConverter.map(r.getHttpParameters()));
        rsd.setLogMessages(PropertiesConverter.map(r.getLogMessages()));
        rsd.setResponseHeaders(PropertiesConverter.map(r.getResponseHeaders()));
        rsd.setSessionKeys(PropertiesConverter.map(r.getSessionKeys()));
        rsd.setTransactionEvents(PropertiesConverter.map(r.getTransactionEvents()));
		if(r.hasTransactionProperties()) {
			rsd.setTransactionProperties(PropertiesConverter.map(r.getTransactionProperties()));
		}
        // The nested snapshot data is converted only when the message field is present; otherwise
        // the DTO gets no snapshot data.
        if (r.hasSnapshotData()) {
            rsd.setSnapshotData(convertTransactionSnapshotData(r.getSnapshotData()));
		}

        // Every converted segment is tagged with the isProtoBuf property set to True, whatever the
        // incoming message contains.
        rsd.setProperty("Dotnet Property", "isProtoBuf", "True", 0L, "");
        if (!r.getSnapshotExitCallsList().isEmpty()) {
            rsd.setSnapshotExitCalls(convertSnapshotExitCall(r.getSnapshotExitCallsList()));
        }
        if (!r.getSnapshotExitSequence().isEmpty()) {
            rsd.setSnapshotExitSequence(r.getSnapshotExitSequence());
        }
        if (!r.getStackTracesList().isEmpty()) {
            rsd.setStackTraces(convertStackTrace(r.getStackTracesList()));
        }
        if (!r.getServiceEndPointIdsList().isEmpty()) {
            rsd.setServiceEndPointIds(r.getServiceEndPointIdsList().stream().mapToLong(l -> l).toArray());
        }
        rsd.setEndToEndLatency(r.getEndToEndLatency());
        if (!r.getEndToEndUserExperience().isEmpty()) {
            rsd.setEndToEndUserExperience(r.getEndToEndUserExperience());
        }
        rsd.setTotalWaitTime(r.getTotalWaitTime());
        rsd.setTotalBlockTime(r.getTotalBlockTime());
        if (!r.getAsyncActivity().isEmpty()) {
            rsd.setAsyncActivity(r.getAsyncActivity());
        }
        rsd.setThreadPoolWaitTime(r.getThreadPoolWaitTime());
        if (!r.getThreadPoolName().isEmpty()) {
            rsd.setThreadPoolName(r.getThreadPoolName());
        }
        rsd.setEndSegment(r.getEndSegment());
        if (r.hasDotnetProperty()) {
            rsd.setDotnetProperty(PropertiesConverter.map(r.getDotnetProperty()));
        }
        rsd.setLocalID(r.getLocalID());
		return rsd;
	}
	/**
	 * Copies three fields per trace and keeps input order. The array is presized to the input
	 * length, which matches the list because each input element adds exactly one entry.
	 */
	private static StackTrace[] convertStackTrace(List<com.appdynamics.dis.snapshots.messages.StackTrace> stackTraceList) {
        List<StackTrace> stackTraces = new ArrayList<>();
        for (com.appdynamics.dis.snapshots.messages.StackTrace s : stackTraceList) {
            StackTrace stackTrace = new StackTrace();
            stackTrace.setApplicationDiagnosticDataName(s.getApplicationDiagnosticDataName());
            stackTrace.setApplicationDiagnosticDataId(s.getApplicationDiagnosticDataId());
            stackTrace.setExceptionMessage(s.getExceptionMessage());
            stackTraces.add(stackTrace);
        }
        return stackTraces.toArray(new StackTrace[stackTraceList.size()]);
	}
	/**
	 * Builds one DTO exit call per protobuf exit call, in input order. Strings follow the same
	 * skip-if-empty rule as convert.
	 */
	private static SnapshotExitCall[] convertSnapshotExitCall(List<com.appdynamics.dis.snapshots.messages.SnapshotExitCall> snapshotExitCallList) {
        List<SnapshotExitCall> snapshotExitCalls = new ArrayList<>();
        for (com.appdynamics.dis.snapshots.messages.SnapshotExitCall e : snapshotExitCallList) {
            SnapshotExitCall snapshotExitCall = new SnapshotExitCall();
            // UNKNOWN leaves the DTO type unset. Any other value is matched to the DTO enum by
            // constant name, so valueOf throws IllegalArgumentException if the DTO enum has no
            // constant of that name.
            if (e.getType() != TransactionExitPointType.UNKNOWN) {
                snapshotExitCall.setType(com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType.valueOf(e.getType().name()));
            }
            snapshotExitCall.setCustomExitPointId(e.getCustomExitPointId());
            if (!e.getDetailString().isEmpty()) {
                snapshotExitCall.setDetailString(e.getDetailString());
            }
            // Properties are mapped unconditionally, unlike the guarded string fields around them.
            snapshotExitCall.setProperties(PropertiesConverter.map(e.getProperties()));
            if (!e.getToComponentId().isEmpty()) {
                snapshotExitCall.setToComponentId(e.getToComponentId());
            }
            snapshotExitCall.setTimeTakenInMillis(e.getTimeTakenInMillis());
            snapshotExitCall.setCount(e.getCount());
            snapshotExitCall.setErrorCount(e.getErrorCount());
            if (!e.getErrorDetails().isEmpty()) {
                snapshotExitCall.setErrorDetails(e.getErrorDetails());
            }
            if (!e.getSnapshotSequenceCounter().isEmpty()) {
                snapshotExitCall.setSnapshotSequenceCounter(e.getSnapshotSequenceCounter());
            }
            if (!e.getCallingMethod().isEmpty()) {
                snapshotExitCall.setCallingMethod(e.getCallingMethod());
            }
            if (!e.getExitPointName().isEmpty()) {
                snapshotExitCall.setExitPointName(e.getExitPointName());
            }
            snapshotExitCall.setTimestamp(e.getTimestamp());
            if (!e.getRemoteSnapshotGuid().isEmpty()) {
                snapshotExitCall.setRemoteSnapshotGuid(e.getRemoteSnapshotGuid());
            }
            snapshotExitCalls.add(snapshotExitCall);
        }
        return snapshotExitCalls.toArray(new SnapshotExitCall[snapshotExitCallList.size()]);
	}
	/**
	 * Compressed bytes are copied out of the ByteString only when isCompressed is set. The
	 * original length and the flag are always copied, so an uncompressed message yields a DTO with
	 * its length and false but no data.
	 */
	private static TransactionSnapshotData convertTransactionSnapshotData(com.appdynamics.dis.snapshots.messages.TransactionSnapshotData transactionSnapshotData) {
        TransactionSnapshotData tsd = new TransactionSnapshotData();
        if (transactionSnapshotData.getIsCompressed()) {
            tsd.setCompressedData(transactionSnapshotData.getCompressedData().toByteArray());
        }
        tsd.setOriginalLength(transactionSnapshotData.getOriginalLength());
        tsd.setCompressed(transactionSnapshotData.getIsCompressed());
        return tsd;
	}
}
