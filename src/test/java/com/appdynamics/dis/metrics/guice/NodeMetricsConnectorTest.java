/*
 * Checks that NodeMetricsConnector writes nothing for a node upload whose licence lease is
 * refused, and that the lease request it sends carries the upload's own identity. The licence
 * adapter is a mock that refuses the request and captures it. The writer and the nodes view are
 * bare mocks. publish runs once. Afterward the writer must have seen no call, and the captured
 * request must hold the node, machine, access key and account id taken from the upload metadata.
 */
package com.appdynamics.dis.metrics.guice;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.metricdatastore.spi.MetricDataWriter;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.LicenseRequest;
import com.appdynamics.dis.metrics.LicenseRequestFailure;
import com.appdynamics.dis.metrics.LicenseResponse;
import com.appdynamics.dis.metrics.NodeMetrics;
import com.appdynamics.dis.metrics.UploadMetadata;
import com.appdynamics.dis.metrics.metadata.LicenseAdapter;
import com.appdynamics.dis.metrics.metadata.NodesView;

import java.util.Collections;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * A node's metric upload reaches the metric writers only with a licence lease for its agent.
 */
public class NodeMetricsConnectorTest {

    @Test
    public void uploadWhoseLeaseIsRefusedIsNotWritten() {
        LicenseAdapter licences = mock(LicenseAdapter.class);
        // The captor records the LicenseRequest that the connector passes to acquireLease, so its
        // fields can be read after publish returns.
        ArgumentCaptor<LicenseRequest> asked = ArgumentCaptor.forClass(LicenseRequest.class);
        // The stub refuses only a request whose first argument is "default": success is false and
        // a failure message is set. For any other first argument, Mockito returns its default of
        // null instead of this refusal.
        when(licences.acquireLease(eq("default"), asked.capture())).thenReturn(LicenseResponse.newBuilder().setSuccess(false)
                .setFailureMessage(LicenseRequestFailure.newBuilder().setMessage("no licence")).build());
        MetricDataWriter writer = mock(MetricDataWriter.class);
        NodesView nodes = mock(NodesView.class);

        // A single APP_AGENT upload for node 31 on machine 5, under account 2 with access key
        // "access-key". The numbers are chosen so they can be traced into the captured request.
        new NodeMetricsConnector(nodes, Collections.singleton(writer), licences).publish(NodeMetrics.newBuilder()
                .setMetadata(UploadMetadata.newBuilder().setAgentType(AgentType.APP_AGENT).setMachineId(5).setNodeId(31)
                        .setRequestContext(RequestContext.newBuilder().setAccessKey("access-key")
                                .setAccount(Account.newBuilder().setId(2).setName("customer1"))))
                .build());

        // Any call on the writer fails this check, so the refused lease must stop the upload
        // before it reaches any writer.
        verifyNoInteractions(writer);
        // TestNG compares the arrays element by element. This checks node 31, machine 5, the
        // access key and account id 2 in one assertion.
        assertEquals(new Object[] {asked.getValue().getAgentLicenseRequest().getNodeId(),
                        asked.getValue().getAgentLicenseRequest().getMachineId(),
                        asked.getValue().getAgentLicenseRequest().getAccessKey(),
                        asked.getValue().getAgentLicenseRequest().getAccountId().getId()},
                new Object[] {31, 5, "access-key", 2});
    }
}
