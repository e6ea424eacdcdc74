/*
 * Builds the ordered stage list that the pipeline is constructed from. Each call creates fresh
 * stage instances and passes the cluster support object to the mapping stage.
 */
package com.appdynamics.cluster.pipeline;

import com.appdynamics.cluster.stage.ApmMappingStage;
import com.appdynamics.cluster.stage.SimplePrintoutStage;
import com.appdynamics.cluster.support.IClusterSupport;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

public class StageListProvider implements Provider<List<Stage>>
{
    private final IClusterSupport support;

    @Inject
    public StageListProvider(IClusterSupport support)
    {
        this.support = support;
    }

    @Override
    public List<Stage> get()
    {
        // Line order is processing order for stages
        List<Stage> stages = ImmutableList.of(
                new SimplePrintoutStage(),
                new ApmMappingStage(support)
                );
        // The list is immutable, but Pipeline copies it into its own list, so appendStage still
        // works.
        return stages;
    }
}
