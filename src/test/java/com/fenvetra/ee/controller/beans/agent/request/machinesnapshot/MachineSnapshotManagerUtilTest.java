package com.fenvetra.ee.controller.beans.agent.request.machinesnapshot;

import static org.testng.Assert.assertEquals;

import com.appdynamics.agent.api.AgentAPI;

import org.testng.annotations.Test;

/**
 * A machine snapshot summary an agent sent reads into the UI's summary with its policy event type,
 * whichever the agent named.
 */
public class MachineSnapshotManagerUtilTest {

    @Test
    public void everyPolicyEventTypeOfTheAgentIsRead() {
        for (AgentAPI.MachineSnapshotPolicyEventType type : AgentAPI.MachineSnapshotPolicyEventType.values()) {
            AgentAPI.MachineSnapshotDataSummary summary = AgentAPI.MachineSnapshotDataSummary.newBuilder()
                    .setSnapshotType(AgentAPI.MachineSnapshotType.POLICY_TRIGGERED).setPolicyEventType(type).build();

            assertEquals(MachineSnapshotManagerUtil.getMachineSnapshotDataSummaryDTO(summary).getPolicyEventType().name(), type.name());
        }
    }
}
