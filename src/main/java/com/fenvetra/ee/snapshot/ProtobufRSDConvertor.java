/*
 * Turns the snapshot bytes sent by .NET agents into the controller's snapshot objects. The entry
 * point checks for compressed bytes with SnapshotConverter.isCompressed, inflates them with
 * SnapshotConverter.inflate, parses the result as a protocol-buffer message and then copies it
 * field by field. toCallGraph builds the graph, and toCallElement walks the call tree depth-first,
 * using toExitCall and toNameValuePairs for nested records. Optional text fields are copied only
 * when the message marks them present, while numbers and flags are always copied and take the
 * protocol-buffer default of zero or false when absent. Every method is static and no state is
 * shared between calls.
 */
package com.fenvetra.ee.snapshot;

import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ContentionInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResourceDelay;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;
import com.fenvetra.ee.snapshot.pb.DotNetSnapshot;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * Reads snapshot data uploaded by .NET agents: the compressed bytes of a snapshot are the deflated
 * protocol-buffer form (DotNetSnapshot.TransactionSnapshot) of the snapshot, not a Java
 * serialization as {@link SnapshotConverter} reads.
 */
public final class ProtobufRSDConvertor
{
    /**
     * Only static methods exist, so no instance is ever needed.
     */
    private ProtobufRSDConvertor()
    {
    }

    /**
     * @return the uncompressed snapshot, or the given data when it is null or not compressed
     */
    public static TransactionSnapshotData inflateAndReadSnapshotFromBinary(TransactionSnapshotData data)
            throws IOException, DataFormatException
    {
        // isCompressed needs compressed bytes plus either the compressed flag or a positive
        // original length, so a snapshot already held uncompressed passes through unchanged.
        if (data == null || !SnapshotConverter.isCompressed(data))
        {
            return data;
        }
        // inflate grows its buffer beyond the original length when needed and throws IOException
        // on truncated input. A malformed message makes parseFrom throw
        // InvalidProtocolBufferException, which is an IOException.
        DotNetSnapshot.TransactionSnapshot snapshot = DotNetSnapshot.TransactionSnapshot.parseFrom(
                SnapshotConverter.inflate(data.getCompressedData(), data.getOriginalLength()));
        // A new object is filled rather than the given one, and nothing else from the given data
        // is copied to the result.
        TransactionSnapshotData result = new TransactionSnapshotData();
        if (snapshot.hasCallGraph())
        {
            result.setCallGraph(toCallGraph(snapshot.getCallGraph()));
        }
        if (snapshot.hasCallerStack())
        {
            result.setCallerStack(snapshot.getCallerStack());
        }
        return result;
    }

    /**
     * The hotspot graph is itself a CallGraph, so this method recurses once per level of nesting
     * in the message.
     */
    private static CallGraph toCallGraph(DotNetSnapshot.CallGraph pb)
    {
        CallGraph callGraph = new CallGraph();
        if (pb.hasRoot())
        {
            callGraph.setRoot(toCallElement(pb.getRoot()));
        }
        callGraph.setTotalElementCount(pb.getTotalElementCount());
        callGraph.setCpuTimeEnabled(pb.getCpuTimeEnabled());
        callGraph.setExtendedCpuTimeEnabled(pb.getExtendedCpuTimeEnabled());
        callGraph.setDataTruncated(pb.getDataTruncated());
        if (pb.hasDataTruncationMessage())
        {
            callGraph.setDataTruncationMessage(pb.getDataTruncationMessage());
        }
        // Repeated fields become arrays that are empty, never null, when the message has no
        // entries.
        callGraph.setExcludedPackages(pb.getExcludedPackagesList().toArray(new String[0]));
        if (pb.hasHotspotCallGraph())
        {
            callGraph.setHotspotCallGraph(toCallGraph(pb.getHotspotCallGraph()));
        }
        callGraph.setNameValuePair(toNameValuePairs(pb.getNameValuePairList()));
        return callGraph;
    }

    /**
     * Recurses once per child, so the Java stack depth equals the depth of the call tree.
     */
    private static CallElement toCallElement(DotNetSnapshot.CallElement pb)
    {
        CallElement element = new CallElement();
        if (pb.hasType())
        {
            // An unknown type name turns into a null type here rather than failing the whole
            // snapshot.
            element.setType(toCallType(pb.getType()));
        }
        if (pb.hasName())
        {
            element.setName(pb.getName());
        }
        element.setNames(pb.getNamesList().toArray(new String[0]));
        if (pb.hasClassName())
        {
            element.setClassName(pb.getClassName());
        }
        if (pb.hasMethodName())
        {
            element.setMethodName(pb.getMethodName());
        }
        element.setLineNumber(pb.getLineNumber());
        element.setLoop(pb.getLoop());
        element.setLoopCount(pb.getLoopCount());
        element.setTimeSpentInMilliSec(pb.getTimeSpentInMilliSec());
        element.setProperties(toNameValuePairs(pb.getPropertiesList()));

        SnapshotExitCall[] exitCalls = new SnapshotExitCall[pb.getExitCallsCount()];
        for (int i = 0; i < exitCalls.length; i++)
        {
            exitCalls[i] = toExitCall(pb.getExitCalls(i));
            // Each exit call points back to the element being built, so its owner can be found
            // from the exit call alone.
            exitCalls[i].setCallElement(element);
        }
        element.setExitCalls(exitCalls);

        element.setBlockTime(pb.getBlockTime());
        element.setWaitTime(pb.getWaitTime());
        element.setCpuTime(pb.getCpuTime());
        long[] serviceEndPointIds = new long[pb.getServiceEndPointIdsCount()];
        for (int i = 0; i < serviceEndPointIds.length; i++)
        {
            serviceEndPointIds[i] = pb.getServiceEndPointIds(i);
        }
        element.setServiceEndPointIds(serviceEndPointIds);

        // Start and end times are copied as sent; only the lock name depends on being present.
        ContentionInfo[] locks = new ContentionInfo[pb.getLocksCount()];
        for (int i = 0; i < locks.length; i++)
        {
            DotNetSnapshot.Contention lock = pb.getLocks(i);
            locks[i] = new ContentionInfo();
            if (lock.hasLockName())
            {
                locks[i].setLockName(lock.getLockName());
            }
            locks[i].setStartTime(lock.getStartTime());
            locks[i].setEndTime(lock.getEndTime());
        }
        element.setLockArray(locks);

        ResourceDelay[] delays = new ResourceDelay[pb.getResourceDelaysCount()];
        for (int i = 0; i < delays.length; i++)
        {
            DotNetSnapshot.ResourceDelay delay = pb.getResourceDelays(i);
            delays[i] = new ResourceDelay();
            if (delay.hasResourceName())
            {
                delays[i].setResourceName(delay.getResourceName());
            }
            delays[i].setDelayTime(delay.getDelayTime());
        }
        element.setResourceDelays(delays);

        // Children keep the order they have in the message.
        for (DotNetSnapshot.CallElement child : pb.getChildrenList())
        {
            element.addChild(toCallElement(child));
        }
        return element;
    }

    private static SnapshotExitCall toExitCall(DotNetSnapshot.ExitCall pb)
    {
        SnapshotExitCall exitCall = new SnapshotExitCall();
        if (pb.hasExitPointName())
        {
            exitCall.setExitPointName(pb.getExitPointName());
        }
        exitCall.setCustomExitPointId(pb.getCustomExitPointId());
        if (pb.hasDetailString())
        {
            exitCall.setDetailString(pb.getDetailString());
        }
        exitCall.setProperties(toNameValuePairs(pb.getPropertiesList()));
        if (pb.hasToComponentId())
        {
            exitCall.setToComponentId(pb.getToComponentId());
        }
        exitCall.setTimeTakenInMillis(pb.getTimeTakenInMillis());
        // The time in milliseconds is always copied, but the time in nanoseconds only when it was
        // sent, so an absent value keeps the default of the controller-side object.
        if (pb.hasTimeTakenInNanos())
        {
            exitCall.setTimeTakenInNanos(pb.getTimeTakenInNanos());
        }
        exitCall.setCount(pb.getCount());
        exitCall.setErrorCount(pb.getErrorCount());
        if (pb.hasErrorDetails())
        {
            exitCall.setErrorDetails(pb.getErrorDetails());
        }
        if (pb.hasSnapshotSequenceCounter())
        {
            exitCall.setSnapshotSequenceCounter(pb.getSnapshotSequenceCounter());
        }
        if (pb.hasCallingMethod())
        {
            exitCall.setCallingMethod(pb.getCallingMethod());
        }
        if (pb.hasRemoteSnapshotGuid())
        {
            exitCall.setRemoteSnapshotGuid(pb.getRemoteSnapshotGuid());
        }
        exitCall.setTimestamp(pb.getTimestamp());
        return exitCall;
    }

    /**
     * An absent name or value becomes null rather than the empty string protocol buffers would
     * return, e.g. a pair sent with only the name "host" gives ("host", null).
     */
    private static NameValuePair[] toNameValuePairs(List<DotNetSnapshot.NameValue> pbs)
    {
        NameValuePair[] pairs = new NameValuePair[pbs.size()];
        for (int i = 0; i < pairs.length; i++)
        {
            DotNetSnapshot.NameValue pb = pbs.get(i);
            pairs[i] = new NameValuePair(pb.hasName() ? pb.getName() : null, pb.hasValue() ? pb.getValue() : null);
        }
        return pairs;
    }

    /**
     * @return the call type of that name, or null when the agent sent a name the controller does not know
     */
    private static CallType toCallType(String name)
    {
        // Matches the enum name exactly, case included. Unlike valueOf, an unknown or null name
        // gives null instead of an exception.
        for (CallType type : CallType.values())
        {
            if (type.name().equals(name))
            {
                return type;
            }
        }
        return null;
    }
}
