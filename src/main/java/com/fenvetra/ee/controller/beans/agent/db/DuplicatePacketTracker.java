package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.annotations.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
* Class to track metric minutes and node id seen in metric packets recently and it helps resolve conflict between metric packets from app agent and machine agent.
* <p>
* Example for metric 'CPU Usage Pct' for node 'node1':
* <p>
* Assuming that metrics are flowing at ts1 and ts2 from app agent and machine agent for 'CPU Usage Pct' of node1 respectively.
* When app agent data records arrives we will add the record as ts1 -> ApplicationNodeID_1 -> HAS_ONLY_APPAGENT_PACKETS
* Then when some machine agent data arrives with ts2 and we will change the node type of node1 in our tracker map to set bits for both MACHINEAGENT_PRESENT | APPAGENT_PRESENT
* Once node type = MACHINEAGENT_PRESENT | APPAGENT_PRESENT for some ts1 -> the APPAGENT packets are filtered out in future for that app in the ts1 minutes
*/
public class DuplicatePacketTracker
{
    // Tracking the metric packet for the last recent 10 minutes
    private static final int METRIC_PACKET_HISTORY_MIN = 10;

    private TreeMap<Integer, Map<Long, ReceivedPacketInfo>> /* ts -> applicationNodeId -> node type */ receivedPacketInfo;

    public DuplicatePacketTracker()
    {
        // Keyed by minute. TreeMap ordering lets all old minutes be dropped with a single headMap.
        receivedPacketInfo = new TreeMap<>();
    }

    /**
     * Returns true only when the node's recorded state for that minute changes: the first packet
     * from either agent, or the first from the other agent. A tsMin that is already outside the
     * window is still recorded, and the next call's purge drops it.
     */
    public synchronized boolean acceptMetricPacket(int tsMin, long applicationNodeId, boolean fromAppAgentPackets, int currentTsMin)
    {
        // Purge before the lookup so minutes outside the window start fresh.
        purgeReceivedPacketInfo(currentTsMin);

        Map<Long, ReceivedPacketInfo> tsMinMap = receivedPacketInfo.get(tsMin);

        ReceivedPacketInfo nodeInfo = null;

        if (tsMinMap == null)
        {
            tsMinMap = new HashMap<Long, ReceivedPacketInfo>();
            receivedPacketInfo.put(tsMin, tsMinMap);
        }
        else
        {
            nodeInfo = tsMinMap.get(applicationNodeId);
        }

        boolean shouldRecord = false;

        if (nodeInfo == null)
        {
            nodeInfo = fromAppAgentPackets ? ReceivedPacketInfo.HAS_ONLY_APPAGENT_PACKETS : ReceivedPacketInfo.HAS_ONLY_MACHINEAGENT_PACKETS;
            // Interning lets minutes share one Long instance per node id.
            tsMinMap.put(InternedObjectsStore.intern(applicationNodeId), nodeInfo);
            shouldRecord = true;
        }
        else
        {
            ReceivedPacketInfo updatedNodeInfo = fromAppAgentPackets ? nodeInfo.setAppAgentPackets() : nodeInfo.setMachineAgentPackets();

            shouldRecord = updatedNodeInfo != nodeInfo;

            if (shouldRecord)
            {
                tsMinMap.put(InternedObjectsStore.intern(applicationNodeId), updatedNodeInfo);
            }
        }

        return shouldRecord;
    }

    private void purgeReceivedPacketInfo(int currentTsMin)
    {
        // Keeps the latest 10 minutes, including the current one. With currentTsMin 100, keys
        // below 91 are dropped and 91 to 100 are kept. Later minutes are kept too.
        receivedPacketInfo.headMap(currentTsMin - METRIC_PACKET_HISTORY_MIN + 1).clear();
    }

    @VisibleForTesting
    public synchronized int getNumberOfTrackedMinutes()
    {
        return receivedPacketInfo.size();
    }

    @VisibleForTesting
    public synchronized boolean isMinuteTracked(int tsMin)
    {
        return receivedPacketInfo.containsKey(tsMin);
    }

    @VisibleForTesting
    public synchronized void reset()
    {
        receivedPacketInfo.clear();
    }
}
