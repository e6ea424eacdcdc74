/*
 * Converts one controller metric upload request into a NodeMetrics bundle and hands it to the
 * output connector. It picks the agent type from the node id and the agent cache. It builds a
 * request context from the user and account protos with a diagnostics flag. It publishes only when
 * the request carries metrics.
 */
package com.appdynamics.dis.guice;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.User;
import com.appdynamics.dis.caching.CacheName;
import com.appdynamics.dis.metadata.EntityStore;
import com.appdynamics.dis.metadata.EntityStoreFactory;
import com.appdynamics.dis.metricdatastore.spi.MetricDataWriter;
import com.appdynamics.dis.metrics.Agent;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.ClientType;
import com.appdynamics.dis.metrics.NodeMetrics;
import com.appdynamics.dis.metrics.NodeMetricsFactory;
import com.appdynamics.disc.connectors.OutputConnector;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.google.common.base.Optional;
import com.google.common.primitives.Ints;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.RawMetricData;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.rest.controller.request.spi.controller.IMetricControllerDataRequest;

import java.util.List;
import java.util.Set;

public class MetricUploadAdapter {

    private final NodeMetricsFactory factory;
    private final OutputConnector<NodeMetrics> outputConnector;
    private final Set<MetricDataWriter> dataWriters;
    private final EntityStore<Integer, Agent> nodeToAgentEntityStore;
    private final IConfigurationManagerInternal globalConfiguration ;

    @Inject
    MetricUploadAdapter(NodeMetricsFactory factory,
                        OutputConnector<NodeMetrics> outputConnector,
                        Set<MetricDataWriter> dataWriters,
                        EntityStoreFactory<Integer, Agent> entityStoreFactory,
                        IConfigurationManagerInternal globalConfiguration) {
        // Built once per adapter from the AGENT_BY_NODE_ID cache; process looks agents up in it by
        // node id.
        this.nodeToAgentEntityStore = entityStoreFactory.build(CacheName.AGENT_BY_NODE_ID);
        this.factory = factory;
        this.outputConnector = outputConnector;
        this.dataWriters = dataWriters;
        this.globalConfiguration = globalConfiguration;

    }

    public void process(UserProto.User user,
                        AccountProto.Account account,
                        ClientType clientType,
                        IMetricControllerDataRequest request) {

        // Agent Type
        int currNodeId = Ints.checkedCast(request.getComponentNodeId());
        // Ints.checkedCast just above throws IllegalArgumentException for node ids beyond int
        // range. A positive id then means APP_AGENT and zero or negative means MACHINE_AGENT, for
        // example node 7 versus node 0, before the cache check can override it.
        AgentType agentType =  currNodeId > 0 ? AgentType.APP_AGENT : AgentType.MACHINE_AGENT;
        // Looks up under the "default" key; an agent cached as DB_COLLECTOR overrides either type,
        // while a missing or differently typed agent keeps the id-based choice.
        Optional<Agent> agentOptional = nodeToAgentEntityStore.find("default", currNodeId);
        if (agentOptional.isPresent()) {
            if(agentOptional.get().getType().equals(AgentType.DB_COLLECTOR)) {
                agentType = AgentType.DB_COLLECTOR;
            }
        }


        //Request context
        RequestContext requestContext = RequestContext.newBuilder()
                .setUser(User.newBuilder()
                        .setAccountId((int) account.getId())
                        .setId((int) user.getId())
                        .setName(user.getName())
                        .build())
                .setAccount(Account.newBuilder()
                        .setId((int) account.getId())
                        .setName(account.getName())
                        .setGlobalAccountName(account.getGlobalAccountName())
                        .setAccountKey(account.getKey())
                        .build())
                .setAccessKey(request.getAccessKey())
                .setDiagnosticsEnabled(isDiagnosticLoggingEnabledforMachineID(request.getMachine()))
                .build();

        // An empty list stops here, so no NodeMetrics is built or published, although the request
        // context above has already been built.
        List<RawMetricData> metrics = request.getMetrics();
        if (!metrics.isEmpty()) {
            // The timestamp becomes epoch milliseconds via getTime; the plain (int) cast of the
            // node id cannot truncate, because checkedCast already rejected out-of-range ids.
            NodeMetrics nodeMetrics = factory.buildFor(Integer.valueOf(request.getMachineId()),
                    agentType,
                    (int) request.getComponentNodeId(),
                    request.getAccountKey(),
                    metrics,
                    request.getTimestamp().getTime(),
                    clientType,
                    requestContext);
            outputConnector.publish(nodeMetrics);
        }


    }

    // Diagnostics are enabled only for the machine configured for DIS diagnostic logging
    private boolean isDiagnosticLoggingEnabledforMachineID(long machineID){

        // The configured id is read on every call rather than held by the adapter, and compared as
        // a long, so machine 42 gets diagnostics only while the setting is exactly 42.
        return globalConfiguration.getDisDiagnosticLoggingMachineId() == machineID ;
    }
}
