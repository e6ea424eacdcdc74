package com.appdynamics.snapshots.dis.guice;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.dis.Account;
import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.User;
import com.appdynamics.dis.snapshots.messages.SnapshotPacket;
import com.appdynamics.dis.snapshots.utils.SnapshotDataProvider;
import com.appdynamics.dis.snapshots.utils.SnapshotPacketFactory;
import com.appdynamics.disc.connectors.OutputConnector;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.rest.controller.request.spi.controller.ISnapshotControllerDataRequest;

import java.util.List;

/** A very thin layer on top of {@link SnapshotPacketFactory}, almost a library */
public class SnapshotsUploadAdapter {
    private final OutputConnector<SnapshotPacket> outputConnector;
    private final IConfigurationManagerInternal globalConfiguration;

    @Inject
    SnapshotsUploadAdapter(OutputConnector<SnapshotPacket> outputConnector, IConfigurationManagerInternal globalConfiguration) {
        this.outputConnector = outputConnector;
        this.globalConfiguration = globalConfiguration;
    }

    /**
     * Best effort processing of the {@link ISnapshotControllerDataRequest}
     * Currently we don't log at all here, so this is open to failed packets without notice.
     * @param user The user to whom the snapshot belongs
     * @param account The account to whom the snapshot belongs
     * @param machine The ID of the machine where it comes from
     * @param request the original snapshot request
     */
    public void process(UserProto.User user, AccountProto.Account account, String machine, ISnapshotControllerDataRequest request) {
        List<RequestSegmentData> rsds = SnapshotDataProvider.getRequestSegmentData(request);
        List<ProcessSnapshotData> psds = SnapshotDataProvider.getProcessSnapshotData(request);
        List<AgentAPI.MachineSnapshotData> msds = SnapshotDataProvider.getMachineSnapshotData(request);

        // early return if all snapshot data is empty
        if (rsds.isEmpty() && psds.isEmpty() && msds.isEmpty()) return;

        // Account and user ids are narrowed from long to int, so values above Integer.MAX_VALUE
        // wrap. Long.parseLong throws on a null or non-numeric machine id, and the packet is then
        // never published.
        RequestContext requestContext = RequestContext.newBuilder()
                .setUser(User.newBuilder().setAccountId((int)account.getId()).setId((int)user.getId()).setName(user.getName()).build())
                .setAccount(Account.newBuilder().setId((int)account.getId()).setName(account.getName())
                            .setGlobalAccountName(account.getGlobalAccountName()).setAccountKey(account.getKey()).build())
                .setAccessKey(request.getAccessKey())
                .setDiagnosticsEnabled(isDiagnosticLoggingEnabledforMachineID(Long.parseLong(request.getMachineId())))
                .build();
        // The same narrowed node id is both stored in the packet and used to infer the agent type.
        int nodeId = (int) request.getComponentNodeId();
        // The machine argument must be a decimal int string, or Integer.parseInt throws
        // NumberFormatException.
        SnapshotPacket snapshotPacket = SnapshotPacketFactory.buildFor(Integer.parseInt(machine),
                nodeId, SnapshotPacketFactory.inferAgentType(nodeId), request.getAccountKey(), rsds, psds, msds, requestContext);
        // This is the only output. Any exception raised above propagates to the caller, and
        // nothing is published.
        outputConnector.publish(snapshotPacket);
    }

    /**
     * Diagnostics apply to exactly one machine id. For example, if the configured id is 42, only
     * requests from machine 42 are flagged.
     */
    private boolean isDiagnosticLoggingEnabledforMachineID(long machineID) {
        return globalConfiguration.getDisDiagnosticLoggingMachineId() == machineID;
    }

}
