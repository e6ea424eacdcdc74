package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto.Node;
import com.appdynamics.metadata.protobuf.generated.TierProto.Tier;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ARuntimeMemoryStats;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import javax.interceptor.Interceptors;

/**
 * Stats calculator for Entity Runtime Memory Stats.
 *
 * Stats are calculated for components as well as nodes, and node and component level stats apply only
 * when the agent type matches the agent type of the stats.
 */
@Interceptors(GuiceInterceptor.class)
public abstract class ARuntimeMemoryStatsCalculator<T extends ARuntimeMemoryStats> extends AHeirarchialStatsCalculator<T>
{

    @Inject
    protected ARuntimeMemoryStatsCalculator(IMetricQueryManagerInternal metricMgr,
                                            IApplicationComponentManagerInternal appCompMgr,
                                            IApplicationManagerInternal appMgr,
                                            IMetadataCache metadataCache,
                                            CalcFrequencyBean calcFrequencyBean,
                                            MetricQueryServiceAdapter mqsAdapter)
    {
        super(metricMgr, appCompMgr, appMgr, metadataCache, calcFrequencyBean, mqsAdapter);
    }

    /*
     * Node level stats apply only when the node has an agent type equal to the agent type of the stats.
     */
    @Override
    protected boolean isNodeLevelStatsApplicable(Node node, T memoryStats)
    {
        // A node without an agent type never gets node-level stats.
        if(node.hasAgentType())
        {
            // valueOf throws IllegalArgumentException when the node's agent type string does not
            // match an AgentType constant name.
            AgentType agentType = AgentType.valueOf(node.getAgentType());
            // This compares enum identity. Stats with a null agent type never match.
            return memoryStats.getAgentType() == agentType;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected boolean isComponentLevelStatsApplicable(Tier component, T memoryStats)
    {
        if(component.hasAgentType())
        {
            // valueOf throws IllegalArgumentException when the tier's agent type string does not
            // match an AgentType constant name.
            AgentType agentType = AgentType.valueOf(component.getAgentType());
            return memoryStats.getAgentType() == agentType;
        }
        else
        {
            return false;
        }
    }

    /**
     * Memory stats are computed at the component level as well as the node level.
     */
    @Override
    protected boolean calculateStatsForComponentAlso()
    {
        return true;
    }

    /**
     * Nodes are not computed again under each component for these stats.
     */
    @Override
    protected boolean calculateNodeStatsUnderComponent()
    {
        return false;
    }
}
