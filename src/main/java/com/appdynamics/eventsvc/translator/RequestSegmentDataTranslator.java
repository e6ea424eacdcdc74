/*
 * Converts request segment records to event-service data points and back again. toEventServiceDTO
 * copies the identity fields, then builds a summary, a list of exit calls and a list of property
 * groups, each group tagged with a text label. fromEventServiceDTO reverses this, and
 * updateRSDProperties dispatches on those same labels, so each label written by
 * createRSDPointProperties needs a matching case there or reading it back throws. Thread pool wait
 * time, thread pool name and end segment are folded into the transaction property group on write
 * and pulled out again on read. Snapshot bytes stay compressed in the data point and are inflated
 * on read by one of two converters, chosen by a dotnet "isProtoBuf" property.
 */
package com.appdynamics.eventsvc.translator;

import com.appdynamics.eventsvc.dto.RequestSegmentDataPoint;
import com.appdynamics.eventsvc.dto.RequestSegmentDataPoint.ExitCall;
import com.appdynamics.eventsvc.dto.RequestSegmentDataPoint.RSDProperties;
import com.appdynamics.eventsvc.dto.RequestSegmentDataPoint.RSDSummary;
import com.appdynamics.eventsvc.shared.EventServiceException;
import com.appdynamics.eventsvc.shared.PropertyAttributes;
import com.appdynamics.eventsvc.util.EventServiceDTOTranslator;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.beans.agent.db.RequestDataInserter;
import com.fenvetra.ee.snapshot.ProtobufRSDConvertor;
import com.fenvetra.ee.snapshot.SnapshotConverter;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields, so each conversion depends only on its argument and one instance can serve any
 * number of calls.
 */
public class RequestSegmentDataTranslator<T extends RequestSegmentDataPoint, E extends RequestSegmentData> implements EventServiceDTOTranslator<T, E> {

    /**
     * Builds a new data point from a request segment in three independent parts (summary, exit
     * calls, property groups) after copying the id, GUID, server start time and archived flag. For
     * example, a server start time of 1500 gives a pickup timestamp of 1500, while 0 gives the
     * current wall-clock time.
     */
    @Override
    public RequestSegmentDataPoint toEventServiceDTO(RequestSegmentData rsd) throws IOException {
        RequestSegmentDataPoint requestSegmentDataPoint = new RequestSegmentDataPoint();

        requestSegmentDataPoint.setServerStartTimeMsec(rsd.getServerStartTime());
        requestSegmentDataPoint.setRequestGuid(rsd.getRequestGUID());
        requestSegmentDataPoint.setRequestId(rsd.getId());
        requestSegmentDataPoint.setArchived(rsd.isArchived());
        //pin pickup time to the server start time, or to now if the start time is 0
        requestSegmentDataPoint.setPickupTimestamp(rsd.getServerStartTime() != 0 ? rsd.getServerStartTime() : System.currentTimeMillis());


        // The exit call list is null when the segment has no exit calls, while the property list
        // is always non-null, possibly empty; updateRSDProperties relies on that non-null list.
        requestSegmentDataPoint.setRsdSummary(createRSDPointSummary(rsd));
        requestSegmentDataPoint.setExitCalls(createRSDPointExitCalls(rsd));
        requestSegmentDataPoint.setRsdProperties(createRSDPointProperties(rsd));

        return requestSegmentDataPoint;
    }

    /**
     * Copies the scalar summary fields one to one; updateRSDSummary reads the same fields back in
     * the same grouping, so a field added here needs a matching line there.
     */
    private RSDSummary createRSDPointSummary(RequestSegmentData rsd) throws IOException {
        RSDSummary rsdSummary = new RSDSummary();
        // Basic business transaction data
        rsdSummary.setBtId(rsd.getBusinessTransactionId());
        rsdSummary.setAppId(rsd.getApplicationId());
        rsdSummary.setTierId(rsd.getApplicationComponentId());
        rsdSummary.setNodeId(rsd.getApplicationComponentNodeId());

        // Status fields
        rsdSummary.setFirstInChain(rsd.isFirstInChain());
        rsdSummary.setErrorOccurred(rsd.isErrorOccured());
        rsdSummary.setErrorSummary(rsd.getErrorSummary());
        rsdSummary.setSummary(rsd.getSummary());
        rsdSummary.setTimeTakenInMilliSecs(rsd.getTimeTakenInMilliSecs());
        rsdSummary.setCpuTimeTakenInMilliSecs(rsd.getCpuTimeTakenInMilliSecs());

        // snapshot data
        rsdSummary.setHasDeepDiveData(rsd.isHasDeepDiveData());
        // Bytes are copied only when the deep-dive flag is set and snapshot data is present, and
        // they stay compressed; the original length is kept so the reader can rebuild the wrapper
        // needed to inflate them.
        if (rsdSummary.isHasDeepDiveData() && null != rsd.getSnapshotData()) {
            rsdSummary.setOriginalLength(rsd.getSnapshotData().getOriginalLength());
            rsdSummary.setSnapshotData(rsd.getSnapshotData().getCompressedData());
        }

        // Additional data for the request segment
        rsdSummary.setCallChain(rsd.getCallChain());
        rsdSummary.setUnresolvedCallInChain(rsd.isUnresolvedCallInCallChain());
        rsdSummary.setAsync(rsd.isAsync());
        rsdSummary.setLocalId(rsd.getLocalID());
        rsdSummary.setUserExperience(rsd.getUserExperience());
        rsdSummary.setDiagnosticSessionGuid(rsd.getDiagnosticSessionGUID());
        rsdSummary.setDeepDivePolicy(rsd.getDeepDivePolicy());
        rsdSummary.setDelayedDeepDive(rsd.isDelayedDeepDive());
        rsdSummary.setDelayedDeepDiveOffSet(rsd.getDelayedDeepDiveOffSet());
        rsdSummary.setExitCallsDataTruncated(rsd.isExitCallsDataTruncated());
        rsdSummary.setExitCallsDataTruncatedMessage(rsd.getExitCallsDataTruncationMessage());
        rsdSummary.setSnapshotExitSequence(rsd.getSnapshotExitSequence());
        rsdSummary.setUrl(rsd.getURL());
        rsdSummary.setHttpSessionId(rsd.getHttpSessionID());
        rsdSummary.setSecurityId(rsd.getSecurityID());
        rsdSummary.setThreadId(rsd.getThreadID());
        rsdSummary.setThreadName(rsd.getThreadName());
        rsdSummary.setWarningThreshold(rsd.getWarningThreshold());
        rsdSummary.setCriticalThreshold(rsd.getCriticalThreshold());
        rsdSummary.setLocalStartTimeMsec(rsd.getLocalStartTime());
        rsdSummary.setStallDump(rsd.getStallDump());
        return rsdSummary;
    }

    /**
     * Returns null instead of an empty list for a null or zero-length array; updateRSDExitCalls
     * turns both null and empty back into a zero-length array, so such a segment reads back with
     * an empty array rather than null.
     */
    private List<ExitCall> createRSDPointExitCalls(RequestSegmentData rsd) {
        if (rsd.getSnapshotExitCalls() == null || rsd.getSnapshotExitCalls().length == 0) {
            return null;
        }
        int exitCallCount = rsd.getSnapshotExitCalls().length;
        List<ExitCall> exitCalls = new ArrayList<ExitCall>(exitCallCount);
        for (int i = 0; i < rsd.getSnapshotExitCalls().length; i++) {
            ExitCall ec = new ExitCall();
            SnapshotExitCall exitCall = rsd.getSnapshotExitCalls()[i];
            // ExitCall summary info
            ec.setCustomExitPointId(exitCall.getCustomExitPointId());
            ec.setDetailString(exitCall.getDetailString());
            // Exit call properties are flattened to one string here and parsed back with
            // setPropertiesFromString on read.
            ec.setExitCallProperties(exitCall.getPropertiesAsString());
            ec.setToComponentId(exitCall.getToComponentId());
            ec.setTimeTakenInMilliSecs(exitCall.getTimeTakenInMillis());
            ec.setCount(exitCall.getCount());
            ec.setErrorCount(exitCall.getErrorCount());
            ec.setErrorDetails(exitCall.getErrorDetails());
            ec.setSnapshotSequenceCounter(exitCall.getSnapshotSequenceCounter());
            ec.setCallingMethod(exitCall.getCallingMethod());
            // Each snapshot exit call is expected to carry an exit point call, since it is
            // dereferenced without a null check.
            TransactionExitPointCall transactionExitPointCall = exitCall.getExitPointCall();
            // Custom exit points get a null exit point name and are identified only by the custom
            // exit point id copied above; every other exit point gets its type as the name.
            ec.setExitPointName(transactionExitPointCall.isCustomExitPoint() ? null : transactionExitPointCall.getExitPointType());
            exitCalls.add(ec);
        }
        return exitCalls;
    }

    /**
     * Each non-null source array becomes one labelled group, and an absent array produces no
     * group, so on read the matching field is simply left unset. The reader does not depend on
     * group order, but each label is expected at most once, because a later group with the same
     * label would overwrite the earlier one.
     */
    private List<RSDProperties> createRSDPointProperties(RequestSegmentData rsd) {

        List<RSDProperties> rsdPropList = new ArrayList<RSDProperties>();
        if (rsd.getErrorIDs() != null) {
            // Error IDs carry no names or values, only one propNum per attribute, and are read
            // back with toPropNums; unlike SEP ids, an empty array still produces an empty group.
            rsdPropList.add(createRSDPointProperty("Error IDs", null, rsd.getErrorIDs(), null));
        }
        if (rsd.getErrorDetails() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Error Detail", rsd.getErrorDetails()));
        }
        if (rsd.getHttpParameters() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Http Parameter", rsd.getHttpParameters()));
        }
        if (rsd.getBusinessData() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Business Data", rsd.getBusinessData()));
        }
        if (rsd.getCookies() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Cookie", rsd.getCookies()));
        }
        if (rsd.getHttpHeaders() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Http Header", rsd.getHttpHeaders()));
        }
        if (rsd.getSessionKeys() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Session Key", rsd.getSessionKeys()));
        }
        if (rsd.getResponseHeaders() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Response Header", rsd.getResponseHeaders()));
        }
        if (rsd.getLogMessages() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Log Message", rsd.getLogMessages()));
        }
        if (rsd.getTransactionProperties() != null) {
            // Transaction properties go through a helper so that the thread pool and end segment
            // extras can be appended to the same group.
            addTransactionProperties(rsd, rsdPropList);
        }
        if (rsd.getTransactionEvents() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Transaction Event", rsd.getTransactionEvents()));
        }
        if (rsd.getDotnetProperty() != null) {
            rsdPropList.add(createRSDPointPropertyLite("Dotnet Property", rsd.getDotnetProperty()));
        }
        // Both arrays are sized to the trace count and handed to
        // RequestDataInserter.populateStackTraceProperties. setStackTrace later rebuilds each
        // trace from one attribute's propNum and value, so the two arrays must stay index-aligned.
        if (rsd.getStackTraces() != null) {
            StackTrace[] stackTraces = rsd.getStackTraces();
            NameValuePair[] pairs = new NameValuePair[stackTraces.length];
            long[] ids = new long[stackTraces.length];
            RequestDataInserter.populateStackTraceProperties(pairs, ids, stackTraces);
            rsdPropList.add(createRSDPointProperty("Stack Traces", pairs, ids, null));
        }
        // An empty SEP id array is skipped, so reading back leaves the field unset instead of
        // setting an empty array.
        if (rsd.getServiceEndPointIds() != null && rsd.getServiceEndPointIds().length != 0) {
            rsdPropList.add(createRSDPointProperty("SEP Ids", null, rsd.getServiceEndPointIds(), null));
        }
        // -1 marks a missing latency, and both the latency and the user experience are needed. The
        // result is a single attribute whose name is the request GUID, for example {name=guid,
        // propNum=250, propStr="NORMAL"}. setEndToEndLatency accepts only a group with exactly one
        // attribute.
        if (rsd.getEndToEndLatency() != -1 && rsd.getEndToEndUserExperience() != null) {
            rsdPropList.add(createRSDPointProperty("End To End Latency", new NameValuePair[] {new NameValuePair(rsd.getRequestGUID(), null)}, new long[] {rsd
                    .getEndToEndLatency()}, new String[] {rsd.getEndToEndUserExperience()}));
        }
        return rsdPropList;
    }


    /**
     * The source array is copied into a new list, so the extras appended below do not alter the
     * segment's own transaction properties. Wait time is added only when positive, pool name only
     * when non-null, and end segment only when true, so a zero wait time or a false end segment is
     * not written at all and reads back as the receiving object's default.
     */
    private static void addTransactionProperties(RequestSegmentData rsd, List<RSDProperties> rsdPropList) {
        List<NameValuePair> properties = Lists.newArrayList(rsd.getTransactionProperties());
        if (rsd.getThreadPoolWaitTime() > 0) {
            properties.add(new NameValuePair("Thread Pool Wait Time", Long.valueOf(rsd.getThreadPoolWaitTime())));
        }
        if (rsd.getThreadPoolName() != null) {
            properties.add(new NameValuePair("Thread Pool Name", rsd.getThreadPoolName()));
        }
        if (rsd.isEndSegment()) {
            properties.add(new NameValuePair("End Segment", Boolean.valueOf(rsd.isEndSegment())));
        }
        // setTransactionProperties recognises these three names on read, moves them back to their
        // own fields and keeps the remaining pairs as transaction properties.
        rsdPropList.add(createRSDPointPropertyLite("Transaction Property", properties.toArray(new NameValuePair[properties.size()])));
    }

    /**
     * Shorthand for groups that carry only name/value pairs, with no numeric or string columns.
     */
    private static RSDProperties createRSDPointPropertyLite(String type, NameValuePair[] properties) {
        return createRSDPointProperty(type, properties, null, null);
    }

    /**
     * Merges up to three parallel arrays into one attribute per index. The first non-null array
     * fixes the length, and any later array of a different length throws IllegalArgumentException.
     * For example, nvp null and propNum {7, 9} give two attributes with propNums 7 and 9. If all
     * three arrays are null, the group keeps only its label and no attribute list.
     */
    private static RSDProperties createRSDPointProperty(String type, NameValuePair[] nvp, long[] propNum, String[] propStr) {
        RSDProperties rsdProperties = new RSDProperties();
        rsdProperties.setPropertyType(type);
        PropertyAttributes[] propertyAttributesList = null;
        if (nvp != null) {
            propertyAttributesList = new PropertyAttributes[nvp.length];
            for (int idx = 0; idx < nvp.length; idx++) {
                // A null pair leaves its slot null, unless the propNum or propStr pass below
                // creates an attribute for that index.
                if (nvp[idx] != null) {
                    propertyAttributesList[idx] = new PropertyAttributes();
                    propertyAttributesList[idx].setName(nvp[idx].getName());
                    propertyAttributesList[idx].setValue(nvp[idx].getValue());
                }
            }
        }

        if (propNum != null) {
            // When no pairs were given, propNum alone decides the length, as with error IDs and
            // SEP ids.
            if (propertyAttributesList == null) {
                propertyAttributesList = new PropertyAttributes[propNum.length];
            } else if (propertyAttributesList.length != propNum.length) {
                throw new IllegalArgumentException("rsd property NameValuePair doesn't match the propNum");
            }
            for (int idx = 0; idx < propertyAttributesList.length; idx++) {
                if (propertyAttributesList[idx] == null) {
                    propertyAttributesList[idx] = new PropertyAttributes();
                }
                propertyAttributesList[idx].setPropNum(propNum[idx]);
            }
        }

        if (propStr != null) {
            // propStr is only ever passed together with propNum and pairs, for end-to-end latency,
            // so here it has to match the length already set.
            if (propertyAttributesList == null) {
                propertyAttributesList = new PropertyAttributes[propStr.length];
            } else if (propertyAttributesList.length != propStr.length) {
                throw new IllegalArgumentException("rsd property NameValuePair/propNum doesn't match the propStr");
            }
            for (int idx = 0; idx < propertyAttributesList.length; idx++) {
                if (propertyAttributesList[idx] == null) {
                    propertyAttributesList[idx] = new PropertyAttributes();
                }
                propertyAttributesList[idx].setPropStr(propStr[idx]);
            }
        }
        if (propertyAttributesList != null) {
            // Arrays.asList wraps the array in a fixed-size list, so later code cannot add or
            // remove attributes through it.
            rsdProperties.setPropertyAttributesList(Arrays.asList(propertyAttributesList));
        }
        return rsdProperties;
    }


    /**
     * Properties are restored before the summary because isDotNetSnapshot reads the dotnet
     * property from the target object. With the order reversed, it would find no dotnet property
     * and always choose the non-protobuf converter.
     */
    @Override
    public RequestSegmentData fromEventServiceDTO(RequestSegmentDataPoint requestSegmentDataPoint) throws EventServiceException {
        RequestSegmentData rsd = new RequestSegmentData();
        rsd.setId(requestSegmentDataPoint.getRequestId());
        rsd.setRequestGUID(requestSegmentDataPoint.getRequestGuid());
        rsd.setServerStartTime(requestSegmentDataPoint.getServerStartTimeMsec());
        rsd.setArchived(requestSegmentDataPoint.isArchived());

        updateRSDProperties(requestSegmentDataPoint, rsd);
        updateRSDSummary(requestSegmentDataPoint, rsd);
        updateRSDExitCalls(requestSegmentDataPoint, rsd);

        return rsd;
    }

    /**
     * Expects the data point to carry a summary, since its fields are read without a null check.
     */
    private void updateRSDSummary(RequestSegmentDataPoint requestSegmentDataPoint, RequestSegmentData dto) throws EventServiceException {
        RSDSummary rsdSummary = requestSegmentDataPoint.getRsdSummary();
        // basic business data
        dto.setBusinessTransactionId(rsdSummary.getBtId());
        dto.setApplicationId(rsdSummary.getAppId());
        dto.setApplicationComponentId(rsdSummary.getTierId());
        dto.setApplicationComponentNodeId(rsdSummary.getNodeId());

        dto.setFirstInChain(rsdSummary.isFirstInChain());
        dto.setErrorOccured(rsdSummary.isErrorOccurred());
        dto.setErrorSummary(rsdSummary.getErrorSummary());
        dto.setSummary(rsdSummary.getSummary());
        dto.setTimeTakenInMilliSecs(rsdSummary.getTimeTakenInMilliSecs());
        dto.setCpuTimeTakenInMilliSecs(rsdSummary.getCpuTimeTakenInMilliSecs());

        dto.setHasDeepDiveData(rsdSummary.isHasDeepDiveData());
        // When the flag is set, the compressed wrapper is rebuilt from the stored length and
        // bytes, then inflated by the protobuf or the default converter. Any failure, including
        // one raised in the call graph step, is rethrown as EventServiceException.
        if (rsdSummary.isHasDeepDiveData()) {
            TransactionSnapshotData snapshotData = new TransactionSnapshotData();
            snapshotData.setOriginalLength(rsdSummary.getOriginalLength());
            snapshotData.setCompressedData(rsdSummary.getSnapshotData());
            try {
                if (isDotNetSnapshot(dto)) {
                    dto.setSnapshotData(ProtobufRSDConvertor.inflateAndReadSnapshotFromBinary(snapshotData));
                } else {
                    dto.setSnapshotData(SnapshotConverter.inflateAndReadSnapshotFromBinary(snapshotData));
                }
                // Total wait and block times are not stored in the summary; they are taken from
                // the call graph root, and only when the snapshot, its call graph and the root are
                // all present.
                if (dto.getSnapshotData() != null) {
                    CallGraph callGraph = dto.getSnapshotData().getCallGraph();
                    if (callGraph != null && callGraph.getRoot() != null) {
                        dto.setTotalWaitTime(callGraph.getRoot().getWaitTime());
                        dto.setTotalBlockTime(callGraph.getRoot().getBlockTime());
                    }
                }
            } catch (Exception e) {
                throw new EventServiceException("RequestSegmentData conversion failed", e);
            }
        }

        dto.setCallChain(rsdSummary.getCallChain());
        dto.setUnresolvedCallInCallChain(rsdSummary.isUnresolvedCallInChain());
        dto.setAsync(rsdSummary.isAsync());
        dto.setLocalID(rsdSummary.getLocalId());
        dto.setUserExperience(rsdSummary.getUserExperience());
        dto.setDiagnosticSessionGUID(rsdSummary.getDiagnosticSessionGuid());
        dto.setDeepDivePolicy(rsdSummary.getDeepDivePolicy());
        dto.setDelayedDeepDive(rsdSummary.isDelayedDeepDive());
        dto.setDelayedDeepDiveOffSet(rsdSummary.getDelayedDeepDiveOffSet());
        dto.setExitCallsDataTruncated(rsdSummary.isExitCallsDataTruncated());
        dto.setExitCallsDataTruncationMessage(rsdSummary.getExitCallsDataTruncatedMessage());
        dto.setSnapshotExitSequence(rsdSummary.getSnapshotExitSequence());
        dto.setURL(rsdSummary.getUrl());
        dto.setHttpSessionID(rsdSummary.getHttpSessionId());
        dto.setSecurityID(rsdSummary.getSecurityId());
        dto.setThreadID(rsdSummary.getThreadId());
        dto.setThreadName(rsdSummary.getThreadName());
        dto.setWarningThreshold(rsdSummary.getWarningThreshold());
        dto.setCriticalThreshold(rsdSummary.getCriticalThreshold());
        dto.setLocalStartTime(rsdSummary.getLocalStartTimeMsec());
        dto.setStallDump(rsdSummary.getStallDump());
    }

    /**
     * A null or empty list becomes a zero-length array rather than null, so callers of the result
     * can iterate it without a null check.
     */
    private void updateRSDExitCalls(RequestSegmentDataPoint rsdPoint, RequestSegmentData dto) {
        if (rsdPoint.getExitCalls() == null || rsdPoint.getExitCalls().isEmpty()) {
            dto.setSnapshotExitCalls(new SnapshotExitCall[0]);
            return;
        }
        int numExitCalls = rsdPoint.getExitCalls().size();
        SnapshotExitCall[] exitCalls = new SnapshotExitCall[numExitCalls];
        for (int i = 0; i < numExitCalls; i++) {
            ExitCall exitCall = rsdPoint.getExitCalls().get(i);
            SnapshotExitCall sec = new SnapshotExitCall();
            sec.setCustomExitPointId(exitCall.getCustomExitPointId());
            sec.setDetailString(exitCall.getDetailString());
            sec.setPropertiesFromString(exitCall.getExitCallProperties());
            sec.setToComponentId(exitCall.getToComponentId());
            sec.setTimeTakenInMillis(exitCall.getTimeTakenInMilliSecs());
            sec.setCount(exitCall.getCount());
            sec.setErrorCount(exitCall.getErrorCount());
            sec.setErrorDetails(exitCall.getErrorDetails());
            sec.setSnapshotSequenceCounter(exitCall.getSnapshotSequenceCounter());
            sec.setCallingMethod(exitCall.getCallingMethod());
            // Custom exit points were written with a null name, so they come back with a null name
            // here.
            sec.setExitPointName(exitCall.getExitPointName());
            exitCalls[i] = sec;
        }
        dto.setSnapshotExitCalls(exitCalls);
    }

    /**
     * The list is iterated directly, so it must be non-null, which toEventServiceDTO guarantees.
     * Each label calls one setter, and any label not listed throws IllegalArgumentException, so a
     * group type added on write needs a case here as well.
     */
    private void updateRSDProperties(RequestSegmentDataPoint rsdPoint, RequestSegmentData dto) {
        for (RequestSegmentDataPoint.RSDProperties properties : rsdPoint.getRsdProperties()) {
            String type = properties.getPropertyType();
            switch (type) {
                // Numeric-only groups are read through toPropNums, matching how they were written
                // with propNum and no pairs.
                case "Error IDs":
                    dto.setErrorIDs(properties.toPropNums());
                    break;
                case "Error Detail":
                    dto.setErrorDetails(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Http Parameter":
                    dto.setHttpParameters(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Business Data":
                    dto.setBusinessData(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Cookie":
                    dto.setCookies(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Http Header":
                    dto.setHttpHeaders(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Session Key":
                    dto.setSessionKeys(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Response Header":
                    dto.setResponseHeaders(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Log Message":
                    dto.setLogMessages(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Transaction Property":
                    setTransactionProperties(dto, properties.getPropertyAttributesList());
                    break;
                case "Transaction Event":
                    dto.setTransactionEvents(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                case "Dotnet Property":
                    dto.setDotnetProperty(getNameValuePairs(properties.getPropertyAttributesList()));
                    break;
                // Stack traces and end-to-end latency need propNum and, for latency, propStr as
                // well, so they use dedicated helpers instead of getNameValuePairs.
                case "Stack Traces":
                    setStackTrace(dto, properties.getPropertyAttributesList());
                    break;
                case "SEP Ids":
                    dto.setServiceEndPointIds(properties.toPropNums());
                    break;
                case "End To End Latency":
                    setEndToEndLatency(dto, properties.getPropertyAttributesList());
                    break;
                default:
                    throw new IllegalArgumentException("Unknown type: " + type);
            }
        }
    }

    /**
     * Builds one pair per attribute, in list order, from the name and value alone, ignoring
     * propNum and propStr; the list must be non-null.
     */
    private static NameValuePair[] getNameValuePairs(List<PropertyAttributes> propertyAttributesList) {
        NameValuePair[] pairs = new NameValuePair[propertyAttributesList.size()];
        int i = 0;
        for (PropertyAttributes attributes : propertyAttributesList) {
            pairs[i] = new NameValuePair(attributes.getName(), attributes.getValue());
            i++;
        }
        return pairs;
    }

    /**
     * Only segments whose dotnet properties include an "isProtoBuf" entry can be protobuf
     * snapshots. The first such entry decides through its parsed boolean value, and a missing
     * entry means false.
     */
    private static boolean isDotNetSnapshot(RequestSegmentData rsd) {
        // segments without dotnet properties are not protobuf snapshots
        if (rsd.getDotnetProperty() == null) {
            return false;
        }
        for (NameValuePair nameValuePair : rsd.getDotnetProperty()) {
            if ("isProtoBuf".equals(nameValuePair.getName())) {
                return Boolean.valueOf(nameValuePair.getValue());
            }
        }
        return false;
    }

    /**
     * Each attribute becomes one trace built from its propNum and value, mirroring the arrays
     * filled on write. A null list leaves the stack traces unset.
     */
    private void setStackTrace(RequestSegmentData dto, List<PropertyAttributes> attributesList) {
        if (attributesList != null) {
            StackTrace[] stackTraces = new StackTrace[attributesList.size()];
            for (int i = 0; i < stackTraces.length; i++) {
                PropertyAttributes attributes = attributesList.get(i);
                stackTraces[i] = new StackTrace(attributes.getPropNum(), attributes.getValue());
            }
            dto.setStackTraces(stackTraces);
        }
    }

    /**
     * Anything other than exactly one attribute leaves the latency and user experience at the
     * values the new RequestSegmentData already had.
     */
    private void setEndToEndLatency(RequestSegmentData dto, List<PropertyAttributes> attributesList) {
        if (attributesList != null && attributesList.size() == 1) {
            dto.setEndToEndLatency(attributesList.get(0).getPropNum());
            dto.setEndToEndUserExperience(attributesList.get(0).getPropStr());
        }
    }

    /**
     * Separates out the three extras that addTransactionProperties appended and keeps every other
     * pair, in order, as a transaction property. A wait time that cannot be parsed becomes 0, and
     * end segment is true only for text that Boolean.parseBoolean accepts. When only extras are
     * present, an empty array is still set rather than null.
     */
    private void setTransactionProperties(RequestSegmentData dto, List<PropertyAttributes> attributesList) {
        if (attributesList != null) {
            List<NameValuePair> transactionProperties = new ArrayList<NameValuePair>();
            for (PropertyAttributes attributes : attributesList) {
                String name = attributes.getName();
                if ("Thread Pool Wait Time".equals(name)) {
                    dto.setThreadPoolWaitTime(StringOperations.safeParseLong(attributes.getValue(), 0L));
                } else if ("Thread Pool Name".equals(name)) {
                    dto.setThreadPoolName(attributes.getValue());
                } else if ("End Segment".equals(name)) {
                    dto.setEndSegment(Boolean.parseBoolean(attributes.getValue()));
                } else {
                    transactionProperties.add(new NameValuePair(attributes.getName(), attributes.getValue()));
                }
            }
            dto.setTransactionProperties(transactionProperties.toArray(new NameValuePair[transactionProperties.size()]));
        }
    }

}
