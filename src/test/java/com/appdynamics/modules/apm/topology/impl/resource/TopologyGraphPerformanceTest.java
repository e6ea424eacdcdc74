/*
 * Times building a topology of one application with ten tiers of ten nodes each, then one read of
 * all nodes for that application. It asserts the read returns as many nodes as were created. It
 * logs both durations in whole seconds.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.testng.Assert;
import org.testng.annotations.Test;

public class TopologyGraphPerformanceTest extends BaseTopologyIntegrationTest {
    private static final Logger logger = Logger.getLogger(TopologyGraphPerformanceTest.class.getName());

    private static final int NUM_TIERS = 10;
    private static final int NODES_PER_TIER = 10;

    @Test
    public void testGetAllNodesForApp() throws Exception {
        long startTime = System.currentTimeMillis();
        Model.Application application = createApplication();
        // The set holds every created node DTO, and its size is the expected count for the read,
        // 10 × 10 = 100 when all DTOs are distinct.
        Set<Model.Node> nodes = new HashSet<Model.Node>();
        for (int i = 0; i < NUM_TIERS; i++) {
            Model.Tier tier = createTier(application.getObjectReference());
            CommonModel.ObjectReference tierReference = tier.getObjectReference();
            for (int j = 0; j < NODES_PER_TIER; j++) {
                nodes.add(createNodeWithAppAgent(tierReference));
            }
        }
        long createDuration = System.currentTimeMillis() - startTime;

        List<Model.Node> nodesForApp = nodeService.getAllForApplication(application.getObjectReference());
        Assert.assertEquals(nodesForApp.size(), nodes.size());

        // Subtracting both createDuration and startTime leaves the time since creation ended. For
        // example, start 1000 ms, creation ends at 4000 ms so createDuration is 3000, and this
        // line runs at 4500 ms, giving 500 ms, which the integer division below logs as 0 sec.
        long readDuration = System.currentTimeMillis() - createDuration - startTime;
        logger.info("ID000141 Time taken for creating:" + nodes.size() + " nodes is " + createDuration/1000 + " sec");
        logger.info("ID000141 Time taken for reading:" + nodes.size() + " is " + readDuration/1000 + " sec");
    }
}
